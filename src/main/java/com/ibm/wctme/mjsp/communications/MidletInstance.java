/*
 * Holds a running MIDlet's suite id, its index within the suite and its property array; the fields
 * are package-private, so the command reads fProperties directly.
 */
package com.ibm.wctme.mjsp.communications;

/**
 * Representation of a MIDlet instance.
 *
 */
public class MidletInstance {

	long fMidletSuiteId;
	int fMidletIndex;
	String[] fProperties;

	public MidletInstance(long midletSuiteId, int midletIndex, String[] properties) {
		fMidletSuiteId = midletSuiteId;
		fMidletIndex = midletIndex;
		fProperties = properties;
	}
}
