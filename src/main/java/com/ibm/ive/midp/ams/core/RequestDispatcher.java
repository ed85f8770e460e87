/*
 * Provides synchronous and asynchronous sending on top of a transport-specific sendRequest that
 * subclasses supply, and holds the local and remote ids. Every outgoing request is stamped with
 * the local id, which is the execution context id once initialize has run. RequestServer later
 * uses that id to route the finished notice back. Subclasses also supply sendRequestFinished and
 * close.
 */
package com.ibm.ive.midp.ams.core;

/**
 * Implementation for Request Dispatchers - these are created by an Execution Context 
 * and ready to route requests between a server and a client.  The server and 
 * client can range from being a different Execution Context in the same address 
 * space, to a completely different application achived via socket communications.
 */
public abstract class RequestDispatcher implements IRequestDispatcher {

    /**
     * Send a request whose listeners will be notified when the request is completed 
     * The method blocks until the request is completed. 
     * 
     * @param request The request to send synchronously
     */
    public void sendSyncRequest(IRequest request) {
        // A timeout of 0 makes Object.wait wait with no time limit, so this overload blocks until
        // the request completes.
        sendSyncRequest(request, 0);
    }
    
    /**
     * Send a request with a timeout value (in millis)
     * whose listeners will be notified when the request is completed or times out
     * The method blocks until the request is completed or times out
     *  
     * @param request The request to send synchronously
     */
    public void sendSyncRequest(IRequest request, long timeout) {
        // Each call adds one more listener to the request. The listener takes the request's lock,
        // so it cannot clear the flag until the sender is inside wait and has released that lock.
        request.addListener(new IRequestListener() {
            public void requestCompleted(IRequest request) {
                synchronized (request) {
                    request.setTimedOut(false);
                    request.notify();
                }
            }
        });
        try {
            // The lock is held from before sendRequest until wait, so a completion on another
            // thread cannot fall between sending and waiting. With a 1000 ms timeout, a reply
            // after 300 ms clears the flag and ends the wait with the result untouched. No reply
            // by 1000 ms leaves the flag true, and the result becomes RESULT_TIMEOUT.
            synchronized (request) {
                request.setClientID(fID);
                sendRequest(request);
                request.setTimedOut(true);
                request.wait(timeout);
                if (request.getTimedOut()) {
                    request.setResult(IRequest.RESULT_TIMEOUT);
                    request.setMessage("Request timed out: " + request);
                }
            }
        } catch (InterruptedException e) { }
    }
    
    /**
     * Send a request whose listeners will be notified when the request is completed 
     * The method does not block
     * @param request The request to send asynchronously
     */
    public void sendAsyncRequest(IRequest request) {
        // Stamps the id the same way as the synchronous path, but adds no listener and returns as
        // soon as sendRequest does.
        request.setClientID(fID);
        sendRequest(request);
    }
    
    /**
     * Send a request - overriden for each specific type of RequestDispatcher 
     * @param request The request to send
     */
    protected abstract void sendRequest(IRequest request);
    
    /**
     * Send request finished notification - overriden for each specific type of RequestDispatcher 
     * @param request The request to send notification for
     */
    protected abstract void sendRequestFinished(IRequest request);


    /**
     * Must run before sending, so that requests carry the context's id rather than the default 0.
     */
    protected void initialize(IExecutionContext context) {
        // Each context is numbered
        setID(context.getContextID());
    }    

    /**
     * Close the RequestDispatcher
     */
    public abstract void close();

    /**
     * Set the local ID
     * @param ID The new local ID
     */
    public void setID(int ID) {
        fID = ID;
    }

    /**
     * Get the local ID
     * @return The local ID
     */
    public int getID() {
        return fID;
    }

    /**
     * Set the remote ID
     * @param remoteID The new remote ID
     */
    public void setRemoteID(int remoteID) {
        fRemoteID = remoteID;
    }

    /**
     * Get the remote ID
     * @return The remote ID
     */
    public int getRemoteID() {
        return fRemoteID;
    }
    
    /**
     * Both ids are 0 until set.
     */
    private int fID;
    private int fRemoteID;

}
