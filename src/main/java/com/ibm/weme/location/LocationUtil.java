/*
 * Runs VM.loadLibrary on the given name inside AccessController.doPrivileged, so the check uses
 * this class's permissions rather than its callers'. Since run throws only IOException, the
 * wrapped exception is unwrapped and rethrown as one.
 */
package com.ibm.weme.location;

import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class LocationUtil {
    public static void loadLibrary(final String name) throws IOException {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IOException {
                    VM.loadLibrary(name);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getException();
        }
    }
}
