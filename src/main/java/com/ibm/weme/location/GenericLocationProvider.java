package com.ibm.weme.location;

import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.Orientation;

/**
 * Base for location providers. Subclasses start a fix in triggerAcquiringLocation and report each
 * result through locationUpdated; the static fields are shared by every provider instance.
 */
public abstract class GenericLocationProvider extends LocationProvider implements LAPIConstants {

    static MutableLocation gLastKnownLocation;
    static Orientation gCurrentOrientation;
    /**
     * Counts providers currently in AVAILABLE. Only setAvailableProvider changes it, and
     * ProximityManager is told whether it is above zero.
     */
    static int gNumOfAvailableProviders = 0;

    int fState;
    MutableLocation fLatestLocation;
    MutableLocation fLatestValidLocation;
    LocationLock fLock;
    ListenerEntity fListenerEntity;
    ListenerThread fListenerThread;
    int fDefaultInterval;
    int fDefaultTimeout;
    int fDefaultMaxAge;
    int fDefaultResponseTime;

    protected GenericLocationProvider() {
        fLock = new LocationLock();
        fLatestLocation = null;
        fLatestValidLocation = null;
        fListenerEntity = null;
        fListenerThread = null;
        String name = this.getClass().getName();
        // Set default values from configuration file
        fDefaultInterval     = LAPIConfig.getProperty(name, "DefaultLocationUpdateInterval", 3);
        // These values are in seconds; ListenerEntity and getLocation multiply them by 1000.
        fDefaultTimeout      = LAPIConfig.getProperty(name, "DefaultLocationUpdateTimeout", 3);
        fDefaultMaxAge       = LAPIConfig.getProperty(name, "DefaultLocationUpdateMaxAge", 3);
        fDefaultResponseTime = LAPIConfig.getProperty(name, "MaxResponseTime", 3);
        // fState is set directly here, so an initial AVAILABLE state is not added to
        // gNumOfAvailableProviders.
        fState = LAPIConfig.getProperty(name, "DefaultProviderState", TEMPORARILY_UNAVAILABLE);
    }

    public int getState() {
        return fState;
    }
    
    /**
     * The count must be updated while fState still holds the old state. A listener that throws is
     * caught, so the proximity notification below still runs.
     */
    synchronized public void setState(int state) {
        if (fState != state) {
            setAvailableProvider(state, fState);
            
            if (LAPIConfig.PROVDER_STATE_DEBUG) {
                System.out.println("[STATE] From " + toStringState(fState));
                System.out.println("[STATE] To " + toStringState(state));
            }

            fState = state;

            if (fListenerEntity != null) {
                if (fListenerEntity.fLocationListener != null) {
                    // Notify the registered listener of the state change
                    try {
                        fListenerEntity.fLocationListener.providerStateChanged(this, state);
                    }catch(Throwable t){    
                        t.printStackTrace();
                    }
                }
            }
            
            ProximityManager.getInstance().notify(gNumOfAvailableProviders > 0);
        }
    }

    /**
     * Only moves into or out of AVAILABLE change the count. A change between
     * TEMPORARILY_UNAVAILABLE and OUT_OF_SERVICE leaves it as is, and the count never goes below
     * zero.
     */
    void setAvailableProvider(int newState, int preState) {
        if (preState != AVAILABLE && newState == AVAILABLE) {
            gNumOfAvailableProviders++;
            
        } else if (preState == AVAILABLE && newState != AVAILABLE) {
            gNumOfAvailableProviders--;
            if (gNumOfAvailableProviders < 0)
                gNumOfAvailableProviders = 0;
        }
    }

    public static Location getLastKnownLocation() {
        return gLastKnownLocation;
    }

    /**
     * location must not be null; locationUpdated returns before this call when it is. Only valid
     * fixes that are strictly newer replace the global one, and each replacement fires a proximity
     * check.
     */
    static void setLastKnownLocation(MutableLocation location) {
        if (!location.isValid())
            return;
        if (!isNewArrival(location, gLastKnownLocation))
            return;
        gLastKnownLocation = location;
        // trigger proximity event
        ProximityManager.getInstance().notify(location);
    }

