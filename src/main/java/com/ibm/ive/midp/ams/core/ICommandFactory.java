package com.ibm.ive.midp.ams.core;

/**
 * Interface to a factory that can create a command when passed an IRequestServer, a 
 * IRequest and a IRequestDispatcher.
 */

public interface ICommandFactory {

    /**
     * Given a IRequestServer, a IRequest and a IRequestDispatcher, create an 
     * ICommand that can process the IRequest using the IRequestDispatcher and
     * IRequestServer if appropriate.
     * @param server  The server that was associated with this request
     * @param request  The request to be handled by the ICommand
     * @param requestDispatcher  The request dispatcher that was associated with this request
     * @return  An ICommand that can process the IRequest
     */
    ICommand create(IRequestServer server, IRequest request, IRequestDispatcher requestDispatcher);

    /**
     * Add an ICommand class to be used to process 
     * @param requestClass  The IRequest class that this ICommand should process
     * @param commandClass  The ICommand class that can process this IRequest 
     */
    void add(Class requestClass, Class commandClass);

    /**
     * Remove an ICommand class
     * @param requestClass  The IRequest class to remove the associated ICommand 
     * for 
     */
    void remove(Class requestClass);

}
