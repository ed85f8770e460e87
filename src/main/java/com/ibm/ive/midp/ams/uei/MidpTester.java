/*
 * Installs, runs and uninstalls MIDlet suites from one URL over and over on a background thread,
 * and only a bootstrap-loaded caller may create one. For each test it installs the suite, launches
 * it, and then blocks on fLauncherLock. It wakes when the launcher reports that this same suite
 * has exited, or when the timeout runs out. Then it uninstalls the suite and starts again. The
 * loop stops when no URL is given, when an install fails, or when an uninstall throws. The object
 * registers itself as a launcher listener only for the length of that loop.
 */
package com.ibm.ive.midp.ams.uei;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.ive.midp.widgets.MessageWindow;
import com.ibm.oti.vm.VM;

public class MidpTester implements IMidletSuiteLauncherListener {
	
	/**
	 * This is the longest wait for one test suite to exit: 10 * 60 * 1000 = 600000 ms, or ten
	 * minutes.
	 */
	private static final long AUTOTEST_TEST_TIMEOUT = 10 * 60 * 1000;
	
	/**
	 * fLaunchedMidlet is non-null only from just before launchTest launches a suite until that
	 * suite exits or launchTest stops waiting on fLauncherLock.
	 */
	private Object fLauncherLock = new Object();
	private MidletSuiteInfo fLaunchedMidlet;

	/**
	 * Constructor inaccessible except by bootstrap
	 * classloader
	 */
	public MidpTester() {
		// Creation is refused with a SecurityException unless the caller was loaded by the
		// bootstrap class loader.
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
	}
	
	/**
	 * Returns at once, and the test loop runs on a new thread named "MidpTester".
	 */
	public void runTests(final String url, final String vmArguments) {
		new Thread("MidpTester") {
			public void run() {
				launchTests(url, vmArguments);
			}
		}.start();
	}
	
	final void launchTests(String url, String vmArguments) {
		// The listener is added before the first launch so that midletSuiteExit sees the exit of
		// each test suite.
		MidletSuiteLauncher.getDefault().addListener(this);
		try { 
			// Each call to launchTest runs one full install, launch, wait and uninstall cycle, and
			// the loop ends when a call returns false.
			while (launchTest(url, vmArguments)) {
				// Do nothing
			}
		} catch (Exception e) {
			// Only the exception message is logged, and the listener is still removed below.
			Logger.getDefault().log(e.getMessage());
		}
		MidletSuiteLauncher.getDefault().removeListener(this);
	}
	
	private boolean launchTest(String url, String vmArguments) {
		MidletSuiteInfo info;
		Logger.getDefault().log(MidpMsg.getString("UEIHandler.performInstall.installing",url)); //$NON-NLS-1$
		// A null URL ends the loop at once, before any install is attempted.
		if (url == null) {
			Logger.getDefault().log("Please specify a URL to install from");
			return false;
		}
		// Passing false asks the UI for its non-manual install adviser, so no user choice is
		// needed for the install.
		IInstallAdviser midletInstallAdviser = AmsApplication.getDefault()
				   										   .getUI()
				   										   .getInstallAdviser(false, url);
		info = MidletSuiteInstaller.getDefault().installMidletSuite(url, midletInstallAdviser, true, null);
		if (info == null) {
			MessageWindow.show(
				"Emulator", //$NON-NLS-1$
				MidpMsg.getString("UEIHandler.error.error", //$NON-NLS-1$
						MidpMsg.getString("UEIHandler.installFailed.failed", url)), //$NON-NLS-1$
				0);
			Logger.getDefault().log(MidpMsg.getString("UEIHandler.installFailed.failed", url)); //$NON-NLS-1$
			return false;
		}
		// The suite is recorded before it is launched, so an exit reported while
		// launchMidletSuiteInternal is still running is matched and clears the field.
		synchronized (fLauncherLock) {
			fLaunchedMidlet = info;
		}
		MidletSuiteLauncher.getDefault().launchMidletSuiteInternal(info, null, vmArguments);
		synchronized (fLauncherLock) {
			try {
				// If the suite has already exited, midletSuiteExit has cleared the field, so the
				// wait is skipped and the thread does not block on a notify that has already
				// happened.
				if (fLaunchedMidlet != null) {
					fLauncherLock.wait(AUTOTEST_TEST_TIMEOUT);
				}
			} catch (java.lang.InterruptedException e) {
				e.printStackTrace();
			}
			// The field is cleared after a timeout as well, so a late exit of this suite is
			// ignored.
			fLaunchedMidlet = null;
		}
		try {
			// The suite is uninstalled whether it exited or timed out, and returning true starts
			// the next test.
			MidletSuiteInstaller.getDefault().uninstallMidletSuite(info);
			return true;
		} catch (AmsException e){
				e.printStackTrace();
				return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener#midletSuiteLaunching(java.lang.String, java.lang.String)
	 */
	public boolean midletSuiteLaunching(String suiteName, String storageName) {
		// Always allows the suite to launch.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener#midletSuiteShuttingDown(java.lang.String, java.lang.String)
	 */
	public void midletSuiteShuttingDown(String suiteName, String storageName) {		
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener#midletSuiteExit(java.lang.String, java.lang.String)
	 */
	public void midletSuiteExit(String suiteName, String storageName) {
		// Wakes launchTest only for the suite it has launched, marking it exited. Exits of other
		// suites, or exits while nothing is launched, are ignored.
		synchronized (fLauncherLock) {
			if (fLaunchedMidlet == null) { return;}
			if (!fLaunchedMidlet.matches(suiteName,storageName)) {
				return;
			}
			fLaunchedMidlet = null;
			// Wakes the launchTest thread that is waiting in fLauncherLock.wait.
			fLauncherLock.notify();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener#midletLaunching(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean midletLaunching(String suiteName, String storageName, String midletName) {		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener#midletLaunched(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void midletLaunched(String suiteName, String storageName, String midletName) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener#midletShuttingDown(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void midletShuttingDown(String suiteName, String storageName, String midletName) {
	}

	public void midletSuiteUnresponsive(String suiteName, String storageName) {
	}

	public void midletPaused(String suiteName, String storageName,
			String midletName) {
	}

	public void midletResumed(String suiteName, String storageName,
			String midletName) {
	}
}
