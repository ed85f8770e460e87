/*
 * Receives install outcomes: a failure with its error code, storage name and message, a successful
 * install or update, or an uninstall.
 */
package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

public interface IMidletSuiteInstallerListener {

    public void midletSuiteInstallFailed(int errorCode, String midletSuiteStorageName, String message);

    public void midletSuiteInstalled(MidletSuiteInfo jadRecord, boolean updated);

    public void midletSuiteUninstalled(MidletSuiteInfo jadRecord);

}
