/*
 * Gives commands and dispatchers what an execution context owns: its id, its command factory,
 * command manager and request server, and how it talks to the AMS server.
 * RequestDispatcher.initialize takes its id from getContextID, and RequestServer takes its factory
 * and manager from the context, so those must be ready before either is created.
 */
package com.ibm.ive.midp.ams.core;

/**
 * Interface to provide data and services available for all execution context implementations
 */
public interface IExecutionContext {

    /**
     * Mode values for getAmsCommunicationMode()
     */
    public static final int MODE_LOCAL = 0;
    /**
     * The mode values are plain distinct ints compared directly, so a new mode needs a value not
     * yet used.
     */
    public static final int MODE_SOCKET = 1;
    public static final int MODE_IPC = 2;
    public static final int MODE_ISOLATION = 3;

    /**
     * Get the Application name
     * @return The Application name 
     */
    public String getAppName();

    /**
     * Get the Vendor name
     * @return The Vendor name 
     */
    public String getVendorName();

    /**
     * Get the handle to the command manager
     * @return The handle to the command manager 
     */
    public ICommandManager getCommandManager();

    /**
     * Get the handle to the command factory
     * @return The handle to the command factory 
     */
    public ICommandFactory getCommandFactory();

    /**
     * Get the handle to the request server
     * @return The handle to the request server 
     */
    public IRequestServer getRequestServer();

    /**
     * Get the AMS communication mode
     * @return The mode used by the execution context for communicating 
     *         with the AMS server
     */
    public int getAmsCommunicationMode();

    /**
     * Get the context id.
     * @return the context id.
     */
    int getContextID();

    /**
     * Notify execution context that an AMS MIDlet launch is starting.
     */
    void handleAmsLaunchStarting();
    
    /**
     * Notify execution context that an AMS MIDlet has finished processing.
     */
    public void handleAmsLaunchFinished();
}
