/*
 * Keeps one shared table of suite proxies, keyed by suite name and vendor, and routes launch,
 * activate, pause, resume, background and shutdown calls to them. Launch calls go through a
 * replaceable handler. The default handler creates a proxy when none exists, then launches it, or
 * activates it if its context already runs. Lifecycle reports from running suites count only when
 * the registered client's remote ID matches the reporter's; they are then passed to the listeners,
 * and some listeners can veto a launch. Suite shutdown drops the proxy and, on a separate thread,
 * waits for the execution context to end before sending the exit notice.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.ExecutionContextUtil;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.midlet.requests.ActivateMidletRequest;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.ive.midp.ams.util.ProgramLauncher;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MidletSuiteLauncher {
	/**
	 * The single instance, created lazily by getDefault; the constructor refuses to run once it is
	 * set.
	 */
	private static MidletSuiteLauncher gDefault;
	
	// Set this to false to disallow overriding the launch behaviour
	private static boolean gAllowLaunchBehaviorToBeOverriden = true;

	/**
	 * Listeners, replaced wholesale by removeListener; notifiers enumerate whichever Vector was
	 * current when they started.
	 */
	private Vector fListeners;
	/**
	 * Maps computeKey(name, vendor) to the MidletSuiteProxy for that suite; an entry is removed
	 * only by handleMidletSuiteShutdown.
	 */
	private Hashtable fProxies;
	/**
	 * Target of launchMidletSuite; starts as a handler that calls launchMidletSuiteInternal and
	 * can be swapped by setLaunchHandler.
	 */
	private ILaunchHandler fLaunchHandler;

	MidletSuiteLauncher() {
		if (gDefault != null)
			throw new IllegalStateException();
		fListeners = new Vector();
		fProxies = new Hashtable();
		fLaunchHandler = new ILaunchHandler() {
			public boolean launchMidletSuite(MidletSuiteInfo midletSuiteInfo, String midletClassName, String extraArgs) {
				return launchMidletSuiteInternal(midletSuiteInfo, midletClassName, extraArgs);
			}
		};
		// Only the value "false", in any case, clears the flag; a missing property or any other
		// value leaves it true.
		String allow = System.getProperty("AllowLaunchBehaviorToBeOveridden"); //$NON-NLS-1$
		if (allow != null) {
			if (allow.equalsIgnoreCase("false") == true) { //$NON-NLS-1$
				gAllowLaunchBehaviorToBeOverriden = false;
			}
		}
	}
	
	/**
	 * Synchronized: the AMS's services start on threads of their own and may ask for it at once.
	 */
	public static synchronized MidletSuiteLauncher getDefault() {
		if (gDefault == null)
			gDefault = new MidletSuiteLauncher();
		return gDefault;
	}

	public static boolean getAllowLaunchBehaviorToBeOverriden() {
		return gAllowLaunchBehaviorToBeOverriden;
	}

	public static void setAllowLaunchBehaviorToBeOverriden(boolean val) {
		gAllowLaunchBehaviorToBeOverriden = val;
	}

	public synchronized void addListener(IMidletSuiteLauncherListener listener) {
		fListeners.addElement(listener);
	}
	
	/**
	 * Removes from a copy, so that a notification going on (an unresponsive listener removes
	 * itself while it is notified) still reaches the listeners after it. Both are synchronized,
	 * so that a listener added meanwhile is not left in the old list.
	 */
	public synchronized void removeListener(IMidletSuiteLauncherListener listener) {
		Vector listeners = (Vector) fListeners.clone();
		listeners.removeElement(listener);
		fListeners = listeners;
	}
	
	/**
	 * Every public launch path goes through the current handler, so a handler set with
	 * setLaunchHandler also affects activateMidlet and activateMidletSuite.
	 */
	public boolean launchMidletSuite(MidletSuiteInfo midletSuiteInfo, String midletClassName, String extraArgs) {
		return fLaunchHandler.launchMidletSuite(midletSuiteInfo, midletClassName, extraArgs);
	}

	public void setLaunchHandler(ILaunchHandler launchHandler) {
		fLaunchHandler = launchHandler;
	}
	
	/**
	 * Returns true after starting a new launch, without waiting to see whether the context comes
	 * up; for a running suite it returns the result of the activate request.
	 */
	public boolean launchMidletSuiteInternal(MidletSuiteInfo midletSuiteInfo, String midletClassName, String extraArgs) {
		MidletSuiteProxy proxy = getProxy(midletSuiteInfo);
		if (proxy == null) {
			proxy = new MidletSuiteProxy(midletSuiteInfo);
			// Registering before the launch lets later lifecycle reports for this suite find the
			// same proxy.
			fProxies.put(computeKey(midletSuiteInfo), proxy);
		}
		if (proxy.isRunning() == false) {
			proxy.launch(midletClassName, extraArgs);
			return true;
		} else {
			return proxy.activate(midletClassName);
		}
	} 

	public void launchApplication(String jadFile, String jarFile, String midletClassName, String extraArgs) {
		LaunchConfiguration config = new LaunchConfiguration();
	    // extraArgs must not be null, since the StringBuffer constructor throws
	    // NullPointerException for a null String.
	    StringBuffer buffer = new StringBuffer(extraArgs);
	    String arguments = config.getMidpArguments(jadFile, jarFile, midletClassName, null, buffer);
	    ProgramLauncher.launchProgram(config.getProgramName(), arguments, null, false, false);
	}

	/**
	 * Lifecycle reports are trusted only from the client registered for this suite whose remote ID
	 * equals the reporting ID; otherwise this returns false and listeners are not asked.
	 */
	public boolean handleMidletLaunching(String suiteName, String vendor, String midletClassName, int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		if (client != null && client.getRemoteID() == remoteClientID) {
			return notifyListenersOfMidletLaunching(suiteName, vendor, midletClassName);
		}
		return false;
	}

	public void handleMidletLaunched(String suiteName, String vendor, String midletClassName, int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		if (client != null && client.getRemoteID() == remoteClientID) {
			notifyListenersOfMidletLaunched(suiteName, vendor, midletClassName);
		} else {
			return;
		}
	}

	public void handleMidletPaused(String suiteName, String vendor, String midletClassName, int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		if (client != null && client.getRemoteID() == remoteClientID) {
			notifyListenersOfMidletPaused(suiteName, vendor, midletClassName);
		} else {
			return;
		}
	}
	
	public void handleMidletResumed(String suiteName, String vendor, String midletClassName, int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		if (client != null && client.getRemoteID() == remoteClientID) {
			notifyListenersOfMidletResumed(suiteName, vendor, midletClassName);
		} else {
			return;
		}
	}

	public boolean handleMidletSuiteLaunch(String suiteName, String vendor, int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		// A registered client with a different remote ID means another context already runs this
		// suite.
		if (client != null && client.getRemoteID() != remoteClientID) {		
			// a duplicate launch of this suite is being requested
			// tell the other suite to activate itself instead
			// return false from trying to launch the suite
			activateMidletSuite(suiteName, vendor, client);

			return false;
		}

		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy == null) {
			// A proxy created here has no JAD or JAR path and no suite info, so
			// getMidletClassNames returns an empty array for it.
			proxy = new MidletSuiteProxy(suiteName, vendor, null, null);
			fProxies.put(computeKey(suiteName, vendor), proxy);
		}
		// The context ID is recorded before the listeners are asked, so it stays set even if a
		// listener vetoes the launch.
		proxy.setContextID(remoteClientID);
		return notifyListenersOfMidletSuiteLaunch(suiteName, vendor);
	}

	public void handleMidletShutdown(String suiteName, String vendor, String midletClassName, int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		if (client != null && client.getRemoteID() == remoteClientID) {
			notifyListenersOfMidletShutdown(suiteName, vendor, midletClassName);
		} else {
			return;
		}
	}

	/**
	 * The parameters are final because the waiting thread below reads them after this method
	 * returns.
	 */
	public void handleMidletSuiteShutdown(final String suiteName, final String vendor, final int remoteClientID) {
		IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor, remoteClientID);
		if (client == null || client.getRemoteID() != remoteClientID) {
			return;
		}
		notifyListenersOfMidletSuiteShuttingDown(suiteName, vendor);
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy != null) {
			// Setting -1 makes isRunning report false at once, before the context has actually
			// exited.
			proxy.setContextID(-1);
			fProxies.remove(computeKey(suiteName, vendor));
		}
		// spawn a thread to wait for the execution context to exit
		new Thread("MidletSuiteLauncherShutdownThread") { //$NON-NLS-1$
			public void run() {
				ExecutionContextUtil.waitForContextShutdown(remoteClientID);
				MidletSuiteLauncher.this.handleMidletSuiteExit(suiteName, vendor);				
			}
		}.start();
	}

	public void handleMidletSuiteExit(String suiteName, String vendor) {
		notifyListenersOfMidletSuiteExit(suiteName, vendor);
	}

	/**
	 * The first listener that returns false stops the loop, and later listeners are not asked. A
	 * listener that throws is logged and counts as agreeing. With no listeners the launch is
	 * allowed.
	 */
	private boolean notifyListenersOfMidletLaunching(String suiteName, String vendor, String midletClassName) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				if (!listener.midletLaunching(suiteName, vendor, midletClassName)) {
					return false;
				}
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}	
		return true;
	}

	private void notifyListenersOfMidletLaunched(String suiteName, String vendor, String midletClassName) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletLaunched(suiteName, vendor, midletClassName);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	private void notifyListenersOfMidletPaused(String suiteName, String vendor, String midletClassName) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletPaused(suiteName, vendor, midletClassName);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	private void notifyListenersOfMidletResumed(String suiteName, String vendor, String midletClassName) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletResumed(suiteName, vendor, midletClassName);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	private void notifyListenersOfMidletShutdown(String suiteName, String vendor, String midletClassName) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletShuttingDown(suiteName, vendor, midletClassName);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	/**
	 * Same veto rule as notifyListenersOfMidletLaunching: one false answer ends the loop and
	 * refuses the suite launch.
	 */
	private boolean notifyListenersOfMidletSuiteLaunch(String suiteName, String vendor) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				if (listener.midletSuiteLaunching(suiteName, vendor) == false) {
					return false;
				}
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
		return true;
	}

	private void notifyListenersOfMidletSuiteShuttingDown(String suiteName, String vendor) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletSuiteShuttingDown(suiteName, vendor);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	private void notifyListenersOfMidletSuiteExit(String suiteName, String vendor) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletSuiteExit(suiteName, vendor);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	private void notifyListenersOfUnresponsiveMidletSuite(String suiteName, String vendor) {
		Enumeration e = fListeners.elements();
		while (e.hasMoreElements()) {
			IMidletSuiteLauncherListener listener = (IMidletSuiteLauncherListener)e.nextElement();
			try {
				listener.midletSuiteUnresponsive(suiteName, vendor);
			} catch (Exception ex) {
				Logger.getDefault().log(getClass(), "Exception in launch listener: "); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}		
	}

	public void handleUnresponsiveMidlet(String suiteName, String vendor, IRequestDispatcher dispatcher) {
		notifyListenersOfUnresponsiveMidletSuite(suiteName, vendor);	
	}

	public void activateMidlet(MidletSuiteInfo midletSuiteInfo, String midletClassName) {
		// isMidletRunning is true only when a proxy exists, so getProxy cannot return null here.
		if (isMidletRunning(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor(), midletClassName)) {
			getProxy(midletSuiteInfo).activate(midletClassName);
		} else {
			// A suite that runs but does not report this MIDlet as running is sent through the
			// launch handler, which then activates it with this class name.
			launchMidletSuite(midletSuiteInfo, midletClassName, null);
		}		
	}
	
	public void activateMidletSuite(MidletSuiteInfo midletSuiteInfo) {
		if (isMidletSuiteRunning(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor())) {
			getProxy(midletSuiteInfo).activate(null);
		} else {
			launchMidletSuite(midletSuiteInfo, null, null);
		}	
	}

	/**
	 * Sends an activate request with a null class name to the given client, passing a limit of 3 *
	 * 1000 to sendSyncRequest instead of waiting without one.
	 */
	private void activateMidletSuite(String suiteName, String vendor, IRequestDispatcher dispatcher) {
		ActivateMidletRequest request = new ActivateMidletRequest(null);
		dispatcher.sendSyncRequest(request, 3 * 1000);
	}

	public void activateUninstalledMidletSuite(String jadFile, String jarFile) {
		try {
			// Suite name and vendor come from the MIDlet-Name and MIDlet-Vendor properties of the
			// JAD and JAR, so the key matches the one used once the suite is installed.
			Hashtable properties = PropertiesParser.parse(jadFile, jarFile);
			String suiteName = (String)properties.get("MIDlet-Name"); //$NON-NLS-1$
			String vendor = (String)properties.get("MIDlet-Vendor"); //$NON-NLS-1$
			IRequestDispatcher client = ClientRegistry.getDefault().getClient(suiteName, vendor);
			if (client != null) {
				activateMidletSuite(suiteName, vendor, client);			
			} else {
				MidletSuiteProxy proxy = new MidletSuiteProxy(suiteName, vendor, jadFile, jarFile);
				// Any proxy already stored under the same key is replaced by this one, which
				// carries the file paths.
				fProxies.put(computeKey(suiteName, vendor), proxy);
				proxy.launch(null, null);
			}
		} catch (AmsException e) {
			e.printStackTrace();
		}
	}

	public boolean isMidletSuiteRunning(String suiteName, String vendor) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy != null && proxy.isRunning()) {
			return true;
		}
		return false;
	}

	public boolean isMidletRunning(String suiteName, String vendor, String midletClassName) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy != null && proxy.isRunning() && proxy.isMidletRunning(midletClassName)) {
			return true;
		}
		return false;
	}

	private String computeKey(MidletSuiteInfo midletSuiteInfo) {
		return computeKey(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor());
	}

	private String computeKey(String suiteName, String vendor) {
		// For example, suite "Game" and vendor "Acme" give the key "Game_Acme".
		return suiteName + '_' + vendor;
	}

	MidletSuiteProxy getProxy(MidletSuiteInfo midletSuiteInfo) {
		return getProxy(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor());
	}
	
	MidletSuiteProxy getProxy(String suiteName, String vendor) {
		return (MidletSuiteProxy)fProxies.get(computeKey(suiteName, vendor));
	}
	
	public void shutdownMidletSuite(MidletSuiteInfo midletSuiteInfo) {
		shutdownMidletSuite(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor());
	}

	/**
	 * Unknown suites are ignored. proxy.shutdown blocks until the context stops and then removes
	 * the proxy through handleMidletSuiteShutdown.
	 */
	public void shutdownMidletSuite(String suiteName, String vendor) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy == null) {
			return;
		}
	
		proxy.shutdown();
	}
	
	public void shutdownMidlet(String suiteName, String vendor, String midletClassName) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy == null) {
			return;
		}

		proxy.shutdown(midletClassName);
	}

	public void shutdown() {
    Enumeration e = fProxies.elements();
    while (e.hasMoreElements()) {
      ((MidletSuiteProxy)e.nextElement()).shutdown();
    }	  
	}
	
	/**
	 * Counts proxies, one per suite, whose execution context is running, not individual MIDlets;
	 * two MIDlets in one running suite add 1.
	 */
	public int getRunningMidletsCount() {
    Enumeration e = fProxies.elements();
    int runningMidletsCount = 0;
    while (e.hasMoreElements()) {
      if (((MidletSuiteProxy)e.nextElement()).isRunning()) {
      	++runningMidletsCount;
      }
    }	
    return runningMidletsCount;
	}
	
	public void pauseMidlet(String suiteName, String vendor, String midletClassName) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy == null) {
			return;
		}

		proxy.pause(midletClassName);
	}

	public void resumeMidlet(String suiteName, String vendor, String midletClassName) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy == null) {
			return;
		}

		proxy.resume(midletClassName);
	}

	public void sendMidletToBackground(String suiteName, String vendor, String midletClassName) {
		MidletSuiteProxy proxy = getProxy(suiteName, vendor);
		if (proxy == null) {
			return;
		}

		proxy.toBackground(midletClassName);
	}
	
	/**
	 * Each isMidletRunning call is a synchronous state request, so this sends one request per
	 * listed MIDlet of every proxy. Proxies without suite info list no MIDlets and are skipped.
	 */
	public void sendActiveMidletToBackground() {
    Enumeration e = fProxies.elements();
    String[] midletClassNames;
    MidletSuiteProxy proxy;
    while (e.hasMoreElements()) {
      proxy = (MidletSuiteProxy)e.nextElement();
      midletClassNames = proxy.getMidletClassNames(); 
      for ( int i = 0; i < midletClassNames.length; ++i) {
      	if (proxy.isMidletRunning(midletClassNames[i])) {
      		proxy.toBackground(midletClassNames[i]);
      	}
      }
    }	
	}
}
