/*
 * Receives launch-cycle events for suites and for individual midlets; a suite is identified by
 * name and vendor, and a midlet also by class name. Only midletSuiteLaunching and midletLaunching
 * return a boolean to the caller; the others are plain notifications.
 */
package com.ibm.ive.midp.ams.core;

public interface IMidletSuiteLauncherListener {
	
	public boolean midletSuiteLaunching(String suiteName, String vendor);
    public void midletSuiteShuttingDown(String suiteName, String vendor);
    public void midletSuiteExit(String suiteName, String vendor);
    public boolean midletLaunching(String suiteName, String vendor, String className);
    public void midletLaunched(String suiteName, String vendor, String className);
    public void midletPaused(String suiteName, String vendor, String className);
    public void midletResumed(String suiteName, String vendor, String className);
    public void midletShuttingDown(String suiteName, String vendor, String className);
    public void midletSuiteUnresponsive(String suiteName, String vendor);
    
}
