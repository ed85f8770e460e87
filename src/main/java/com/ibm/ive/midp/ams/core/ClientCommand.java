/*
 * Base for commands that carry out one request. CommandFactory fills in the server, request and
 * dispatcher; CommandManager calls notifyAboutToRun and then the subclass's run; notifyCompletion
 * then reports back to the server. A command can be cancelled only until notifyAboutToRun clears
 * fCanCancel.
 */
package com.ibm.ive.midp.ams.core;

public abstract class ClientCommand implements ICommand {

    private IRequest fRequest;
    private IRequestServer fServer;
    private IRequestDispatcher fRequestDispatcher;
    private boolean fCanCancel = true;
    private boolean fCanceled = false;

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommand#cancel()
     */
    public boolean cancel() {
        // Once the command has been told it is about to run, cancel returns false and leaves
        // fCanceled unchanged. Before that, it only records the flag, and acting on it is left to
        // run.
        if (fCanCancel) {
            fCanceled = true;
        }
        return fCanCancel; 
    }

    public boolean isCanceled() {
        return fCanceled; 
    }
    
    public void setServer(IRequestServer server) {
        fServer = server;
    }

    public void setRequest(IRequest request) {
        fRequest = request;
    }
    
    public void setRequestDispatcher(IRequestDispatcher requestDispatcher) {
        fRequestDispatcher = requestDispatcher;
    }
    
    public IRequestServer getServer() {
        return fServer;
    }

    public IRequest getRequest() {
        return fRequest;
    }
    
    public IRequestDispatcher getRequestDispatcher() {
        return fRequestDispatcher;
    }

    public abstract void run();

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommand#notifyAboutToRun()
     */
    public void notifyAboutToRun() {
        fCanCancel = false;
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommand#notifyCompletion()
     */
    public void notifyCompletion() {
        // Without a server, as when the command was built outside CommandFactory, completion is
        // not reported to anyone.
        if (fServer != null) 
            fServer.sendRequestFinished(fRequest);
    }

}
