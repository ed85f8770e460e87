package com.ibm.ive.midp.ams.core;

/**
 * Interface for notifications for individual Requests 
 */
public interface IRequestListener {

    /**
     * Notify this listener that the request is completed
     * @param request  The completed request whose results should be handled
     */
    public void requestCompleted(IRequest request);

}
