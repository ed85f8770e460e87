/*
 * FIFO queue shared between threads, with a blocking, a timed and a non-blocking take. All methods
 * lock the queue object itself; after close, posts are dropped and every take returns null, even
 * with items left.
 */
package com.ibm.ive.midp;

public class BlockingQueue {
    
    private FastVector fVector = new FastVector();
    private boolean fIsClosed = false;
    
    public void postObject(Object o) {
        synchronized (this) {
            if (fIsClosed) return;
            fVector.addElement(o);
            this.notifyAll();
        }
    }
    
    public Object getNextObject() {
        synchronized (this) {
            if (fIsClosed) return null;
            if (fVector.size() == 0) {
            	try {
                // Waits once rather than in a loop, so a spurious wakeup, an interrupt or another
                // consumer taking the item makes this return null.
                wait();
            	} catch (InterruptedException e) {}
            }
            if (fIsClosed) return null;
            if (fVector.size() == 0) return null;
            Object rc = fVector.elementAt(0);
            fVector.removeElementAt(0);
            return rc;
        }	
    }

	public Object getNextObjectTimeout(int wait) {
		synchronized (this) {
			if (fIsClosed) return null;
			if (fVector.size() == 0) {
				try {
					// A wait of 0 blocks indefinitely, as in getNextObject; a negative value makes
					// wait throw IllegalArgumentException.
					this.wait(wait);
				} catch (InterruptedException e) {}
			}
			if (fIsClosed) return null;
			if (fVector.size() == 0) return null;
			Object rc = fVector.elementAt(0);
			fVector.removeElementAt(0);
			return rc;
		}	
	}

	public Object getNextObjectNoWait() {
		synchronized (this) {
			if (fIsClosed) return null;
			if (fVector.size() == 0) return null;
			Object rc = fVector.elementAt(0);
			fVector.removeElementAt(0);
			return rc;
		}	
	}    
    
    public boolean isClosed() {
        synchronized (this) {
            return fIsClosed;
        }
    }
    
    public void close() {
        synchronized (this) {
            fIsClosed = true;
            this.notifyAll();
        }
    }
}
