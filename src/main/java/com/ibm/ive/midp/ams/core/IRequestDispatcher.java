package com.ibm.ive.midp.ams.core;

/**
 * Interface for Request Dispatchers - these are created by an Execution Context 
 * and ready to route requests between a server and a client.  The server and 
 * client can range from being a different Execution Context in the same address 
 * space, to a completely different application achived via socket communications.
 */
public interface IRequestDispatcher {

    /**
     * Send a request whose listeners will be notified when the request is completed 
     * The method blocks until the request is completed. 
     * 
     * @param request The request to send synchronously
     */
    public void sendSyncRequest(IRequest request);

    /**
     * Send a request with a timeout value (in millis)
     * whose listeners will be notified when the request is completed or times out
     * The method blocks until the request is completed or times out
     *  
     * @param request The request to send synchronously
     */
    public void sendSyncRequest(IRequest request, long timeout);

    /**
     * Send a request whose listeners will be notified when the request is completed 
     * The method does not block
     * @param request The request to send asynchronously
     */
    public void sendAsyncRequest(IRequest request);

    /**
     * Set the local ID
     * @param id The new local ID
     */
    public void setID(int id);

    /**
     * Get the local ID
     * @return The local ID
     */
    public int getID();

    /**
     * Set the remote ID
     * @param id The new remote ID
     */
    public void setRemoteID(int id);

    /**
     * Get the remote ID
     * @return The remote ID
     */
    public int getRemoteID();

    /**
     * Close the RequestDispatcher
     */
    public void close();
}