    /**
     * A fix is new only if its timestamp is strictly later and isEqual is false. An equal
     * timestamp counts as old.
     */
    static boolean isNewArrival(MutableLocation newLocation, MutableLocation prevLocation) {
        if (newLocation == null) // not new
            return false;
        if (prevLocation == null) // definitely new
            return true;
        if (newLocation.getTimestamp() <= prevLocation.getTimestamp()) { // not new
            return false;
        } else if (newLocation.isEqual(prevLocation)) { // not new
            return false;
        } else { // must be new
            return true;
        }
    }

    /**
     * Invalid fixes are still kept in fLatestLocation for the listener thread's timeout report.
     * Only valid ones wake the threads waiting on fLock.
     */
    public void locationUpdated(MutableLocation location) {
        synchronized (fLock) {
            // Ignore if it is same as the previous one or obsolete location
            if (!isNewArrival(location, fLatestLocation))
                return;
            // Store latest location info
            fLatestLocation = location;
            if (fLatestLocation.isValid()) {
                // fLatestLocation may also hold invalid locations; getLocation waits
                // only for valid ones, which are kept in fLatestValidLocation.
                fLatestValidLocation = fLatestLocation;
                // Notify the arrival of latest good location
                fLock.notifyLocation();
            }
        }
        setLastKnownLocation(location);
    }

    /**
     * timeout is in seconds, and -1 means fDefaultTimeout; 0 or below -1 is rejected. For example,
     * 5 waits up to 5000 ms. Success means fLatestValidLocation now refers to a different object
     * than before the wait. A reset during the wait surfaces as InterruptedException.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        // First check security permission
        LAPISecurity.checkPermission("javax.microedition.location.Location");
        // Check timeout argument
        if (timeout == 0 || timeout < -1)
            throw new IllegalArgumentException(LAPIMessage.getString("LocationProvider.IllegalTimeout"));
        // If forever, change it to default one for reasonable time cost
        if (timeout == -1)
            timeout = fDefaultTimeout;
        // Throw if the provider is out of service
        if (getState() == OUT_OF_SERVICE)
            throw new LocationException(LAPIMessage.getString("LocationProvider.FailToObtainLocation"));
        // Start obtaining a new location
        MutableLocation previousLocation;
        // waitForLocation gives up the fLock monitor while waiting, which lets locationUpdated
        // store the fix and notify.
        synchronized (fLock) {
            previousLocation = fLatestValidLocation;
            // Trigger acquiring location (implemented by each provider)
            triggerAcquiringLocation();
            // Wait for a fresh location until the timeout
            fLock.waitForLocation(timeout * 1000);
            // Throw an exception if the latest valid location info hasn't been updated
            if (fLatestValidLocation == null || fLatestValidLocation == previousLocation)
                throw new LocationException(LAPIMessage.getString("LocationProvider.FailToObtainLocation"));
        }
        // Read after the lock is released, so this may already be a later fix than the one that
        // ended the wait.
        return fLatestValidLocation;
    }

    /**
     * Wakes every thread waiting on fLock. Their waitForLocation calls then throw
     * InterruptedException.
     */
    public void reset() {
        fLock.interruptWaiting();
    }

    abstract protected void triggerAcquiringLocation();

    static public Orientation getOrientation() {
        return gCurrentOrientation;
    }

    /**
     * Orientation is global, so any provider's update replaces it for all of them.
     */
    public void orientationUpdated(Orientation orientation) {
        gCurrentOrientation = orientation;
    }

