/*
 * Keeps a table from request class to command class. For each incoming request it instantiates a
 * new command by reflection and wires it with the server, request and dispatcher. A request class
 * must be registered through add before its requests arrive.
 */
package com.ibm.ive.midp.ams.core;

import java.util.Hashtable;

/**
 * Creates commands for requests from the command classes registered per request class.
 */

public class CommandFactory implements ICommandFactory {

    private Hashtable fCommandRegistry = new Hashtable();

    public ICommand create(IRequestServer server, IRequest request, 
            IRequestDispatcher requestDispatcher) {
        ClientCommand command;
        try {
            // The lookup uses the request's exact runtime class, so a subclass of a registered
            // request class finds nothing. The command class needs a public no-argument
            // constructor and must extend ClientCommand.
            command = (ClientCommand) ((Class) fCommandRegistry.get(request.getClass())).newInstance();
            command.setServer(server);
            command.setRequest(request);
            command.setRequestDispatcher(requestDispatcher);
            return command;
        } catch (Exception e) {
            System.err.println("Failed to create command for: " + request.getClass());
            e.printStackTrace();
        } 
        return null;
    }

    public void add(Class requestClass, Class commandClass) {
        // Registering the same request class again replaces the earlier command class.
        fCommandRegistry.put(requestClass, commandClass);
    }

    public void remove(Class requestClass) {
        fCommandRegistry.remove(requestClass);
    }

}
