/*
 * Drives a GPS receiver through native calls on one background thread and reports samples and
 * state changes to a single listener. The thread created by start() loops: init() opens and
 * configures the device, runGPS() waits for events and hands each sample on, and
 * checkRetryOrStop() closes the device and then either ends the thread or, after DEVICE_ERROR,
 * waits and starts over. stop() marks STOPPING, cancels the native wait and interrupts the thread,
 * so the loop ends in STOPPED.
 */
package com.ibm.weme.location.ri.wm5gps;

import java.io.IOException;

public class GPSDevice {

    Thread fReaderThread;

    /**
     * Loop flag for runGPS. start() and a retry set it to true; an error, a cancelled wait or
     * stop() clears it.
     */
    boolean fReaderRunning = false;

    GPSDeviceListener fListener = null;

    GPSData fGPSData;

    /**
     * Handle returned by openGpsDevice, where 0 or less means nothing is open. cleanup() resets it
     * to 0, so calling cleanup() again closes nothing.
     */
    int fDeviceHandles;

    public static final int STOPPED = 1;

    public static final int INITIALIZED = 2;

    public static final int RUNNING = 3;

    public static final int DEVICE_ERROR = 4;

    protected static final int INITIALIZING = -1;

    protected static final int STARTING = -2;

    protected static final int STOPPING = -3;

    protected int fState;

    GPSDevice() {
        fListener = null;
        fState = STOPPED;
    }

    public void setGPSDeviceListener(GPSDeviceListener listener) {
        fListener = listener;
    }

    protected synchronized void changeState(int newState) {
        // While STOPPING, only STOPPED is accepted, so an error seen during shutdown cannot cause
        // a retry. For example, STOPPING then DEVICE_ERROR is ignored, while STOPPING then STOPPED
        // is applied and reported.
        if (fState == STOPPING && newState != STOPPED) {
            return; // under stopping, don't go to other state
        }
        if (GPSConfig.GPS_DEBUG) {
            System.out.println(new StringBuffer("GPSDV> ").append(toStringState(fState))
                .append(" --> ").append(toStringState(newState)).toString());
        }
        if (fState != newState) {
            fState = newState;
            // Only real changes to positive states reach the listener; STARTING, INITIALIZING and
            // STOPPING stay internal.
            if (fState > 0 && fListener != null) {
                fListener.gpsStateUpdated(fState);
            }
        }
    }

    protected synchronized boolean init() {
        // Initialization is allowed only from STOPPED or DEVICE_ERROR. Any other state forces
        // DEVICE_ERROR, which the thread loop treats as retryable.
        if (fState != STOPPED && fState != DEVICE_ERROR) {
            changeState(DEVICE_ERROR);
            System.out.println("GPSDV> Cannot initialize device because it's running now.");
            return false;
        }

        fGPSData = new GPSData();

        changeState(INITIALIZING);

        fDeviceHandles = openGpsDevice();
        if (fDeviceHandles <= 0) {
            changeState(DEVICE_ERROR);
            System.out.println("GPSDV> Failed to open serial.");
            return false;
        }

        try {
            configure();
            changeState(INITIALIZED);
            return true;
        }
        catch (IOException ex) {
            changeState(DEVICE_ERROR);
            System.out.println(new StringBuffer("GPSDV> Failed to configure device. ex = ")
                .append(ex.toString()).toString());
            return false;
        }
    }

    /**
     * Hook for subclasses to set up the opened device. An IOException thrown here turns into
     * DEVICE_ERROR.
     */
    protected void configure() throws IOException {
    }

