/*
 * Runs one MIDlet's serialized work. Other threads queue Runnables with postRunnable, and the
 * single thread started by startSerialRunnableThread runs them in order through
 * dispatchSerialRunnable. After each step, dispatchSerialRunnable also runs any pending canvas
 * flush and displayable update once their flags and the minimum intervals in Device allow.
 * fSerialLock guards the queue, its size and the update flag, and wakes the waiting thread.
 * terminate ends that loop, then force-frees tracked resources and closes the jars once the
 * MIDlet's threads finish or the retries run out.
 */
package com.ibm.ive.midp;

import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.vm.MidletClassLoader;
import com.ibm.oti.vm.VM;

import javax.microedition.lcdui.Display;

public class MidletEntity extends BaseEntity
{

    static final long THREAD_EXIT_WAIT_TIMEOUT = 1000L;

    static final int MAX_RETRY_COUNT = 5;

    /**
     * Runs once when the class loads, before any instance exists. It installs the default resource
     * manager, registers the platform request handlers and sets LcduiEnablePauseBehavior to true.
     */
    static
    {
        ResourceManager.setDefault(new SystemResourceManager());
        SprintPlatformRequestHandler.registerHandlers();
        VM.setSystemProperty("LcduiEnablePauseBehavior","true");
    }

    MidletManager fMidletManager;

    Thread fSerialThread;

    /**
     * Pending runnables occupy indexes 0 to fSerialRunnablesSize - 1; postRunnable doubles the
     * array when it is full, so 10 slots become 20, then 40.
     */
    Runnable [] fSerialRunnables = new Runnable[10];
    
    int fSerialRunnablesSize = 0;

    Object fSerialLock = new Object();

    public Object fRepaintLock = new Object();
    
    public boolean fSerialThreadRunning;

    public boolean fCanvasFlushNeeded;
    
    public long fLastCanvasFlushTime;

    public Runnable fCanvasFlushRunnable;
    
    public boolean fCanUpdate = true;

    public long fLastDisplayableUpdateTime;

    public boolean fDisplayableUpdateNeeded;

    public Runnable fDisplayableUpdateRunnable;
    
    private IEventListener fRockerListener = null;
    
	public void setRockerListener(IEventListener l)
	{
		fRockerListener = l;
	}
	
	public IEventListener getRockerListener()
	{
		return fRockerListener;
	}

    public MidletEntity(com.ibm.oti.lang.ClassLoader parent)
    {
        super(parent);
    }

    public MidletManager getMidletManager()
    {
        return fMidletManager;
    }
    
    public void setMidletManager(MidletManager midletManager) 
    {
        // Only one manager may be set, and a second call throws; getCurrentDisplay needs one to be
        // set first.
        if (fMidletManager != null)
        	throw new IllegalStateException();
        fMidletManager = midletManager;
    }
    
    public Display getCurrentDisplay() {
    	return fMidletManager.getCurrentDisplay();
    }

    public void terminate()
    {
        // Clearing the running flag lets the serial loop end after its current step. terminate
        // reads fSerialThread, so startSerialRunnableThread must have run before it.
        stop();
        
        // give thread a chance to exit
        if (fSerialThread.isAlive()) {
        	try {
        		Thread.sleep(THREAD_EXIT_WAIT_TIMEOUT);
        	} catch (InterruptedException ex) {
        	}
        }

        super.terminate();

        final MemoryController memoryController = getMemoryController();
        Device.asyncExec(new Runnable()
        {
            // retry at most MAX_RETRY_COUNT times while the midlet still has active threads
            int pendingRetryCount = MAX_RETRY_COUNT;
            public void run()
            {
            	// Each pass that still finds active threads requeues this same object, so the
            	// counter carries over between passes. With MAX_RETRY_COUNT 5, cleanup runs by the
            	// sixth pass at the latest, even if threads remain.
            	if (activeCount() > 0 && pendingRetryCount > 0)
            	{
            		pendingRetryCount--;
					Device.postUIRunnable(this);
					return;
            	}
            	else
            	{
            		if (memoryController instanceof MidletMemoryController)
                    {
                        ((MidletMemoryController)memoryController).freeAllResources();
                    }
                    // The class loader is closed and cleared last, after the memory controller's
                    // resources have been force-freed.
                    MidletClassLoader mcl = (MidletClassLoader) getClassLoader();
                    if (mcl != null)
                    {
                        mcl.closeJars();
                        setClassLoader(null);
                    }
            	} 
            }
        });
        
    }

    /**
     * Start the serial runnable dispatch thread.
     */
    public void startSerialRunnableThread() {
        fSerialThread = createThread(new Runnable() {
            int loopCount = 0;
            public void run() {
                fSerialThreadRunning = true;
                while (fSerialThreadRunning){
                    dispatchSerialRunnable(false, false);
                    // The post-increment compares before adding one, so the thread yields once
                    // every 101 passes and then counts from zero again.
                    if (loopCount++ == 100){
                    	Thread.yield();
                    	loopCount = 0;
                    }
                }
            }
        });
        fSerialThread.start();
    }
    
