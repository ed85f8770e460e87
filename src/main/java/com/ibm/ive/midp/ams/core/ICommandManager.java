/*
 * Contract for the command queue: add and remove manage queued commands, while run processes them
 * until stop is called.
 */
package com.ibm.ive.midp.ams.core;

public interface ICommandManager {
    /**
     * Add a command for processing
     * @param command  The command to add
     */
    void add(ICommand command);

    /**
     * Remove a command that has completed processing
     * @param command  The command that was completed
     */
    void remove(ICommand command);

    /**
     * Run the command processing loop 
     */
    void run();

    /**
     * Stop the command processing loop 
     */
    void stop();
    
}
