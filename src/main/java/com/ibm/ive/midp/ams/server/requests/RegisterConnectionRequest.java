/*
 * Identifies an application by name and vendor, written and then read as two UTF strings, a format
 * that NotifyConnectionShutdownRequest inherits. The two-argument constructor turns nulls into
 * empty strings. The no-argument constructor leaves both fields null until readFromStream sets
 * them.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RegisterConnectionRequest extends SerializableRequest {
    /**
     * Package-private, so they are visible to every class in this package.
     */
    String fApplicationName;
    String fVendorName;

    public RegisterConnectionRequest() {
    }
    
    public RegisterConnectionRequest(String applicationName, String vendorName) {
        fApplicationName = applicationName==null?"":applicationName;
        fVendorName = vendorName==null?"":vendorName;
    }

    public void writeToStream(DataOutputStream ostream) throws java.io.IOException {
        ostream.writeUTF(fApplicationName);
        ostream.writeUTF(fVendorName);
    }

    public void readFromStream(DataInputStream istream) throws java.io.IOException {
        fApplicationName = istream.readUTF();
        fVendorName = istream.readUTF();
    }
    
    public String getApplicationName() {
        return fApplicationName;
    }

    public String getVendorName() {
		return fVendorName;
	}
}