    /**
     * Dispatch a runnable from the queue. 
     */
    public void dispatchSerialRunnable(boolean flushThesRunnables, boolean handleCanvas) {
        Runnable r = null;
        // Snapshots and empties the queue under the lock, then runs the copies outside it, so a
        // runnable that posts more work does not block and its new work is not run in this pass.
        if (flushThesRunnables) {
        	Runnable[] runnables;
        	int myRunnableSize;
        	synchronized (fSerialLock) {
        		runnables = new Runnable[fSerialRunnablesSize];
        		System.arraycopy(fSerialRunnables, 0, runnables, 0, fSerialRunnablesSize);
        		myRunnableSize = fSerialRunnablesSize;
        		fSerialRunnablesSize = 0;
        	}
            for (int i = 0; i < myRunnableSize; i++){
    			try {
    				runnables[i].run();
    			} catch (Exception e) {
					e.printStackTrace();
				}
            }
        } else {
        	// Null here means the loop was stopped, or that only a flush or an update is pending.
        	r = getNextSerialRunnable();
			if (r != null) {
				try {
					r.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        
        long now = System.currentTimeMillis();
        // handle any outstanding canvas flush requests
    	if ((fCanvasFlushRunnable != null && handleCanvas)
    			|| (fCanvasFlushNeeded && ((now - fLastCanvasFlushTime) > Device.gMinTimeBetweenFlushes))) {
    		flushDisplay(now);
    	}
    	
    	boolean needToUpdate = false;	
    	// The decision is made under the lock but the update runs outside it. Nothing updates
    	// while fCanUpdate is false. An empty queue updates at once; a busy queue updates only
    	// after more than Device.gMinTimeBetweenUpdates ms since the last update.
    	synchronized(fSerialLock){
    		if (fCanUpdate && fDisplayableUpdateNeeded && 
    	            (fSerialRunnablesSize == 0 || (now - fLastDisplayableUpdateTime > Device.gMinTimeBetweenUpdates))){
    	        fLastDisplayableUpdateTime = now;
    	        fDisplayableUpdateNeeded = false;
    	        needToUpdate=true;
    	    }
    	}
    	
		// handle any displayable updates
    	if (needToUpdate && fDisplayableUpdateRunnable != null){
    		try {
    			fDisplayableUpdateRunnable.run();
    		} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Retrieve the next runnable from the queue
     */
    Runnable getNextSerialRunnable() {
        synchronized (fSerialLock) {
            // Waits in 50 ms slices until the loop is stopped, work is queued, or a flush or
            // update is flagged; the timeout rechecks these conditions even when no notify
            // arrives.
            while (fSerialThreadRunning && fSerialRunnablesSize == 0 
                   && !fCanvasFlushNeeded && !fDisplayableUpdateNeeded) {
                try {
                    fSerialLock.wait(50);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
            }
            
            // Returning null when only flags are set hands control back to the flush and update
            // checks in dispatchSerialRunnable.
            if (!fSerialThreadRunning || fSerialRunnablesSize == 0) return null;
            
            // Takes the head and shifts the rest left, so runnables leave in first-in, first-out
            // order at a cost linear in the queue length.
            Runnable r = fSerialRunnables[0];
            fSerialRunnablesSize--;
            if (fSerialRunnablesSize > 0) {
                System.arraycopy(fSerialRunnables, 1, fSerialRunnables, 0, fSerialRunnablesSize);
            }
            
            return r;            
        }
    }
    /**
     * Flush all pending changes to the screen.
     */
    public void flushDisplay(long now) {
        // The flag is cleared and the time stamped before the run, so a request made during the
        // flush sets the flag again and is not lost.
        fCanvasFlushNeeded = false;
        fLastCanvasFlushTime = now;
        try {
            fCanvasFlushRunnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * run all queued runnables and the canvas flush immediately on the calling thread
     */

    public void flushRunnableQueue() {
    	dispatchSerialRunnable(true, true);
    }
    
    public void postRunnable(Runnable r) {
    	synchronized (fSerialLock) {
    		if (fSerialRunnablesSize == fSerialRunnables.length) {
    			Runnable[] dummy = new Runnable[fSerialRunnablesSize << 1];
    			System.arraycopy(fSerialRunnables, 0, dummy, 0, fSerialRunnablesSize);
    			fSerialRunnables = dummy;
    		}
    		fSerialRunnables[fSerialRunnablesSize++] = r;
    		// several threads may wait on fSerialLock, so wake all of them
    		fSerialLock.notifyAll();
    	}    	
    }

    /**
     * When we want to schedule a Display update.
     */
    public void scheduleDisplayableUpdate() {
        synchronized(fSerialLock){
            // Only the first request since the last update sets the flag and notifies; later
            // requests merge into that one pending update.
            if (!fDisplayableUpdateNeeded){
                fDisplayableUpdateNeeded = true;
                fSerialLock.notifyAll();
            }
        }
    }
    
    /**
     * Stop the runnable dispatch thread.
     */
    public void stop() {
    	synchronized (fSerialLock) {
    		// Only clears the flag; the serial thread ends once its current wait or runnable
    		// returns.
    		fSerialThreadRunning = false;
    	}
    }
    
    
    public Thread getSerialThread()
    {
        return fSerialThread;
    }
}
