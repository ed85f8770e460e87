package com.ibm.weme.location;

import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.ProximityListener;

/**
 * This class monitors the proximity and notifies the corresponding proximity
 * listeners. It holds the pairs of the proximity coordinates and the proximity
 * listeners internally. The caller can add and remove the pairs. The caller
 * also can give the instance of the current location periodically and this
 * class will notify the necessary proximity listeners. 
 * 
 * This class is a singleton.
 */
public class ProximityManager {

    private static ProximityManager gInstance = null;

    static {
        // The single instance is built when the class loads. A failure inside the constructor is
        // only printed, so the instance still exists.
        gInstance = new ProximityManager();
    }

    ProximityHandler fHandler;
    Hashtable fProximityList;
    Location fLatestLocation;
    boolean fIsMonitoringActive;
    long fLastMonitoringTime;

    Object fLock;

    MonitoringThread fMonitorThread;

    ProximityManager() {
        try {
            // The handler is loaded by class name. If this throws, the exception is only printed
            // and the assignments below it are skipped.
            fHandler = (ProximityHandler) Class.forName(
                                                        "com.ibm.weme.location.BasicProximityHandler")
                .newInstance();
            fProximityList = new Hashtable();
            fMonitorThread = null;
            fIsMonitoringActive = false;
            fLastMonitoringTime = 0;

            fLock = new Object();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the singleton instance of the proximity manager.
     * 
     * @return the instance of ProximityManager
     */
    public static ProximityManager getInstance() {
        // Only bootstrap callers may obtain the manager. Any other caller gets a
        // SecurityException.
        if(!VM.callerIsBootstrap()){
            throw new SecurityException();
        }
        return gInstance;
    }

    /**
     * Adds the specified coordinates and proximity listener to the proximity
     * manager's list and starts the proximity monitoring immediately.
     * 
     * @param listener
     *            The proximity listener to be notified when the device's
     *            location is in the proximity of the specified coordinates.
     * @param coordinates
     *            The coordinates whose proximity is to be monitored.
     * @param proximityRadius
     *            The value of the radius, in meters, from the center of the
     *            coordinates that defines the proximity area.
     */
    public synchronized void add(ProximityListener listener,
                                 Coordinates coordinates, float proximityRadius) {

        ProximityEntity entity = fHandler.createEntity(listener, coordinates,
                                                       proximityRadius);
        Vector element;

        // Entries are grouped by listener. One listener can register several coordinates, and each
        // becomes its own entity in that listener's vector.
        if (fProximityList.containsKey(listener)) {
            element = (Vector) fProximityList.get(listener);
            element.addElement(entity);
        }
        else {
            element = new Vector(3);
            element.addElement(entity);
            fProximityList.put(listener, element);
        }

        // This does nothing if a monitoring thread already exists, so repeated adds share one
        // thread.
        startMonitoring();

        // Wakes the monitoring thread so the new entity is checked against the last known location
        // without waiting for a new one.
        synchronized (fLock) {
            fLock.notifyAll(); // NOTE: situation has been changed. The
            // MonitoringThread may need to wake up.
        }
        // NOTE: tell the new listener that the monitoring is not active yet.
        if (fIsMonitoringActive == false) {
            try {
                listener.monitoringStateChanged(fIsMonitoringActive);
            }
            catch (Throwable t) {
                t.printStackTrace(); // NOTE: don't stop this operation by a
                // bad listener.
            }
        }
    }

    /**
     * Removes the specified proximity listener from the proximity manager's
     * list.
     * 
     * @param listener
     *            The proximity listener that is to be removed from receiving
     *            proximity notification.
     */
    public synchronized void remove(ProximityListener listener) {
        fProximityList.remove(listener);
        if (fProximityList.size() == 0) {
            stopMonitoring();
        }

    }

    /**
     * Remove the entity matched to the query, and dispatch the event.
     */
    synchronized void removeAndNotify(ProximityEntity entity, Location location) {
        // find
        ProximityListener listener = entity.fListener;

        // The event fires only if the entity was still registered and the thread is running. Each
        // entity is therefore reported at most once, and never after stopMonitoring.
        if (fProximityList.containsKey(listener)) {
            Vector element = (Vector) fProximityList.get(listener);
            if (element.removeElement(entity)
                && (fMonitorThread != null && fMonitorThread.isActive())) {
                try {
                    listener.proximityEvent(entity.fCoordinates, location);
                }
                catch (Throwable t) {
                    t.printStackTrace(); // NOTE: don't stop this operation by a
                    // bad listener.
                }
            }
            // Dropping the last entity drops the listener; when no listeners remain, the thread is
            // stopped.
            if (element.size() == 0) {
                remove(listener);
            }
        }
    }

    /**
     * Set the instance of the current location for monitoring the proximity. By
     * setting this method, the proximity monitoring is triggered. If the
     * proximity interval has not elapsed since the last accepted location, the
     * notification is ignored.
     * 
     * @param location
     *            The device's current location.
     */
    public void notify(Location location) {
        // Locations are throttled. With PROXIMITY_INTERVAL 10, a location is taken only if more
        // than 10000 ms have passed since the last accepted one. Only the newest is kept. It uses
        // fLock, not this monitor, so it is never blocked by the synchronized methods.
        long currentTime = System.currentTimeMillis();

        synchronized(fLock) {
            if (currentTime - fLastMonitoringTime > LAPIConfig.PROXIMITY_INTERVAL * 1000) {
                fLatestLocation = location;
                fLastMonitoringTime = currentTime;
                fLock.notifyAll();
            }
        }
    }

    /**
     * Changes the proximity state and notify to the listeners.
     * 
     * @param isStarted
     *            the proximity state. true is activate.
     */
    public synchronized void notify(boolean isStarted) {
        // Listeners are told only about real transitions; a repeated state is ignored.
        if (fIsMonitoringActive == isStarted) {
            return;
        }

        fIsMonitoringActive = isStarted;

        Enumeration e = fProximityList.keys();
        while (e.hasMoreElements()) {
            ProximityListener listener = (ProximityListener) e.nextElement();
            try {
                listener.monitoringStateChanged(isStarted);
            }
            catch (Throwable t) {
                t.printStackTrace(); // NOTE: don't stop this operation by a
                // bad listener.
            }
        }
    }

    /**
     * Stops the proximity monitoring thread.
     */
    public synchronized void stopMonitoring() {
        if (fMonitorThread != null) {
            fMonitorThread.stopRunning();
            fMonitorThread = null;
        }
    }

    /**
     * Starts the monitoring proximity coordinates and notifies the proximity
     * listeners.
     * 
     * @see ProximityListener#proximityEvent
     * @see ProximityListener#monitoringStateChanged
     */
    public synchronized void startMonitoring() {
        if (fMonitorThread != null) {
            return;
        }
        fMonitorThread = new MonitoringThread(this);
        fMonitorThread.start();
    }

    // a single thread checks the latest location against all registered proximities.
    static class MonitoringThread extends Thread {

        boolean fRunning;
        final ProximityManager manager;

        public MonitoringThread(ProximityManager owner) {
            super("ProximiyManagerThread");
            manager = owner;
            fRunning = true;
        }

        public void run() {

            // Each pass waits for a wake-up from notify(Location), add or stop. fLatestLocation is
            // never cleared, so a wake-up from add re-checks the last location against the new
            // entries.
            while (fRunning) {

                Location location = null;

                synchronized (manager.fLock) {
                    try {
                        manager.fLock.wait();
                    }
                    catch (InterruptedException e) {
                    }

                    // stopRunning() sets fRunning before notifying, so a stopped thread exits here
                    // instead of computing.
                    if (!fRunning) {
                        break;
                    }

                    if (manager.fLatestLocation == null) {
                        continue;
                    }

                    location = manager.fLatestLocation;
                }

                // Matching runs outside fLock so notify(Location) is not held up while it runs.
                Vector matchedProximityList = 
                    manager.fHandler.compute(manager.fProximityList, location);

                if (matchedProximityList == null) {
                    continue;
                }

                Enumeration e = matchedProximityList.elements();
                while (e.hasMoreElements()) {
                    ProximityEntity entity = (ProximityEntity) e.nextElement();
                    if (entity != null) {
                        // If this empties the list, this thread is stopped. The remaining matches
                        // in the batch then send no events because isActive() is false.
                        manager.removeAndNotify(entity, location);
                    }
                }
            }

        }

        public void stopRunning() {
            fRunning = false;
            synchronized (manager.fLock) {
                manager.fLock.notifyAll();
            }
        }

        public boolean isActive() {
            return fRunning;
        }
    }
}