    public synchronized void start() {
        if (fReaderRunning)
            return; // already running

        fReaderThread = new Thread("GPSDeviceThread") {
          public void run() {
              while (true) {
                  if (! init()) {
                      if (! checkRetryOrStop()) break;
                      continue;
                  }
                  runGPS();
                  if (! checkRetryOrStop()) break;
              }
          }
          
          /**
           * If thread has to continue loop, return true.
           */
          private boolean checkRetryOrStop() {
              // The handle is closed first, so both a stop and a retry start again from an
              // unopened device.
              cleanup();
              
              synchronized(GPSDevice.this) {
                  // Only DEVICE_ERROR leads to a retry; a normal end or a stop() ends the thread
                  // in STOPPED.
                  if (fState != DEVICE_ERROR) {
                      changeState(STOPPED);
                      return false;
                  }
              }
              if (GPSConfig.GPS_DEBUG) {
                  System.out.println(new StringBuffer("GPSDV> I'll retry to run GPS device after ")
                  .append(GPSConfig.GPS_ERROR_RECOVERY_WAIT).append(" seconds later.").toString());
              }
              try {
                  // An interrupt from stop() cuts this recovery wait short.
                  Thread.sleep(GPSConfig.GPS_ERROR_RECOVERY_WAIT * 1000);
              } catch (InterruptedException ie) {}
              
              synchronized(GPSDevice.this) {
                  // Checked again because stop() may have set STOPPING during the wait.
                  if (fState != DEVICE_ERROR) {
                      changeState(STOPPED);
                      return false;
                  }
              }
              fReaderRunning = true;
              return true;
          }
          
          private void runGPS() {
              changeState(STARTING);
              
              // Stays false until the first reported sample, so RUNNING is sent once per run
              // rather than once per sample.
              boolean fFirstDataArrived = false;
              while (fReaderRunning) {
                  int lastGpsDeviceState = waitForGpsEvents(fDeviceHandles, fGPSData, GPSConfig.SERIAL_TIMEOUT);
                  // A negative result ends the loop and, unless a stop is under way, sets
                  // DEVICE_ERROR so the thread retries.
                  if (lastGpsDeviceState < 0) {
                      fReaderRunning = false;
                      if (fState != STOPPING) {
                          changeState(DEVICE_ERROR);
                      }                          
                      switch (lastGpsDeviceState) {
                      case -1:
                          System.out.println("GPSDV> Waiting Timeout");
                          break;                              
                      case -2:
                          System.out.println("GPSDV> Internal Error inside waitForGpsEvents().");
                          break;
                      case -3:
                          System.out.println("GPSDV> GPSID Service is not available on the device.");
                          break;
                      default:
                          System.out.println("GPSDV> waitForGpsEvents returns unknown error.");
                          break;
                      }
                      return;
                  } else if (lastGpsDeviceState == 0) { // waiting cancelled
                      fReaderRunning = false;
                      return;
                  }
                  if (lastGpsDeviceState == 2) continue; // nothing to report for this event
                  if (! fFirstDataArrived) {
                      fFirstDataArrived = true;
                      changeState(RUNNING);
                  }
                  // The listener gets the shared instance, which is cleared as soon as the
                  // callback returns, so a listener must copy what it needs during the call.
                  fGPSData.systemTimeMillis = System.currentTimeMillis();
                  if (fListener != null) fListener.gpsDataUpdated(fGPSData);
                  fGPSData.clear();
              }
          }
        };
        fReaderRunning = true;
        fReaderThread.start();
    }

    public synchronized void stop() {
        changeState(STOPPING);
        fReaderRunning = false;
        // Ends a pending native wait; the interrupt below also wakes the recovery sleep in
        // checkRetryOrStop.
        stopWaitingEvent(fDeviceHandles);
        if (fReaderThread != null) fReaderThread.interrupt();
        fReaderThread = null;
    }

    synchronized void cleanup() {
        if (fDeviceHandles > 0) {
            closeGpsDevice(fDeviceHandles);
            fDeviceHandles = 0;
        }
    }

    /**
     * Hook that the provider calls when a location is requested; it does nothing here.
     */
    public void locationRequestArrived() {
    }
    
    public int getState() {
        return fState;
    }
    
    public String toStringState(int state) {
        switch(state) {
        case STOPPING:
            return "STOPPING";
        case STARTING:
            return "STARTING";
        case INITIALIZING:
            return "INITIALIZING";
        case STOPPED:
            return "STOPPED";
        case INITIALIZED:
            return "INITIALIZED";
        case RUNNING:
            return "RUNNING";
        case DEVICE_ERROR:
            return "DEVICE_ERROR";
        default:
            return "<<UNKNOWN STATE>>"; 
        }
    }
    
    native int openGpsDevice();

    native int closeGpsDevice(int handles);

    native int waitForGpsEvents(int handles, GPSData gpsData, int timeout);

    native void stopWaitingEvent(int handles);
}
