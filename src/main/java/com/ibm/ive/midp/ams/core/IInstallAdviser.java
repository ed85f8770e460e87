/*
 * Links an install or update to its user interface. The installer reports progress through the
 * notify methods and asks the user for decisions through the isOk, get and check methods, whose
 * return values carry the user's answers. Because it extends IFileDownloadListener, the same
 * object also receives download callbacks. The int constants name the kinds of prompt and
 * notification an implementation shows, so a UI can pick its dialog or display by code.
 */
package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.util.IFileDownloadListener;

/**
 * Instances are handed out by IAmsUI.getInstallAdviser for a given suite name and for either an
 * install or an update.
 */
public interface IInstallAdviser extends IFileDownloadListener {
    // Prompt types for the ui to display
    final int PROMPT_DOWNLOAD_JAR = 0;
    /**
     * Prompt codes run from 0 to 10 and notification codes from 20 to 23, so the two groups never
     * share a value; new codes should stay inside their own group's range. The three version
     * prompts here correspond to the cases isOkToUpdateSuite asks about.
     */
    final int PROMPT_SAME_VERSION_EXISTS = 1;
    final int PROMPT_EARLIER_VERSION_EXISTS = 2;
    final int PROMPT_LATER_VERSION_EXISTS = 3;
    /**
     * Goes with isOkToUpdateDifferentPrincipal, asked when a suite matches an installed one by
     * vendor and name but has a different principal.
     */
    final int PROMPT_DIFFERENT_PRINCIPAL = 4;
    /**
     * Goes with isOkToInstallFromUntrustedSource, for suites needing permissions that only a
     * trusted source can grant.
     */
    final int PROMPT_UNTRUSTED_SOURCE = 5;
    final int PROMPT_USERNAME_AND_PASSWORD = 6;
    final int PROMPT_IS_CANCELED = 7;
    /**
     * Goes with isOkToRetainRMS, the choice about keeping the current RMS data.
     */
    final int PROMPT_RETAIN_RMS = 8;
    /**
     * Goes with isOkToShutdownRunningMidlet, asked when a suite with the same storage name is
     * currently running.
     */
    final int PROMPT_IS_OK_TO_SHUTDOWN_RUNNING_MIDLET = 9;
    /**
     * Goes with checkUserPermission, whose result is a granted permission level rather than a yes
     * or no.
     */
    final int PROMPT_USER_PERMISSION = 10;

    // Notify types for the ui
    final int NOTIFY_STATE_CHANGE = 20;
    /**
     * Pairs with notifyStateChange. Like every field of an interface, these codes are implicitly
     * public static and final.
     */
    final int NOTIFY_DOWNLOAD_STARTING = 21;
    /**
     * The three download codes mark the start, progress and end of a download.
     */
    final int NOTIFY_DOWNLOAD_PROGRESS = 22;
    final int NOTIFY_DOWNLOAD_FINISHED = 23;
    
    /**
     * Notify the UI that the installation has started processing
     */
    public void notifyInstallStarting();
    
    /**
     * Notify the UI that a midlet suite has been installed or updated
     * @param info Information about the installed or updated midlet suite.
     * @param updated Whether the suite was updated rather than newly installed.
     */
    public void notifyInstallFinished(MidletSuiteInfo info, boolean updated);

    /**
     * Notify the UI that installing or updating a midlet suite failed
     * @param errorCode Error code indicating what type of
     * error occured trying to install or update.
     * @param message Message describing the failure.
     */
    public void notifyInstallFailed(int errorCode, String message);
    
    /**
     * Notify the UI that creating the application shortcut failed
     */
    public void notifyShortcutCreationFailed(MidletSuiteInfo jadRecord, String message);
    
    /**
     * Notify the UI that the installation state has changed
     * @param message Message describing the new state.
     */
    public void notifyStateChange(String message);
    
    /**
     * Prompt the user to decide whether to download the JAR file for the suite
     * specified by the info parameter.
     * @param info Information about the installed midlet suite.
     */
    public boolean isOkToDownloadJarFile(MidletSuiteInfo info);
    
    /**
     * Prompt the user to decide whether to update an existing installed suite 
     * specified by the info parameter.
     * @param info Information about the installed midlet suite.
     * @param matchValue Result of comparing the version of the existing suite
     * with the new one.
     * @return True if the user chose to update the suite; false if the user decides not
     * to update the suite.
     */
    public boolean isOkToUpdateSuite(MidletSuiteInfo info, int matchValue);
    
    /**
     * Prompt the user to decide whether to override an option to preserve the current
     * RMS data
     * @param info Information about the installed midlet suite.
     */
    public boolean isOkToRetainRMS(MidletSuiteInfo info);
    
    /**
     * Prompt the user to decide whether to continue installing a midlet suite that has
     * the same vendor/name as an existing installed suite but a different principal.
     * @param info Information about the installed midlet suite.
     * @return True if the user decides to continue installing the midlet suite;
     * false if the user decides not too. 
     */
    public boolean isOkToUpdateDifferentPrincipal(MidletSuiteInfo info);
    
    /**
     * Prompt the user to decide whether to continue installing a midlet suite that
     * requires permissions (such as network access) that need to be granted by a 
     * trusted source.
     * @param info Information about the installed midlet suite.
     * @return True if the user decides to continue installing the midlet suite;
     * false if the user decides not too. 
     */
    public boolean isOkToInstallFromUntrustedSource(MidletSuiteInfo info);
    
    /**
     * Prompt the user to decide whether to continue installing an midlet suite when
     * an existing suite with the same storage name is currently running.
     * @param info Information about the installed midlet suite.
     * @return True if the user decides to continue installing the midlet suite;
     * false if the user decides not too.
     */
    public boolean isOkToShutdownRunningMidlet(MidletSuiteInfo info);
    
    /**
     * Prompt the user to decide whether to create an application shortcut.
     * @param info Information about the installed midlet suite.
     */
    public boolean isOkToInstallShortcut(MidletSuiteInfo info);
    
    /**
     * Prompt the user for the directory location where the application shortcut
     * should be added.
     * @param info Information about the installed midlet suite.
     * @return The directory location for where to create the shortcut.
     */
    public String getLocationForShorcutInstallation(MidletSuiteInfo info);
    
    /**
     * Prompt the user to decide whether or not to allow a fine or blanket permission
     * level access for this platform service.  This is called no sooner than when
     * the application is to activate the required permission for accessing an API.
     * @param info Information about the midlet suite wanting the access.
     * @param name The name of the permission being checked.
     * @param choices If this is a permission that allows for multiple grains of access,
     *                 then this will be an array of those choices, otherwise it will
     *                 be null.
     * @return The permission level granted.  For example, for oneshot, session, and 
     * blanket this would be AmsConstants.PERMISSION_ONE_SHOT, PERMISSION_SESSION, and 
     * PERMISSION_BLANKET respectively, for a network permission with more granularity
     * the non standard values can allowed.
     */
    public int checkUserPermission(MidletSuiteInfo info, String name, String[] choices);

}
