package com.ibm.ive.midp.ams.util;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * This class computes the launch configurations (executables and command
 * line arguments) used by the AMS.
 */
public class LaunchConfiguration {
	public static final String ARG_JAR_PREFIX = "-jar:";
	public static final String ARG_MIDLET_PREFIX = "-midlet:";
	public static final String ARG_DOMAIN = "-domain:";
	
	private static final String ARG_BOOTPATH_PREFIX = "-Xbootclasspath/p:";
	private static final String ARG_JXE_PREFIX = "-jxe:";
	private static final String ARG_CLASSPATH_PREFIX = "-classpath ";
	private static final String ARG_LIBRARIES = "-jcl:midp20";
	private static final String ARG_STARTUP_CLASS = "javax.microedition.lcdui.MidletSuiteExecutionContext";

	private static final String PROPERTY_VM_EXECUTABLE  = "com.ibm.midp.vm.executable";
	/**
	 * Fixed when the class initializes. getShortcut uses this rather than getIveHome.
	 */
	public static final String EMULATOR_PATH = System.getProperty ("java.home") + FileAccess.FILE_SEPARATOR + "bin";
	
	private String fIveHome;
	private String fBootclassPath;
	private String fJXEPath;
	
	/**
	 * Only bootstrap-loaded callers may build launch configurations.
	 */
	public LaunchConfiguration (){
		// Only callers loaded by the bootstrap loader may create this class
		if ( !VM.callerIsBootstrap ())
			throw new SecurityException ();
	}
	
	/**
	 * Return the location of the AMS jad
	 * 
	 * @return the location of  the AMS jad
	 */
	static public String getAmsJadFileLocation (){
		String location = System.getProperty ("java.home"); //$NON-NLS-1$
		location += FileAccess.FILE_SEPARATOR + "lib" + FileAccess.FILE_SEPARATOR + "jclMidp20"	//$NON-NLS-1$	$NON-NLS-2$
							+ FileAccess.FILE_SEPARATOR + "AMS.jad";	//$NON-NLS-1$
		return location;		
	}

	public String getIveHome (){
		if (fIveHome == null) {
			fIveHome = System.getProperty ("java.home"); //$NON-NLS-1$
		}
		return fIveHome;
	}

	/**
	 * The native location is asked for on every call and wins when it is non-empty. Only the
	 * fallback under java.home is probed and cached, so a missing file is probed once and then
	 * stays "" for this instance.
	 */
	private String getJXEPath () {
		String jxePath = NativeGetJxeLocation ();
		if (jxePath == null || jxePath.length () == 0) {
			if (fJXEPath == null) {
				fJXEPath = getIveHome ();
				fJXEPath += FileAccess.FILE_SEPARATOR + "lib"  //$NON-NLS-1$
					+ FileAccess.FILE_SEPARATOR + "jclMidp20"  //$NON-NLS-1$
					+ FileAccess.FILE_SEPARATOR + "jclMidp20.jxe"; //$NON-NLS-1$
				// Check if the jxe exists
				try {
					// This opens and closes the file only to test that it exists. Any failure
					// leaves the cached path as "", and addJxeArg then omits the -jxe argument.
					new FileInputStream (fJXEPath).close ();
				} catch (ConnectionNotFoundException e) {
					fJXEPath = ""; //$NON-NLS-1$
				} catch (IOException e) {
					fJXEPath = ""; //$NON-NLS-1$
				} 
			}
			jxePath = fJXEPath;
		}
		return jxePath;
	}
	
	public String getBootclassPath() {
		
		// Computed once per instance. Later changes to java.home or to the files on disk are not
		// seen.
		if (fBootclassPath == null) {
			fBootclassPath = getIveHome();
			fBootclassPath += FileAccess.FILE_SEPARATOR + "lib"    //$NON-NLS-1$
							   + FileAccess.FILE_SEPARATOR + "charconv.zip"; //$NON-NLS-1$
			// Check if the charconv jar exists
			try { 
				InputStream is = new FileInputStream(fBootclassPath);
				// A failed close is ignored. Only ConnectionNotFoundException drops charconv.zip
				// from the path.
				try {is.close();} catch (IOException e) {}
			} catch(ConnectionNotFoundException e) {
				fBootclassPath = ""; //$NON-NLS-1$
			}
			// The result is the charconv part, then PATH_SEPARATOR, then the jxe part. When both
			// are missing, it is just the separator; when charconv is missing, the separator comes
			// first.
			fBootclassPath += FileAccess.PATH_SEPARATOR + getJXEPath ();
		}
		return fBootclassPath;
	}

	/**
	 * The system property, when set, overrides the default j9midp20.exe under java.home/bin.
	 */
	public String getProgramName() {
		String programName = System.getProperty(PROPERTY_VM_EXECUTABLE);
		return programName != null ? programName : getIveHome () + FileAccess.FILE_SEPARATOR
							   				  + "bin" + FileAccess.FILE_SEPARATOR + "j9midp20.exe"; //$NON-NLS-1$
	}

	public String getEmulatorPath() {
		return getIveHome () + FileAccess.FILE_SEPARATOR
							   				  + "bin" + FileAccess.FILE_SEPARATOR + "emulator.exe"; //$NON-NLS-1$
	}

	/**
	 * Prepends "-jcl:midp20 " to whatever the buffer already holds and ensures a trailing space.
	 * For example, "x" becomes "-jcl:midp20 x ". The inserts make the buffer non-empty, so charAt
	 * cannot fail even for an empty buffer.
	 */
	public void addDefaultArgs (StringBuffer args) {
		args.insert(0, ' ');
		args.insert(0, ARG_LIBRARIES);
		if (args.charAt(args.length() - 1) != ' ')
			args.append (' ');
	}

