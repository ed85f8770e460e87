package com.ibm.ive.midp.ams.server.service;

/**
 * Base for AMS services. Each runs initialize() then run() on its own thread named by getName(),
 * and is ended through stop(), which calls shutdown().
 */
public abstract class Service {

    /**
     * A reference to the Manager for this Service.
     */
    private ServicesManager fManager;

    /**
     * This is the lock used to signal when the service shuts down. Threads that wish to wait for 
     * shutdown should "wait" on this lock.
     */
    private Object fShutdownLock = new Object();

    /** 
     * Set to true in stop() and false in launch()
     */
    protected boolean fShutdown;
    
    /**
     * The maximum number of milliseconds we will wait during stop() before returning, when execution is returned
     * to ServicesManager.stop().
     */
    private static final int MAX_SHUTDOWN_WAIT = 5000;    

    protected abstract void initialize();

    protected abstract void run();

    protected abstract void shutdown();

    protected abstract String getName();

    /**
     * To start the service, start a thread using the Services Name, and launch service
     * in that thread.
     */
    public final void start() {
        Thread t = new Thread (getName()) { 
            public void run() {
                launch();
            }
        };
        t.start();
    }

    /**
     * launch is the main execution function for a Service. This function initializes
     * data needed for Service, and then executes normally or enters a state of "Sleeping"
     * while waiting for new events specific to the Service.
     * 
     * When the ServicesManager shuts the Service down, stop() sets fShutdown to true
     * and calls shutdown(), which should make run() return.
     */
    public final void launch () {
        // If the ServicesManager is no longer running, just return.
        if(!getManager().isRunning()) {
            return;
        }
        // Lets a service that was stopped before run again through stop().
        this.fShutdown = false;
               
        // Initialize the service.
        initialize();
        
        // We notify() the shutdownLock when leaving "run".
        // This will allow Service.stop() to complete execution
        // as soon as the Service cleans up its resources, instead of
        // waiting for the thread to die.
        run();

        // Wakes stop() and any other waiter. If run() throws, this is skipped and stop() waits the
        // full MAX_SHUTDOWN_WAIT.
        synchronized(fShutdownLock) {
            fShutdownLock.notifyAll();
        }
    }

    /*
     * stop is called from ServicesManager.stop(), to indicate to the Service that
     * it should clean up and disable itself. 
     * 
     * When a Service is stopped, the following steps occur within it.
     * 1. shutdown() is called internally to destroy all internal references and finish
     *    cleaning up current operations.
     * 2. wait() is called on the fShutdownLock Object, for at most MAX_SHUTDOWN_WAIT
     *    milliseconds, until launch() notifies that run() has returned.
     *    
     * Other objects may also synchronize on fShutdownLock if they would like to know
     * when the Service has been Shutdown.
     */
    public final void stop() {
        // A second stop() returns at once. wait() releases fShutdownLock, so launch's notifyAll
        // can only land during the wait. If run() has already returned, that notify came earlier
        // and stop() waits the full 5000 ms.
        synchronized(fShutdownLock) {
            if(fShutdown) {
                return;
            }
            fShutdown = true;
            shutdown();

            try {
                fShutdownLock.wait(MAX_SHUTDOWN_WAIT);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the Manager that currently is assigned to this Service.
     */
    public ServicesManager getManager() {
        return fManager;
    }

    /**
     * This function should only be called by ServicesManager to
     * update the reference to the Service's Manager.
     * 
     * @param manager
     */
    public void setManager(ServicesManager manager) {
        fManager = manager;
    }
    
    
    protected void finalize() {
    }
}
