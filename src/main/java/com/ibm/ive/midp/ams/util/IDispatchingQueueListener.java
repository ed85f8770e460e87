package com.ibm.ive.midp.ams.util;

/**
 * Interface for @see DispatchingQueue listeners
 */
public interface IDispatchingQueueListener {
    /**
     * Notify this listener that an item was added to the queue.
     * @param item object from the queue.
     */
    void dispatch(Object item);
}
