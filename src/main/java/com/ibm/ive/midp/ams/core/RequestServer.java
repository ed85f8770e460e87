/*
 * Handles requests on the server side. handleRequest remembers which dispatcher a client's request
 * came through, builds a command for it and queues it. When that command completes,
 * sendRequestFinished looks the dispatcher up again by the request's client id and sends the
 * finished notice back through it. The factory and manager are taken from the execution context at
 * construction.
 */
package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.ams.server.requests.NotifyConnectionShutdownRequest;

import java.util.Hashtable;

/**
 * This class handles requests from clients that need to be processed.
 */
public class RequestServer implements IRequestServer {

    protected ICommandFactory fCommandFactory;
    protected ICommandManager fCommandManager;

    public RequestServer(IExecutionContext context) {
        fCommandFactory = context.getCommandFactory();
        fCommandManager = context.getCommandManager();
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequestServer#handleRequest(com.ibm.ive.midp.ams.core.IRequest, com.ibm.ive.midp.ams.core.IRequestDispatcher)
     */
    public void handleRequest(IRequest request, IRequestDispatcher requestDispatcher) {
        // The request must implement ISerializableRequest or this cast throws. Its client id is
        // the sender's dispatcher id, and a later request with the same id replaces the stored
        // dispatcher.
        Integer id = new Integer(((ISerializableRequest)request).getClientID());
        
        // Keep track of the request dispatcher
        gConnectionHandlers.put(id, requestDispatcher);

        // Generate an ICommand for this request
        ICommand command = fCommandFactory.create(this, request, requestDispatcher);

        // Queue the command for processing
        fCommandManager.add(command);
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IRequestServer#sendRequestFinished(com.ibm.ive.midp.ams.core.IRequest)
     */
    public void sendRequestFinished(IRequest request) {
        Integer connectionHandlerId = new Integer(((ISerializableRequest)request).getClientID());
        // Expects handleRequest to have stored a dispatcher under this same client id.
        RequestDispatcher requestDispatcher = (RequestDispatcher)gConnectionHandlers.get(connectionHandlerId);
        requestDispatcher.sendRequestFinished(request);
        // For a connection shutdown request, the finished notice goes out before the dispatcher is
        // closed, so the client still receives it.
        if (request instanceof NotifyConnectionShutdownRequest) {
            requestDispatcher.close();
        }
        gConnectionHandlers.remove(requestDispatcher);
    }


    // Keep track of the various types of connections to the AMS
    private Hashtable gConnectionHandlers = new Hashtable(5);


}
