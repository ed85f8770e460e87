package com.ibm.ive.midp.ams.core;

/**
 * Interface for individual Request Server classes 
 */
public interface IRequestServer {

    /**
     * Handle a request by associating it with an ICommand and a connection handler
     * and adding it to the command queue
     * @param request The request to handle
     * @param connectionHandler The connection handler for this request
     */
    void handleRequest(IRequest request, IRequestDispatcher connectionHandler);
    
    /**
     * Send notification that a request has finished to the client
     * @param request The request to send notification about
     */
    void sendRequestFinished(IRequest request);
}
