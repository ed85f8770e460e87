/*
 * Answers the installer's IInstallAdviser questions with fixed replies instead of asking the user,
 * so an install driven through it shows no confirmation screens. Downloads are always allowed, and
 * updates are allowed only after setForce(true). Retaining RMS data, changing principal, shortcuts
 * and midlet shutdown all get constant answers. Progress and state go to the Logger as text and
 * dots, and only the name and password request opens a prompt, on the Display given to the
 * constructor.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import javax.microedition.lcdui.Display;

class ConsoleInstallListener implements IInstallAdviser
{
    private boolean fForce;
    private Display fDisplay;

    public ConsoleInstallListener(Display display)
    {
        fDisplay = display;
    }

    public void setForce(boolean value)
    {
        fForce = value;
    }

    public void notifyStateChange(String state)
    {
        Logger.getDefault().log(state);
    }

    public boolean isOkToDownloadJarFile(MidletSuiteInfo suiteInfo)
    {
        return true;
    }

    /**
     * Returns the value setForce last stored, or false if it was never called, so an existing
     * suite is replaced only when forcing was requested.
     */
    public boolean isOkToUpdateSuite(MidletSuiteInfo suiteInfo, int newVersion)
    {
        return fForce;
    }

    public boolean isOkToRetainRMS(MidletSuiteInfo suiteInfo)
    {
        return false;
    }

    public boolean isOkToUpdateDifferentPrincipal(MidletSuiteInfo suiteInfo)
    {
        return false;
    }

    public boolean isOkToInstallFromUntrustedSource(MidletSuiteInfo suiteInfo)
    {
        return true;
    }

    public void notifyDownloadStarting(int size)
    {
        Logger.log(MidpMsg.getString("UEIHandler.postBytesDownloaded.downloading"));
    }

    public void notifyDownloadFinished()
    {
        // The leading newline ends the line of progress dots before the finished message.
        Logger.log("\n" + MidpMsg.getString("UEIHandler.postBytesDownloaded.downloadingFinished"));
    }

    public String[] getUserNameAndPassword(String realm)
    {
        NamePasswordPrompt pp = new NamePasswordPrompt(realm);
        pp.open(fDisplay);
        return pp.getResults();
    }

    public void notifyProgress(int progress)
    {
        Logger.getDefault().log(".");
    }

    public boolean isCanceled() {
    		return false;
    }
    
    public boolean isOkToShutdownRunningMidlet(MidletSuiteInfo suiteInfo){
      return true;
    } 

	public int checkUserPermission(MidletSuiteInfo info,String permission, String[] permissionOptions) {
		return 0;
	}

	public void notifyInstallStarting() {	
	}

	public void notifyInstallFinished(MidletSuiteInfo info, boolean keepRMSRecord) {
	}

	public void notifyInstallFailed(int errorCode, String errorDetail) {	
	}
    
    public boolean isOkToInstallShortcut(MidletSuiteInfo info) {
    	return false;
    }

	public String getLocationForShorcutInstallation(MidletSuiteInfo info) {
		return null;
	}

	public void notifyShortcutCreationFailed(MidletSuiteInfo info, String reason) {
	}
}
