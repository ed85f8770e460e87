/*
 * Keeps a lazily created shared list of Service objects and starts or stops them together. start()
 * and stop() flip fRunning under fLock and walk the list. add() and remove() set or clear each
 * service's manager, so a service belongs to at most one manager. A service added while running
 * starts at once, and one removed while running is stopped first. stop() also empties the list, so
 * services must be added again before a later start() has anything to run.
 */
package com.ibm.ive.midp.ams.server.service;

import com.ibm.ive.logging.Logger;

import java.util.Enumeration;
import java.util.Vector;

public class ServicesManager {
    private static ServicesManager gDefault;

    private Vector fServices = new Vector();

    private Object fLock = new Object();
    
    /**
     * Set fRunning to true in start(). Set fRunning to false in stop().
     */
    private boolean fRunning = false;

    public static ServicesManager getDefault() {
        if (gDefault == null) {
            gDefault = new ServicesManager();
        }
        return gDefault;
    }

    public void start() {
        synchronized (fLock) {
            if (fRunning) {
                // Calling start twice without stop throws rather than launching a second thread
                // per service.
                throw new IllegalStateException("start() called when the engine is already running."); //$NON-NLS-1$
            }
            // Set before starting services because Service.launch returns at once when isRunning()
            // is false.
            fRunning = true;
            for(Enumeration e = fServices.elements(); e.hasMoreElements(); ) {
                Service svc = (Service)e.nextElement();
                Logger.getDefault().log("Starting service: " + svc.getName()); //$NON-NLS-1$
                try{
                    // This only spawns the service thread; an exception is printed and the
                    // remaining services still start.
                    svc.start();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public void stop() {
        synchronized(fLock) {
            if(!fRunning) {
                throw new IllegalStateException("stop() called when the engine is not running."); //$NON-NLS-1$
            }
            fRunning = false;
            for(Enumeration e = fServices.elements(); e.hasMoreElements(); ) {
                Service svc = (Service)e.nextElement();
                try{
                    Logger.getDefault().log("ServicesManager shutting down service: " + svc.getName()); //$NON-NLS-1$
                    // Service.stop can wait up to five seconds per service for run() to return,
                    // all while fLock is held.
                    svc.stop();
                	} catch(Exception ex) {
                    ex.printStackTrace();
                }
                svc.finalize();
                // Clearing the manager lets the service be added again later, since add() rejects
                // a service that already has one.
                svc.setManager(null);
            }
            fServices.removeAllElements();
        }
    }
    
    public void add(Service svc) {
        synchronized(fLock) {
            // A service owned by any manager, including this one, is rejected.
            if (svc.getManager() != null) {
                throw new IllegalStateException();
            }
            svc.setManager(this);
            fServices.addElement(svc);
            if (fRunning) {
                try{
                svc.start();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
        
    public void remove(Service svc) {
        synchronized(fLock) {
            if (svc.getManager() != this) {
                throw new IllegalStateException();
            }
            if (fRunning) {
                try{
	                svc.stop();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
            svc.setManager(null);
            fServices.removeElement(svc);
        }
    }

    /**
     * Read without fLock; Service.launch checks it on the newly started thread.
     */
    public boolean isRunning() {
        return fRunning;
    }
    
}
