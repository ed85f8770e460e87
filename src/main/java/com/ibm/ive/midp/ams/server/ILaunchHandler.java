package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

/**
 * Starts one class of an installed suite.
 */
public interface ILaunchHandler {
    /**
     * Launches the suite.
     * @param midletSuiteInfo the info about the installed suite
     * @param className the class to launch
     * @param startArgs any start arguments
     * @return true if the suite was launched; otherwise false
     */
    public boolean launchMidletSuite(MidletSuiteInfo midletSuiteInfo, String className, String startArgs);
}
