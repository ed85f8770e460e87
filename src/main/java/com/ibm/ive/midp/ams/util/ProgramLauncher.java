package com.ibm.ive.midp.ams.util;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.vm.VM;

/**
 * This is a utility class that is used launch a program in the AMS
 * environment. The caller passes a program name and program arguments,
 * which are handed on to the native launcher.
 */
public class ProgramLauncher {

	/**
	 * Launch a program. For full help on this method see the other form
	 * launchProgram().
	 * 
	 * @param programName
	 * @param programArguments
	 * @param presentSuiteInfo
	 * @exception java.lang.SecurityException
	 *              if the caller was not loaded by the bootstrap loader.
	 * @return the error code returned by the launched program.
	 */
	public static int launchProgram (String programName,
					String programArguments, final MidletSuiteInfo presentSuiteInfo, boolean ensure) {
		// The caller is vetted here. In the delegated call the caller is this class itself, so
		// that check would not see the original caller.
		if (!VM.callerIsBootstrap())
			throw new SecurityException ();
		// This form always passes reset as true.
		return launchProgram(programName, programArguments, presentSuiteInfo, true, ensure);
	}
		
	/**
	 * Launch a program in the same context as the existing AMS.
	 * 
	 * @param programName
	 * @param programArguments
	 * @param presentSuiteInfo
	 *            suite info; for MIDP 1.0 suites its storage name is passed
	 *            to the native launcher.
	 * @exception java.lang.SecurityException
	 *                if the caller was not loaded by the bootstrap loader.
	 * @return the error code returned by the launched program.
	 */
	public static int launchProgram (String programName,
					String programArguments, final MidletSuiteInfo presentSuiteInfo,
					boolean reset, boolean ensure) {
		if (!VM.callerIsBootstrap())
			throw new SecurityException ();
		String storageName = null;
		// Only MIDP 1.0 suites hand a storage name to the native launcher; others pass null.
		if(presentSuiteInfo != null && presentSuiteInfo.isMidp10()) {
			// pass the storage info to the native code
			storageName = presentSuiteInfo.getStorageName(); 
		}
		int rc = NativeLaunch (programName, programArguments, storageName, reset, ensure ? 1 : 0);
		// Closed only when a storage name was passed, and only after the launch has returned.
		if(storageName != null) {
			Device.closeMidletIdentifier();
		}
		// Runs after every launch, whatever the return code.
		MidletLoader.refresh();
	
		return rc;
	}

	/**
	 * Static synchronized, so launches from any thread run one at a time. reset arrives as
	 * "indirectly", and ensure arrives as 1 or 0.
	 */
	private synchronized static native int NativeLaunch (String programName,
					String programArguments, String storageName, boolean indirectly, int ensure);
}