	void addJxeArg (StringBuffer args) {
		String jxePath = getJXEPath ();
		if (jxePath != null && jxePath.length () != 0)  {
			args.append (ArgUtil.quoteIfNeeded (ARG_JXE_PREFIX + jxePath));
			args.append (' ');
		}
	}

	/**
	 * A null path adds nothing. The prefix already ends in a space, so the path is a separate
	 * token.
	 */
	void addClasspath (StringBuffer args, String pathSpec){
		if (pathSpec == null)
			return;
		args.append (ARG_CLASSPATH_PREFIX);
		args.append (ArgUtil.quoteIfNeeded (pathSpec));
		args.append (' ');
	}
	
	void addBootclassPath(StringBuffer args) {
		args.append (ArgUtil.quoteIfNeeded (ARG_BOOTPATH_PREFIX + getBootclassPath ()));
		args.append (' ');
	}

	void addStartupClass(StringBuffer args) {
		args.append (ARG_STARTUP_CLASS);
		args.append (' ');
	}

	/** 
	 * Appends the arguments needed to run the suite on the given class path
	 * to the given buffer.
	 */
	public void addProgramArguments(String suiteArgs, String classPath, StringBuffer programArguments) {
		// Order matters. The default args must come first, because addDefaultArgs inserts at the
		// front. The startup class precedes its own arguments, and the -jar argument is last with
		// no trailing space.
		addDefaultArgs (programArguments);
		addBootclassPath (programArguments);
		addClasspath (programArguments, classPath);
		addStartupClass (programArguments);
	
		if (suiteArgs != null) {
			programArguments.append(ArgUtil.quoteIfNeeded(suiteArgs));
			programArguments.append(' ');
		}
		programArguments.append (ArgUtil.quoteIfNeeded (ARG_JAR_PREFIX + classPath));
	}
	
	/**
	 * Unlike the MIDP forms, this adds no startup class. z_args is appended unquoted, and progName
	 * is the last token with no trailing space.
	 */
	public String getCldcArguments(String jadLocation, String progName, String z_args) {
		StringBuffer args = new StringBuffer ();

		addDefaultArgs (args);
		addBootclassPath (args);
		if (z_args != null && z_args.length () > 0) {
			args.append (z_args);
			args.append (' ');
		}
		if (jadLocation != null)
			addClasspath (args, jadLocation);
		args.append (progName);
		return args.toString ();
	}

/**
 * Writes into the caller's buffer and also returns its contents. progArgs is appended unquoted.
 * Domain and midlet arguments are added only when non-empty, and the midlet argument is last with
 * no trailing space.
 */
public String getMidpArguments(String jadLocation, String progName, String progArgs, String domain, StringBuffer programArguments) {
		addDefaultArgs (programArguments);
		addBootclassPath (programArguments);
		addClasspath (programArguments, jadLocation);
		addStartupClass (programArguments);
	
		programArguments.append (progArgs);
		programArguments.append(' ');
	
		if (domain != null && domain.length () > 0) {
			programArguments.append(ARG_DOMAIN);
			programArguments.append (domain);
			programArguments.append(' ');
		}
		
		if (progName != null && progName.length () > 0) {
			programArguments.append(ARG_MIDLET_PREFIX);
			programArguments.append (progName);
		}
		
		return programArguments.toString ();
	}

	/**
	 * Return the location of the jxe for jclMidp20.  Only use by the AMS and the
	 * Installer, not suitable for general use since it will only return the location 
	 * of the currently installed jxe for jclMidp20.
	 * 
	 */

	public static String getJxeLocation () {
		// This method can only be called by the bootstrap classloader
		if ( !VM.callerIsBootstrap ())
			throw new SecurityException ();

		// Unlike getJXEPath, there is no fallback to a path under java.home.
		return NativeGetJxeLocation ();
	}
	
	/**
	 * Returns the path to the jxe that contains jclmidp20 that is included 
	 * with this system.
	 * 
	 * @return string that contains the path to the jxe
	 */
	static private native String NativeGetJxeLocation ();

	/**
	 * Returns the system properties.
	 */
	public static native Object getSystemProperties ();

	/**
	 * The emulator path is always quoted. The suite name and vendor are joined by a comma and
	 * quoted only if needed, e.g. "Demo" and "Vendor1" give -Xjam:launchSuite=Demo,Vendor1.
	 */
	public String getShortcut (MidletSuiteInfo info){
		StringBuffer result = new StringBuffer ();
		result.append (Device.getShortcutPrefix ());
		result.append ("\"" + EMULATOR_PATH + FileAccess.FILE_SEPARATOR // use path to emulator.exe, not env
							+ "emulator.exe\"");
		result.append (' ');
		String args = "-Xjam:launchSuite=" + info.getSuiteName () + ',' + info.getVendor (); 	//$NON-NLS-1$				
		result.append (ArgUtil.quoteIfNeeded (args));
		return result.toString ();	
	}

	public String getShorcutFileExtension (){
		return Device.getShortcutFileExtension ();
	}

	/**
	 * @param z_args Specific arguments to emulator exe
	 */
	public String getEmulatorCommandLine (String z_args){
		// z_args is appended as given, without quoting.
		StringBuffer result = new StringBuffer ();
		result.append (getEmulatorPath ());
		result.append (" ");
		result.append (z_args);
		return result.toString ();	
	}
	
}
