/*
 * Base for concrete requests. It holds the result, message, client id and timed-out flag, and
 * keeps the listeners to call when notifyCompleted runs. Results start as RESULT_SUCCESS, so a
 * command only needs to set a result on failure or for a specific outcome.
 * RequestDispatcher.sendSyncRequest waits on the request object itself and relies on its own
 * listener to wake it.
 */
package com.ibm.ive.midp.ams.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation for Requests from clients that must be processed
 */
public abstract class Request implements IRequest {

    private int fResult = IRequest.RESULT_SUCCESS;
    private String fMessage;
    private int fClientID;
    private Vector fListeners = new Vector();
    /**
     * Starts false; sendSyncRequest sets it before waiting, and its listener clears it on
     * completion.
     */
    private boolean fTimedOut;

    /**
     * Get the TimedOut flag
     * @return  TimedOut flag
     */
    public boolean getTimedOut() {
        return fTimedOut;
    }

    /**
     * Set the TimedOut flag
     * @param timedOut  TimedOut flag
     */
    public void setTimedOut(boolean timedOut) {
        fTimedOut = timedOut;        
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#addListener(
     *                com.ibm.ive.midp.ams.core.IRequestListener)
     */
    public void addListener(IRequestListener listener) {
        fListeners.addElement(listener);
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#notifyCompleted()
     */
    public void notifyCompleted() {
        // Listeners run in the order they were added, on the thread that calls notifyCompleted. A
        // listener that throws stops the later ones from being called.
        Enumeration listeners = fListeners.elements();
        while (listeners.hasMoreElements()) {
            IRequestListener listener = (IRequestListener)listeners.nextElement();
            listener.requestCompleted(this);
            // After its callback, each listener object is also notified, which wakes threads
            // waiting on the listener itself. sendSyncRequest waits on the request instead, and
            // its own listener notifies the request.
            synchronized (listener) {
                listener.notifyAll();
            }
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#getResult()
     */
    public int getResult() {
        return fResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#setResult(int)
     */
    public void setResult(int result) {
        fResult = result;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#getMessage()
     */
    public String getMessage() {
        // A message that was never set, or was set to null, reads as an empty string, so callers
        // can append it without a null check.
        return (fMessage == null) ? "" : fMessage;
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#setMessage(java.lang.String)
     */
    public void setMessage(String message) {
        fMessage = message;
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#getClientID()
     */
    public int getClientID() {
        return fClientID;
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequest#setClientID(int)
     */
    public void setClientID(int clientId) {
        fClientID = clientId;
    }

}
