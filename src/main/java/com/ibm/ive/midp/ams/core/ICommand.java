/*
 * Lifecycle of one request's work as CommandManager drives it: cancel, then notifyAboutToRun, run
 * and notifyCompletion, with getRequest exposing the request so failures can be recorded on it.
 */
package com.ibm.ive.midp.ams.core;

public interface ICommand {

    /**
     * Cancel the command if it has not started running
     * @return True if the command could be canceled
     */
    boolean cancel();

    /**
     * Notify the command that it is about to run
     */
    void notifyAboutToRun();

    /**
     * Run the command - this should be called by an execution context
     */
    void run();

    /**
     * Notify the command that it has finished running
     */
    void notifyCompletion();

    /**
     * Return the IRequest for this command
     */
    IRequest getRequest();
}
