/*
 * Runs one background thread that delivers posted player events to their dispatchers, woken
 * through a native signalling context made in the constructor. postEvent appends to a linked queue
 * under the manager's lock and signals; run pops items in order and passes each to processEvent,
 * which adds or removes a native signal for a dispatcher or calls its dispatchEvent. A synchronous
 * post waits on the dispatcher's monitor until the thread clears the item's flag. When
 * waitForSignal returns a dispatcher, that dispatcher gets a null event and data.
 */
package com.ibm.media;

import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;

/**
 * Class used as <code>Event</code> dispatcher
 */

public class PlayerManager implements Runnable {
    public class Event {
        public EventDispatcher dispatcher;
        public String event;
        public Object eventData;
        public boolean synchronous;
        public Event next;
    }

    public static final String ADD_SIGNAL = "addSignal";
    public static final String REMOVE_SIGNAL = "removeSignal";
    /* the event queue */
    private Event firstEvent;
    private Event lastEvent;
    /* the dispatcher configuration */
    private long context;
    private boolean closed;
    /* the dispatcher itself */
    private Thread dispatcher;
    /* the usual singleton */
    private static PlayerManager instance;

    /**
     * If construction throws, the trace is printed and null is returned, and the next call tries
     * again.
     */
    public synchronized static PlayerManager getInstance() {
        try {
            if (null == instance) {
                instance = new PlayerManager();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return instance;
    }

    private PlayerManager() {
        // The context must exist before the thread starts, because run hands it to waitForSignal
        // straight away.
        context = init();
        AmsApplication owner = AmsApplication.getDefault();
        if ((null != owner) && owner.isRunning()) {
            dispatcher = ((Entity) owner).createThread(this);
        } else {
            // application running outside of AMS
            dispatcher = new Thread(this);
        }
        dispatcher.start();
    }

    public static void addResource(Resource resource) {
        // Registration and freeing use the same category number, so the two calls must stay in
        // step.
        ResourceManager.getDefault().registerResource(resource, 23);
    }

    public static void removeResource(Resource resource) {
        ResourceManager.getDefault().freeResource(resource, 23);
    }

    /**
     * Posts an event
     * 
     * @param dispatcher
     *            Event dispatcher
     * @param event
     *            Event name
     * @param eventData
     *            Event data
     * @param synchronous
     *            Is the caller supposed to wait until the event is processed?
     */
    public void postEvent(EventDispatcher dispatcher, String event,
            Object eventData, boolean synchronous) {
        Event item;
        synchronized (this) {
            if (closed) {
                return;
            }
            item = new Event();
            item.dispatcher = dispatcher;
            item.event = event;
            item.eventData = eventData;
            item.synchronous = synchronous;
            // On the dispatcher thread the item is handled at once instead of queued; queuing it
            // and waiting for a synchronous result would block the only thread able to process it.
            if (Thread.currentThread() == this.dispatcher) {
                processEvent(item);
                return;
            }
            if (null != lastEvent) {
                lastEvent.next = item;
            } else {
                firstEvent = item;
            }
            lastEvent = item;
        }
        // Signalling happens outside the lock so the dispatcher thread can take the lock to
        // dequeue.
        signal(context);
        if (item.synchronous) {
            synchronized (item.dispatcher) {
                try {
                    // The loop re-checks the flag after each wake-up; an interrupt ends the wait
                    // before the item may have been processed.
                    while (item.synchronous) {
                        item.dispatcher.wait();
                    }
                } catch (InterruptedException exception) {
                }
            }
        }
    }

    private void processEvent(Event item) {
        // Commands are compared by reference, so only the ADD_SIGNAL and REMOVE_SIGNAL constants
        // match; for an add, eventData must be a Long timeout.
        if (ADD_SIGNAL == item.event) {
            addSignal(context, item.dispatcher, ((Long) item.eventData)
                    .longValue());
        } else if (REMOVE_SIGNAL == item.event) {
            removeSignal(context, item.dispatcher);
        } else {
            try {
                // Any throwable from a dispatcher is swallowed so one failing player cannot stop
                // the thread.
                item.dispatcher.dispatchEvent(item.event, item.eventData);
            } catch (Throwable throwable) {
            }
        }
    }

    public synchronized void close() {
        if (false == closed) {
            closed = true;
            // Clearing the singleton lets getInstance build a fresh manager; the signal wakes the
            // thread so it sees the closed flag.
            instance = null;
            signal(context);
        }
    }

    public void run() {
        Event item;
        while (true) {
            EventDispatcher dispatcher = waitForSignal(context);
            if (null != dispatcher) {
                try {
                    dispatcher.dispatchEvent(null, null);
                } catch (Throwable throwable) {
                }
                continue;
            }
            synchronized (this) {
                // The thread leaves only once the queue is empty and closed is set, so items
                // queued before close are still delivered.
                if (null == firstEvent) {
                    if (closed) {
                        break;
                    }
                    continue;
                }
                item = firstEvent;
                // Removing the last item empties both ends of the queue together.
                if (firstEvent == lastEvent) {
                    lastEvent = null;
                }
                firstEvent = firstEvent.next;
            }
            item.next = null;
            processEvent(item);
            if (item.synchronous) {
                // Clearing the flag and notifying under the dispatcher's monitor releases the
                // poster waiting in postEvent.
                synchronized (item.dispatcher) {
                    item.synchronous = false;
                    item.dispatcher.notifyAll();
                }
            }
        }
        // The native context is released here, after the loop ends.
        close(context);
        context = 0;
    }

    private native long init();

    private native void close(long context);

    private native void signal(long context);

    private native EventDispatcher waitForSignal(long context);

    private native void addSignal(long context, EventDispatcher dispatcher,
            long timeout);

    private native void removeSignal(long context, EventDispatcher dispatcher);
}
