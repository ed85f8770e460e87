/*
 * Hands out execution context ids from a process-wide counter and records which ids are in use, so
 * multi midlet mode can tell whether a context is still alive. register and unregister are
 * synchronized on the class; exists only reads the list.
 */
package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.FastVector;

/**
 * This class is responsible for assigning new and unique ids to newly started
 * execution contexts when running in multi midlet mode.
 */
public class ExecutionContextRegister {
    // vector of currently registered execution contexts
    private static FastVector gRegister = new FastVector();
    
    // next execution context id to assign
    private static int gCurrentId = 1;

    /**
     * This method assigns a new execution context id.
     * 
     * @return The assigned execution context id.
     */
    public static synchronized int register() {
        // Ids start at 1 and rise by one per call, and the counter never goes back. Three calls
        // return 1, 2 and 3 even if 1 was unregistered before the third call.
        int r = gCurrentId;
        gRegister.addElement(new Integer(gCurrentId));
        gCurrentId++;
        return r;
    }

    /**
     * This method releases the specified execution context id.
     * 
     * @param contextID
     *            The execution context id to release.
     */
    public static synchronized void unregister(int contextID) {
        gRegister.removeElement(new Integer(contextID));
    }

    /**
     * This method returns a boolean value indicating if the specified execution
     * context id is currently registered.
     * 
     * @param contextID
     *            The execution context id in question.
     * @return True or false indicating weather the specified execution context
     *         id is currently registered.
     */
    public static boolean exists(int contextID) {
        return gRegister.contains(new Integer(contextID));
    }
}
