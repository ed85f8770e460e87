/*
 * Stands for one MIDlet suite: it holds the suite's name, vendor, JAD and JAR paths and the ID of
 * the execution context it runs in. It either launches the suite as a separate program or, in
 * multi-MIDlet mode, starts a new execution context on its own thread through a native call.
 * Control requests reach the running suite through the client that ClientRegistry holds for the
 * same name and vendor, and a result of 0 counts as success. MidletSuiteLauncher sets the context
 * ID when the suite reports its launch; -1 means no known context.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.ams.core.ExecutionContextUtil;
import com.ibm.ive.midp.ams.core.IRequest;
import com.ibm.ive.midp.ams.core.IRequestDispatcher;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.midlet.requests.ActivateMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.GetMidletStateRequest;
import com.ibm.ive.midp.ams.midlet.requests.PauseMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.ResumeMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.ShutdownMidletRequest;
import com.ibm.ive.midp.ams.midlet.requests.ToBackgroundRequest;
import com.ibm.ive.midp.ams.util.LaunchConfiguration;
import com.ibm.ive.midp.ams.util.ProgramLauncher;

class MidletSuiteProxy {
	String fSuiteName;
	String fVendor;
	String fJadFile;
	String fJarFile;
	/**
	 * -1 until handleMidletSuiteLaunch records the suite's remote client ID; reset to -1 on
	 * shutdown.
	 */
	private int fContextID;
	private MidletSuiteInfo fMidletSuiteInfo;
	
	MidletSuiteProxy(MidletSuiteInfo midletSuiteInfo) {
		this(midletSuiteInfo.getSuiteName(), midletSuiteInfo.getVendor(), midletSuiteInfo.getJadFile(), midletSuiteInfo.getJarFile());
		fMidletSuiteInfo = midletSuiteInfo;
	}
	
	MidletSuiteProxy(String name, String vendor, String jadFile, String jarFile) {
		fSuiteName = name;
		fVendor = vendor;
		fJadFile = jadFile;
		fJarFile = jarFile;
		fContextID = -1;
	}
	
	/**
	 * When the ID is -1 it returns false without asking ExecutionContextUtil.
	 */
	public boolean isRunning() {
		if (fContextID == -1) {
			return false;
		}
		return ExecutionContextUtil.isContextRunning(fContextID);
	}
			
	public void launch(final String midletClassName, final String extraArgs) {
	    if (!Device.isRunningInMultiMidletMode()) {
	    	LaunchConfiguration config = new LaunchConfiguration();
		    StringBuffer buffer = new StringBuffer();
		    // extraArgs goes first, after a space, and "-midlet:<class>" is added after the
		    // JAD/JAR arguments. For example, "-x" and "Foo" give " -x", the file arguments, then
		    // " -midlet:Foo".
		    if (extraArgs != null && extraArgs.length() > 0) {
		    	buffer.append(' ').append(extraArgs);
		    }
		    config.addProgramArguments(fJadFile, fJarFile, buffer);
			if (midletClassName != null) {
				buffer.append(' ').append("-midlet:").append(midletClassName); //$NON-NLS-1$
			}
			ProgramLauncher.launchProgram(config.getProgramName(), buffer.toString(), null, false, false);
	    } else {
			new Thread("MidletSuiteProxy: " + fSuiteName) { //$NON-NLS-1$
				public void run() {
					try {
						// The context name uses the same suite_vendor form as
						// MidletSuiteLauncher's keys. extraArgs is not passed on this path.
						initMidletSuiteExecutionContext(fJadFile, fJarFile, midletClassName, null, fSuiteName + "_" + fVendor, true); //$NON-NLS-1$
					} catch (Throwable t) {
						Logger.log("Midlet launch failed - " + t.getMessage()); //$NON-NLS-1$
						t.printStackTrace();
					}
				}			
			}.start();
	    }
	}
	
	public IRequestDispatcher getRequestDispatcher() {
		return ClientRegistry.getDefault().getClient(fSuiteName, fVendor);
	}
	
	/**
	 * Blocks in a yielding loop until isRunning turns false, then reports the shutdown while
	 * fContextID still holds the ID, and only then clears it.
	 */
	public void shutdown() {
		IRequestDispatcher dispatcher = getRequestDispatcher();
		if (dispatcher != null) {
			ShutdownMidletRequest request = new ShutdownMidletRequest(null);
			dispatcher.sendSyncRequest(request);
			
			// block until shutdown occurs
			while(isRunning()) {
				// give up our time slice while waiting
				Thread.yield();
			}
		}
		
		MidletSuiteLauncher.getDefault().handleMidletSuiteShutdown(fSuiteName, fVendor, fContextID);

		fContextID = -1;
	}
	
	public void shutdown(String midletClassName) {
		IRequestDispatcher dispatcher = getRequestDispatcher();
		if (dispatcher != null) {
			ShutdownMidletRequest request = new ShutdownMidletRequest(midletClassName);
			dispatcher.sendSyncRequest(request);
		}
	}
	
	public void setContextID(int id) {
		fContextID = id;
	}
	
	public boolean isMidletRunning(String midletClassName) {
		GetMidletStateRequest midletState = new GetMidletStateRequest(midletClassName);
		IRequestDispatcher dispatcher = getRequestDispatcher();
		if (dispatcher == null) {
			return false;
		}
		dispatcher.sendSyncRequest(midletState);
		// States 0 and 1 count as running; any other state, or no registered client, gives false.
		if ((midletState.getState() == 0) 
				|| (midletState.getState() == 1)) {
			return true;
		}
		return false;
	}

	/**
	 * Expects a registered client for this suite; unlike shutdown and isMidletRunning, it does not
	 * check the dispatcher for null. This also holds for toBackground, pause and resume.
	 */
	public boolean activate(String midletClassName) {
		IRequest request = new ActivateMidletRequest(midletClassName);
		getRequestDispatcher().sendSyncRequest(request);
		if (request.getResult() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean toBackground(String midletClassName) {
		IRequest request = new ToBackgroundRequest(midletClassName);
		getRequestDispatcher().sendSyncRequest(request);
		if (request.getResult() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean pause(String midletClassName) {
		IRequest request = new PauseMidletRequest(midletClassName);
		getRequestDispatcher().sendSyncRequest(request);
		if (request.getResult() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean resume(String midletClassName) {
		IRequest request = new ResumeMidletRequest(midletClassName);
		getRequestDispatcher().sendSyncRequest(request);
		if (request.getResult() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public String[] getMidletClassNames() {
		if (fMidletSuiteInfo == null) {
			return new String[0];
		}
		return fMidletSuiteInfo.getMIDletClassNames();
	}

	
	
	static native void initMidletSuiteExecutionContext(String jadFile, String jarFile, String midletClassName, String extraArgs, String name, boolean amsMode);
}