    /**
     * Arguments are in seconds. interval -1 uses all the defaults. interval 0 keeps the listener
     * for state changes but runs no periodic updates. For a positive interval, timeout and maxAge
     * must each be -1 or between 1 and interval, so interval 10 with timeout 12 is rejected.
     */
    public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        // First check security permission
        LAPISecurity.checkPermission("javax.microedition.location.Location");
        // Check valid arguments
        if (listener != null && interval != 0 && (interval < -1 || interval != -1 && (timeout > interval
            || maxAge > interval || (timeout < 1 && timeout != -1) || (maxAge < 1 && maxAge != -1))))
            throw new IllegalArgumentException(LAPIMessage.getString("LocationProvider.IllegalListenerArgument"));
        // Stop the previous listener thread if it is already running
        if (fListenerThread != null) {
            // stopRunning only clears a flag, so the old thread can finish its current sleep or wait
            // before it exits.
            fListenerThread.stopRunning();
            fListenerThread = null;
            fListenerEntity = null;
        }
        // If a listener is null, stop updating location.
        if (listener == null)
            return;
        // If default, change it to default ones for reasonable time cost
        if (interval == -1) {
            interval = fDefaultInterval;
            timeout = fDefaultTimeout;
            maxAge = fDefaultMaxAge;
        } else if (interval != 0) {
            if (timeout == -1)
                timeout = fDefaultTimeout;
            if (maxAge == -1)
                maxAge = fDefaultMaxAge;
        }
        // Now start a listener thread
        fListenerEntity = new ListenerEntity(listener, interval, timeout, maxAge, fDefaultResponseTime);        
        fListenerThread = new ListenerThread(this, fListenerEntity);
        
