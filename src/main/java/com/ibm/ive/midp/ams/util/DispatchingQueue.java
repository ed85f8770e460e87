/*
 * Runs a blocking dispatch loop on the caller's thread: run takes queued objects in FIFO order and
 * passes each to the listener, add wakes it, and stop ends it. Elements still queued at stop are
 * not dispatched. An exception from dispatch is printed and the loop continues.
 */
package com.ibm.ive.midp.ams.util;

import java.util.Vector;

public class DispatchingQueue {

	Vector					fQueue = new Vector();
	IDispatchingQueueListener	fListener;
	boolean					fRunning;
	
	public DispatchingQueue(IDispatchingQueueListener listener) {
		fListener = listener;
	}
	
	public void run() {
		if (fRunning) return;
		
		fRunning = true;
		while (fRunning) {
			Object next = getNext();
			if (next != null) {
				try {
					fListener.dispatch(next);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stop() {
		fRunning = false;
		synchronized(fQueue) {
			fQueue.notify();
		}
	}
	
	public void add(Object obj) {
		synchronized(fQueue) {
			fQueue.addElement(obj);
			fQueue.notify();
		}
	}
	
	Object getNext() {
		synchronized(fQueue) {
			while (fQueue.isEmpty()) {
				// Returns null only when the queue is empty and stopped, which lets run exit.
				if (!fRunning) return null;
				try {
					fQueue.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Object next = fQueue.elementAt(0);
			fQueue.removeElementAt(0);
			return next;
		}
	}
	
	public void remove(Object obj) {
		fQueue.removeElement(obj);
	}
}
