package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

/**
 * Interface for performing application verification before the application is launched.
 *
 */
public interface IMidletSuiteVerifier {

    /**
     * Verify the midlet suite.
     * @param installAdviser An IInstallAdviser which can be used to prompt the user
     *    for information, if necessary.
     * @param jadRecord The information about the midlet suite which was contained in
     *   the record
     * @throws AmsException
     */
    public void verifyMidletSuite(IInstallAdviser installAdviser, MidletSuiteInfo jadRecord) throws AmsException;
}
