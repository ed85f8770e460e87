package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.IOUtil;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used to hold the build version number of the
 * code, read from the build_version.txt resource, along with the
 * emulator name and version.
 */
public class BuildVersion {
	// This makes the line fit in 80 columns if we don't indent it
private static final String EMULATOR_VERSION = MidpMsg.getString(
                                              "UEIHandler.emulatorVersion", //$NON-NLS-1$
                                              "2.3");                       //$NON-NLS-1$

	// This makes the line fit in 80 columns if we don't indent it										 											 			
private static final String EMULATOR_NAME = MidpMsg.getString( 
											   "UEIHandler.emulatorName", //$NON-NLS-1$
											   "IBM MIDP 2.0 emulator");  //$NON-NLS-1$

	/**
	 * Stays null when /build_version.txt is absent or reading it throws an IOException.
	 */
	private static String gBuildVersion;
	private static String gEmulatorName;
	private static String gEmulatorVersion;

	// This is guaranteed to be executed before any of the static
	// methods are called
	static {
		// Initialize build version
		InputStream in = VM.getResourceAsStream("/build_version.txt", false); //$NON-NLS-1$
		if (in != null) {
			try {
				byte buffer[] = IOUtil.getByteArray(in);
				// The bytes are decoded with the platform default charset, and any trailing
				// newline in the file is kept.
				gBuildVersion = new String(buffer);
				in.close();
			} catch (IOException e) {
			}
		}
		
		// Initialise emulator name
		gEmulatorName = System.getProperty("emulator.name"); //$NON-NLS-1$
		// The emulator.name system property wins. EMULATOR_NAME is the fallback and is already set
		// here only because it is declared above this block, since static initializers run in
		// textual order.
		if (gEmulatorName == null) {
			gEmulatorName = EMULATOR_NAME;
		}
		
		// Initialise emulator version
		gEmulatorVersion = System.getProperty("emulator.version"); //$NON-NLS-1$
		// Same precedence: the emulator.version property overrides the catalog default.
		if (gEmulatorVersion == null) {
			gEmulatorVersion = EMULATOR_VERSION;
		}
	}
	
	public static String getEmulatorVersion() {
		return gEmulatorVersion;
	}
	
	public static String getEmulatorName() {
		return gEmulatorName;
	}
	
	public static String getBuildVersion() {
		return gBuildVersion;
	}
}
