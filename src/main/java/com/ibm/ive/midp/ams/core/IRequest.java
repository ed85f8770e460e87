/*
 * Holds the shared state of a request as it travels from client to server and back. This covers
 * the result code and message set by the handling command, and the client id RequestServer uses to
 * find the dispatcher for the reply. It also covers the listeners run on completion and a
 * timed-out flag used by synchronous sends.
 */
package com.ibm.ive.midp.ams.core;

/**
 * Interface for individual Requests from Requestors that must be processed
 */
public interface IRequest {

    // Constants for request results
    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_FAILURE = 1;
    public final static int RESULT_TIMEOUT = 2;
    /**
     * Codes from 100 upward are left for results specific to one request type, so they never
     * collide with the generic codes 0 to 2.
     */
    public final static int RESULT_START_USER_DEFINED = 100;
    
    /**
     * Add a request listener to be notified when the request is completed
     * @param listener The listener to notify when completed
     */
    public void addListener(IRequestListener listener);

    /**
     * Notify listeners
     */
    public void notifyCompleted();

    /**
     * Set the Result of the request (use RESULT_ constants where applicable
     * @param result The result of the request
     */
    public void setResult(int result);
    
    /**
     * Get the Result of the request (use RESULT_ constants where applicable
     * @return The result of the request
     */
    public int getResult();
    
    /**
     * Set the message associated with the result 
     * @param message The message associated with the result code
     */
    public void setMessage(String message);
    
    /**
     * Get the message associated with the result 
     * @return The message associated with the result 
     */
    public String getMessage();

    /**
     * Get the ID associated with the request.  This should correspond 
     * to a valid ExecutionContext
     * @return The ID associated with the context that the request should 
     * be sent to
     */
    public int getClientID();

    /**
     * Set the ID associated with the request.  This should correspond 
     * to a valid ExecutionContext
     * @param clientId  The ID associated with the context that the request 
     * should be sent to
     */
    public void setClientID(int clientId);

    /**
     * RequestDispatcher.sendSyncRequest sets this to true before waiting, and its completion
     * listener clears it. A value still true after the wait means the wait expired.
     */
    boolean getTimedOut();

    void setTimedOut(boolean timedOut);

}
