/*
 * Base for blocking dialogs: open shows the subclass's screen, makes the calling thread wait on a
 * fresh lock until unlock or cancel runs, then restores the previous screen. It returns CANCELED
 * after a cancel, or fReturnValue otherwise.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.DisplayAccess;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Used to create a modal prompt
 */
abstract class ModalPrompt {
	Object fLock;
	boolean fCanceled;
	int fReturnValue;

	public static final int CANCELED = -1;
	
	/**
	 *  Releases any threads that are waiting on a result.
	 */
	protected void unlock() {
		Object lock = fLock;
		if (lock == null) {
			return;
		}
		synchronized (lock) {
			lock.notifyAll();
			fLock = null;
		}	
	}

	protected abstract Displayable getDisplayable();

	protected void showDialog(Display display) {
		fLock = new Object();

		Displayable oldDisplayable = display.getCurrent();
		DisplayAccess.callSetCurrentImpl(display, getDisplayable());	

		Object lock = fLock;
		if (lock != null) {
			synchronized (lock) {
				try {
					// Checking fLock again under the lock catches an unlock that ran after the
					// screen was shown but before the wait, so that release is not missed.
					if (fLock != null) {
						lock.wait();
					}
				} catch (InterruptedException e) {}
			}
		}

		DisplayAccess.callSetCurrentImpl(display, oldDisplayable);
	}

	protected void cancel() {
		fCanceled = true;
		unlock();
	}

	public int open(Display display) {
		showDialog(display);

		if (fCanceled) {
			return CANCELED;
		} else {
			return fReturnValue;
		}
	}
}