        if (interval != 0) {// no periodic updates for an interval of 0
            fListenerThread.start();
        }
    }
    
    private String toStringState(int state) {
        switch (state) {
        case AVAILABLE:
            return "AVAILABLE";
        case TEMPORARILY_UNAVAILABLE:
            return "TEMPORARILY_UNAVAILABLE";
        case OUT_OF_SERVICE:
            return "OUT_OF_SERVICE";
        }
        return "<<UNKNOWN STATE>>";
    }
    

    /**
     * Runs in two phases. The first phase repeats until one valid fix has been delivered. The
     * second then polls once per interval.
     */
    static class ListenerThread extends Thread {

        final GenericLocationProvider provider;
        ListenerEntity fEntity;
        boolean fRunning;
        boolean fFirstTry;

        public ListenerThread(GenericLocationProvider provider, ListenerEntity entity) {
            super("LocationListenerThread");
            this.provider = provider;
            fEntity = entity;
            fRunning = true;
            fFirstTry = true;
        }

        /**
         * Prefers a valid fix no older than fMaxAge (ms). Before a timeout, and on the very first
         * call, it reports nothing else. After a timeout it falls back to the latest fix even if
         * invalid, and otherwise to a new invalid fix carrying a reason text. Returns true only
         * for a valid fix.
         */
        boolean checkAndNotifyLocation(boolean timeout) {
            long currentTime = System.currentTimeMillis();
            MutableLocation location = null;
            
            if (provider.fLatestValidLocation != null && currentTime - provider.fLatestValidLocation.getTimestamp() <= fEntity.fMaxAge) {
                // If provider has a valid location and the location is not too old, use it.
                location = provider.fLatestValidLocation;
                
            } else if (!timeout || fFirstTry) {
                // Nothing to report on the first try or before the timeout
                
            } else if (provider.fLatestLocation != null && currentTime - provider.fLatestLocation.getTimestamp() <= fEntity.fMaxAge) {
                // If provider has a latest location (possibly invalid) that is not too old, use it.
                location = provider.fLatestLocation;
                
            } else { 
                // Even though provider doesn't have any alive location, we
                // still want to notify the listener that the location couldn't
                // be found, so make a new invalid one.
                location = new MutableLocation();
                location.setTimestamp(currentTime);
                location.setValid(false);  
                location.setExtraInfo("text/plain", LAPIMessage.getString("LocationProvider.ReasonFailToObtainLocation"));
            }
            
            // Because of this flag the first pass of run never hands the listener an invalid fix.
            fFirstTry = false;
            if (location != null) {
                if (fRunning) {
                    try {
                        fEntity.fLocationListener.locationUpdated(provider, location);
                    } catch(Throwable t) {
                        t.printStackTrace();
                    }
                }               
                return location.isValid();
            }               
            return false;
        }

        /**
         * fLock stays held for the whole first phase; waitForLocation releases it only while
         * waiting. Interrupts are ignored here, so only fRunning ends the loop.
         */
        public void run() {
            // Wait for the starting location arrival until it is successful, holding the lock fLock
            // so that this thread and the getLocation method do not collide.
            synchronized (provider.fLock) {
                while (fRunning && !checkAndNotifyLocation(true)) {    
                    provider.triggerAcquiringLocation();
                    try {
                        provider.fLock.waitForLocation(fEntity.fInterval);
                    } catch (InterruptedException e) { }
                }
            }
            
            // (Further) periodically requesting for the fix
            while (fRunning) {
                // The thread sleeps interval minus response time, triggers, then sleeps the
                // response time, so a fix is due near each interval mark. With interval 10 s and
                // response 3 s that is 7000 ms, trigger, then 3000 ms.
                try {
                    // [INTERVAL - RESPONSE_TIME] sec
                    Thread.sleep(fEntity.fAdjustIntervalToResponseTime);
                } catch (InterruptedException e) { }
                
                // Another trial for obtaining location
                provider.triggerAcquiringLocation();    
                
                // [RESPONSE_TIME] sec
                try {
                    Thread.sleep(fEntity.fAvgResponseTime);
                } catch (InterruptedException e) { }
                
                synchronized (provider.fLock) {
                    // A fresh valid fix is already reported, so the timeout wait is skipped.
                    if (checkAndNotifyLocation(false))
                        continue;
                    
                    try {
                        provider.fLock.waitForLocation(fEntity.fTimeout);                 
                    } catch (InterruptedException e) { }                   
                    
                    // After the timeout something is always reported, even an invalid fix.
                    checkAndNotifyLocation(true);      
                }
            }
        }

        public void stopRunning() {
            fRunning = false;
        }
    }

    /**
     * Holds the listener settings in milliseconds. The products are computed in int first, so
     * inputs above 2147483 seconds overflow. When the interval is not longer than the response
     * time, the first sleep is 0 and the response sleep becomes the interval; interval 2 with
     * response 3 gives 0 and 2000 ms.
     */
    class ListenerEntity {

        LocationListener fLocationListener;
        long fInterval;
        long fTimeout;
        long fMaxAge;
        long fAvgResponseTime;
        long fAdjustIntervalToResponseTime;

        public ListenerEntity(LocationListener listener, int interval, int timeout, int maxAge, int resposeTime) {
            fLocationListener = listener;
            fInterval = interval * 1000;
            fTimeout = timeout * 1000;
            fMaxAge = maxAge * 1000;
            fAvgResponseTime = resposeTime * 1000;

            if (fInterval <= fAvgResponseTime) {
                fAdjustIntervalToResponseTime = 0;
                fAvgResponseTime = fInterval;
            } else {
                fAdjustIntervalToResponseTime = fInterval - fAvgResponseTime;
            }
        }
    }

    /**
     * Used both as the monitor that callers synchronize on and as the wait target. waitingCount
     * counts the threads currently inside waitForLocation.
     */
    class LocationLock {
        int waitingCount;
        boolean interrupted;

        public LocationLock() {
            clear();
        }

        void clear() {
            waitingCount = 0;
            interrupted = false;
        }

        public synchronized void interruptWaiting() {
            if (waitingCount > 0) {
                interrupted = true;
                notifyAll();
            }
        }

        /**
         * Reports whether an interruption is pending. Once no thread is left waiting, the flag is
         * cleared so later waits are not affected.
         */
        boolean isInterrupted() {
            boolean result = interrupted;
            if (waitingCount <= 0) {
                interrupted = false;
            }
            return result;
        }

        /**
         * Per Object.wait, a timeout of 0 waits until notified. A return without an exception may
         * be a timeout, so callers check the location fields themselves.
         */
        public synchronized void waitForLocation(long timeout) throws InterruptedException {
            waitingCount++;
            try {
                this.wait(timeout);
            } finally {
                waitingCount--;
            }
            if (isInterrupted())
                throw new InterruptedException(LAPIMessage.getString("LocationProvider.InterruptedException"));
        }

        /**
         * A delivered fix clears any pending interruption before waking the waiters.
         */
        public synchronized void notifyLocation() {
            interrupted = false;
            this.notifyAll();
        }
    }
}
