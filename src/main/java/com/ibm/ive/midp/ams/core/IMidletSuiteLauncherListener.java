package com.ibm.ive.midp.ams.core;

public interface IMidletSuiteLauncherListener {
	
	public boolean midletSuiteLaunching(String midletSuiteStorageName, String shutdownCurrentMidletSuite);
    public void midletSuiteShuttingDown(String midletSuiteStorageName, String reason);
    public void midletSuiteExit(String midletSuiteStorageName, String reason);
    public boolean midletLaunching(String midletSuiteStorageName, String className, String displayName);
    public void midletLaunched(String midletSuiteStorageName, String className, String displayName);
    public void midletPaused(String midletSuiteStorageName, String className, String displayName);
    public void midletResumed(String midletSuiteStorageName, String className, String displayName);
    public void midletShuttingDown(String midletSuiteStorageName, String className, String displayName);
    public void midletSuiteUnresponsive(String midletSuiteStorageName, String message);
    
}
