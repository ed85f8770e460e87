package com.ibm.ive.midp.ams;

/**
 * The vendor and suite name pair that identifies the AMS's own MIDlet suite.
 */
public class AmsMidletSuiteID {
	/**
	 * AMS MIDlet's vendor name
	 */
	public final static String VENDOR = "IBM"; //$NON-NLS-1$
	
	/**
	 * AMS MIDlet's suite name
	 */
	public final static String SUITE_NAME = "AMSMidlet"; //$NON-NLS-1$
}
