/*
 * Links a midlet execution context to the LCDUI display layer. It runs and stops the device event
 * loop, brings displays to the front and releases graphics, image and font resources. It also
 * turns display show, hide and close notifications into resume, pause and destroy requests.
 * setExecutionContext must be called first, because most other methods use the context or manager
 * it stores.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PlatformRequestManager;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.ui.AmsMidlet;
import com.ibm.ive.midp.widgets.IDisplayListener;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

class LcduiProxy implements IUIProxy, IDisplayListener {
	MidletSuiteExecutionContext fExecutionContext;
	MidletManager fMidletManager;
	
	public void setExecutionContext(MidletSuiteExecutionContext executionContext) {
		fExecutionContext = executionContext;
		fMidletManager = ((MidletEntity) fExecutionContext).getMidletManager();
		// Registering as display listener is what routes showNotify, hideNotify and closedNotify
		// to this object.
		fMidletManager.setDisplayListener(this);
	}
	
	public void initialize() {}
	public boolean show() {
		if(((MidletEntity) fExecutionContext).getCurrentDisplay() != null) {
			((MidletEntity) fExecutionContext).getCurrentDisplay().fPeer.bringToTop();
			return true;
		}
		return false;
	}
	public void runEventLoop() {
		((MidletEntity) fExecutionContext).startSerialRunnableThread();
		Device.runEventLoop();
	}
	public void showMidletList() {
		fExecutionContext.launch(new MidletSuite(fExecutionContext));
	}
	/**
	 * Blocks the caller on gDisplayableLock until Device.gRunning is seen true. Interrupts are
	 * swallowed and the flag is re-checked, so it returns only once the loop is running.
	 */
	public void ensureEventLoopIsRunning() {
		synchronized(Device.gDisplayableLock) {
			while(!Device.gRunning) {
				try {
					Device.gDisplayableLock.wait();
				} catch(InterruptedException e) {}
			}
		}
	}
	/**
	 * Each disposeAll has its own try, so a failure in one still lets the others run.
	 */
	public void dispose() {
		try {
			Graphics.disposeAll();
		} catch(Throwable t) {}
		try {
			Image.disposeAll();
		} catch(Throwable t) {}
		try {
			Font.disposeAll();
		} catch(Throwable t) {}
	}
	public void stopEventLoop() {		
		// The device loop is stopped only outside multi-midlet mode, but the runnable queue is
		// flushed in either case.
		Device.syncExec(new Runnable() {
			public void run() {
				if(!Device.isRunningInMultiMidletMode()) {
					Device.stopEventLoop();
				}
				((MidletEntity) fExecutionContext).flushRunnableQueue();
			}
		});
	}

	public void dispose(MIDlet midlet) {
		Display d = fMidletManager.getDisplay(midlet);
		if(d != null) {
			d.dispose();
		}
	}
	public void networkActivityStarted(String contention) {
		Device.networkActivityStarted(contention);
	}
	public void networkActivityComplete(String contention) {
		Device.networkActivityComplete(contention);
	}
	public boolean show(MIDlet midlet) {
		Display.getDisplay(midlet).fPeer.bringToTop();
		return false;
	}

	// IDisplayListener implementation
	public void showNotify(final Display display) {
		// only do the following if pause behavior is enabled
		if(fMidletManager.isPauseBehaviorEnabled()) { 
			// Work runs on a new thread, so the listener callback returns without waiting. Midlets
			// that are AmsMidlet instances are never resumed or paused here.
			new Thread() {
				public void run() {
					MIDlet midlet = fMidletManager.getMidlet(display);
					if(midlet != null && !(midlet instanceof AmsMidlet)) {
						fExecutionContext.resumeRequest(midlet);
					}
				}
			}.start();
		}
	}

	public void hideNotify(final Display display) {
		// only do the following if pause behavior is enabled
		if(fMidletManager.isPauseBehaviorEnabled()) {
			new Thread() {
				public void run() {
					MIDlet midlet = fMidletManager.getMidlet(display);
					if(midlet != null && !(midlet instanceof AmsMidlet)) {
						fExecutionContext.pauseApp(midlet);
					}
				}
			}.start();
		}
	}
	
	public void closedNotify(Display display) {
		// Displays with no midlet are ignored. Otherwise destruction is posted as a runnable
		// instead of being run on the notifying thread.
		final MIDlet midlet = fMidletManager.getMidlet(display);
		
		if(midlet == null) {
			return;
		}

		((MidletEntity) fExecutionContext).postRunnable(
			new Runnable() {
				public void run() {
					fExecutionContext.midletDestroyed(midlet);
				}
		});
	}

	public void notifyDestroyed(final MIDlet midlet) {
		((MidletEntity) fExecutionContext).postRunnable(
			new Runnable() {
				public void run() {
					fExecutionContext.notifyDestroyedImpl(midlet);
				}
		});
		
	}
	
	public int openPermissionDialog(String prompt, String[] texts, final int defaultChoice) {
		
		boolean foreground = false;
		MIDlet midlet = null;
		Display display = ((MidletEntity) fExecutionContext).getCurrentDisplay();

		if (display != null) {
			midlet = fMidletManager.getMidlet(display);
			if (midlet != null) {
				foreground = fExecutionContext.isMidletInForeground(midlet.getClass().getName());
			}
		}
		// Raises a platform request with the suite-name alert when there is no current display or
		// midlet, or the midlet is not in the foreground. A ConnectionNotFoundException is only
		// printed, and the dialog still opens.
		if (!foreground) {
			String suiteName = fMidletManager.getSuiteName();
			String text = MidpMsg.getString("PermissionUserAlert", suiteName);
			try {
				PlatformRequestManager.handleRequest(midlet, text);
			} catch(ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
		return PermissionDialog.open(prompt, texts, defaultChoice);
	}
}
