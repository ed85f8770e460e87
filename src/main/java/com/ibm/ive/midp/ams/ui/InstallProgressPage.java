/*
 * Shows install progress as a form and answers the installer's questions through modal prompts,
 * acting as its IInstallAdviser. Download callbacks rescale and fill the gauge, and
 * notifyStateChange swaps the status text. The Cancel command or cancel() raises a flag that
 * isCanceled() reports, and cancel() also reaches any prompt held in fCurrentPrompt. show() has to
 * run before notifyInstallFailed for the failure path to return to the previous screen; otherwise
 * fParent is shown. On success, notifyInstallFinished lets the user pick a category, shows the
 * parent with the new suite and offers to launch it.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.ams.util.CertificateUtil;
import com.ibm.ive.midp.widgets.FileDialog;
import com.ibm.oti.vm.VM;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * This class implements the progress form that is displayed to the user 
 * while the installation is going on.
 */

public class InstallProgressPage extends Form implements
        IInstallAdviser, CommandListener, IAmsPage {

	/**
	 * Holds the prompt only while its open() call is running, so that cancel() can reach it; null
	 * otherwise.
	 */
	private ModalPrompt fCurrentPrompt;
	/**
	 * Set by the Cancel command or by cancel(), and never reset in this class.
	 */
	private boolean fCanceled = false;
	private StringItem fProgressMessage;
	private Gauge fGauge;
	/**
	 * Screen that was current when show() ran; notifyInstallFailed returns to it.
	 */
	private Displayable fPrevious;
	
    /**
     * Page told about the outcome: show(info) after success, or show() after failure when no
     * previous screen was recorded.
     */
    IMidletDisplayPage fParent;

    public InstallProgressPage(IMidletDisplayPage parent, String jarLocation) {
        super(MidpMsg.getString("ActionStatus.createWidgets.title")); //$NON-NLS-1$
       
        // Construction is refused with a SecurityException unless VM.callerIsBootstrap() reports
        // bootstrap code as the caller.
        if (!VM.callerIsBootstrap())
        	throw new SecurityException();
        
        fParent = parent;
        create(jarLocation);
    }

    /**
     * Shows a yes/no question and returns true if the user answered yes.
     */
    public boolean yesNoPrompt(String title, String caption) {
    	// open() returns the value of the chosen response; 0 is the yes answer, so any other value
    	// counts as no.
    	fCurrentPrompt = QuestionPrompt.createYesNoQuestionPrompt(title, caption);
    	int result = fCurrentPrompt.open(AmsMidlet.getDefault().getDisplay());
    	fCurrentPrompt = null;
    	
        if (result == 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToInstallFromUntrustedSource(com.ibm.ive.midp.ams.data.MidletSuiteInfo)
     */
    public boolean isOkToInstallFromUntrustedSource(MidletSuiteInfo info) {
        return yesNoPrompt(info.getSuiteName(),
        						MidpMsg.getString("ActionStatus.promptForAnswer.untrusted_midlet")); //$NON-NLS-1$
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToUpdateSuite(com.ibm.ive.midp.ams.data.MidletSuiteInfo, int)
     */
    public boolean isOkToUpdateSuite(MidletSuiteInfo info, int existingInfoComparison) {
        String message = null;

        // The comparison code picks the message: 1 selects same_version_exists, 2
        // older_version_exists and 3 newer_version_exists; any other value passes a null message
        // to the prompt.
        switch (existingInfoComparison) {
        case 1 :
            message = MidpMsg.getString("ActionStatus.promptForAnswer.same_version_exists"); //$NON-NLS-1$ 
            break;
        case 2 :
            message = MidpMsg.getString("ActionStatus.promptForAnswer.older_version_exists"); //$NON-NLS-1$
            break;
        case 3 :
            message = MidpMsg.getString("ActionStatus.promptForAnswer.newer_version_exists"); //$NON-NLS-1$
            break;
        }
        return yesNoPrompt(info.getSuiteName(), message);
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToDownloadJarFile(com.ibm.ive.midp.ams.data.MidletSuiteInfo)
     */
    public boolean isOkToDownloadJarFile(MidletSuiteInfo info) {
    	
    	// The size shown is jar size plus data size, so a jar of "2048" and data of "512" gives
    	// 2560. A null or unparsable jar size adds nothing, because Integer.parseInt throws
    	// NumberFormatException for both, and a missing or unparsable data size likewise adds
    	// nothing.
    	long midletSize = 0L;
    	try{
    		midletSize += Integer.parseInt(info.getJarSize());
    	}catch(NumberFormatException e){
    		// just ignore if the jar size is coded improperly
    	}
    	// the reported size includes the data size
    	try{
    		String dataSize = info.getDataSize();
    		if(dataSize != null){
    			midletSize += Long.parseLong(dataSize);
    		}
    	}catch(NumberFormatException e){
    		// just ignore and assume there is no data size
    	}
    	
        String midletInfo;
        // If the first certificate property is present, the signed-suite message is used, which
        // adds the certificate details as a fifth argument.
        String certificate = (String)info.getAppProperties().get("MIDlet-Certificate-1-1"); //$NON-NLS-1$
        
        if (certificate == null) {
            midletInfo = MidpMsg.getString("ActionStatus.promptForAnswer.midlet_details",  //$NON-NLS-1$
            			new String[] {  info.getSuiteName(), 
								        info.getVersion(), 
								        Long.toString(midletSize), 
								        info.getVendor()
			});
        } else {
            midletInfo =
                MidpMsg.getString(
                				"ActionStatus.promptForAnswer.signed_midlet_details",   //$NON-NLS-1$
                    			new String[] {  info.getSuiteName(), 
                    							info.getVersion(), 
		                    					Long.toString(midletSize), 
		                    					info.getVendor(), 
		                    					CertificateUtil.getCertificateInformation(certificate)
                    			});
        }
        return yesNoPrompt(info.getSuiteName(),midletInfo);
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isCanceled()
     */
    public boolean isCanceled() {
        return fCanceled;
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#notifyDownloadStarting(int)
     */
    public void notifyDownloadStarting(int totalNumberOfBytes) {
        // The gauge is rescaled to the download size so that notifyProgress can pass raw byte
        // counts; before this it keeps the range of 10 set in create().
        fGauge.setMaxValue(totalNumberOfBytes);
        fGauge.setValue(0);
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#notifyProgress(int)
     */
    public void notifyProgress(int bytesRead) {
       // setValue replaces the value rather than adding to it, so bytesRead has to be the running
       // total; for example, 3000 of a 10000-byte download fills 30%.
       fGauge.setValue(bytesRead);
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#notifyDownloadFinished()
     */
    public void notifyDownloadFinished() {
        // Fills the gauge whatever count was last reported.
        fGauge.setValue(fGauge.getMaxValue());
    }

    /**
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#getUserNameAndPassword(java.lang.String)
     */
    public String[] getUserNameAndPassword(String realm) {
    	// The same bootstrap-caller check as the constructor guards the collection of credentials.
    	if (!VM.callerIsBootstrap())
        	throw new SecurityException();
    	fCurrentPrompt = new NamePasswordPrompt(realm);
    	fCurrentPrompt.open(AmsMidlet.getDefault().getDisplay());
    	// The answers are read from the prompt after open() returns, and then the reference is
    	// dropped so that a later cancel() does not touch a finished prompt.
    	String[] results =  ((NamePasswordPrompt)fCurrentPrompt).getResults();
    	fCurrentPrompt = null;
    	return results;
       
    }

    public void notifyStateChange(String message) {
        // Each new install stage starts with an empty gauge under its new message.
        fProgressMessage.setText(message);
        fGauge.setValue(0);
    }
    
    /**
     * Create the gui items. 
     */
	protected void create(String jarLocation) {
		
		// The initial text names the jar location until the first notifyStateChange replaces it.
		fProgressMessage = new StringItem(null, MidpMsg.getString("InstallPage.startInstallProcess.message", jarLocation)); //$NON-NLS-1$
        append(fProgressMessage);

        // A non-interactive gauge with maximum 10 and value 0, a placeholder range until
        // notifyDownloadStarting sets the real byte count.
        fGauge = new Gauge(MidpMsg.getString("ActionStatus.createWidgets.progress.label"), false, 10, 0);//$NON-NLS-1$
        append(fGauge);
        // The only command on the page; commandAction reacts to its CANCEL type.
        addCommand(new Command(MidpMsg.getString("ActionStatus.createWidgets.command.cancel"), Command.CANCEL, 0)); //$NON-NLS-1$

		setCommandListener(this);
		
	}

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToRetainRMS(com.ibm.ive.midp.ams.data.MidletSuiteInfo)
     */
    public boolean isOkToRetainRMS(MidletSuiteInfo info) {
        return yesNoPrompt(info.getSuiteName(),
						MidpMsg.getString("ActionStatus.promptForAnswer.retainRMS", info.getSuiteName())); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToUpdateDifferentPrincipal(com.ibm.ive.midp.ams.data.MidletSuiteInfo)
     */
    public boolean isOkToUpdateDifferentPrincipal(MidletSuiteInfo info) {
        return yesNoPrompt(info.getSuiteName(),
						MidpMsg.getString("ActionStatus.promptForAnswer.differentPrincipal")); //$NON-NLS-1$
    }

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Only records the request, which isCanceled() then reports.
		if (command.getCommandType() == Command.CANCEL)
			fCanceled = true;
	}

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToShutdownRunningMidlet(com.ibm.ive.midp.ams.data.MidletSuiteInfo)
     */
    public boolean isOkToShutdownRunningMidlet(MidletSuiteInfo info) {
        return yesNoPrompt(info.getSuiteName(),
        				MidpMsg.getString("ActionStatus.promptForAnswer.ok_to_shutdown_running_midlet",  //$NON-NLS-1$
        				info.getSuiteName()));
    }

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IInstallAdviser#checkUserPermission(com.ibm.ive.midp.ams.data.MidletSuiteInfo, java.lang.String, java.lang.String[])
	 */
	public int checkUserPermission(MidletSuiteInfo suiteInfo, String message, String[] items) {
		// Returns the value open() reports for the chosen entry of items.
		fCurrentPrompt = new ChoicePrompt(message, items);
		int index = fCurrentPrompt.open(AmsMidlet.getDefault().getDisplay());
		fCurrentPrompt = null;
		return index;
	
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IInstallAdviser#cancel()
	 */
	public void cancel() {
		fCanceled = true;
		if (fCurrentPrompt != null)
			fCurrentPrompt.cancel();
	}

	public void notifyInstallStarting() {
		// The AMS UI is brought forward before this page is made current on its display. A page
		// that show() made current already is left so: showing the list and this page again from
		// this thread races with the display's event thread and leaves the page without input.
		if (AmsMidlet.getDefault().getDisplay().getCurrent() != this) {
			AmsApplication.getDefault().getUI().show();
			AmsMidlet.getDefault().getDisplay().setCurrent(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IInstallAdviser#isOkToLaunchInstalledMidlet(java.lang.String, java.lang.String)
	 */
	public boolean isOkToLaunchInstalledMidlet(String suiteName,
			String message) {
        String title = suiteName;
        
        // The launch question is appended to the install or update result message.
        String annotatedMessage = message + MidpMsg.getString("ActionStatus.promptForAnswer.launchMidlet");//$NON-NLS-1$

        // This prompt stays local instead of going into fCurrentPrompt, so cancel() does not reach
        // it.
        ModalPrompt prompt = QuestionPrompt.createYesNoQuestionPrompt(title, annotatedMessage);
    	int result =  prompt.open(AmsMidlet.getDefault().getDisplay());
   
    	if (result == 0) {
    		return true;
    	}else {
    		return false;
    	}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IInstallAdviser#notifyInstallFinished(com.ibm.ive.midp.ams.data.MidletSuiteInfo, boolean)
	 */
	public void notifyInstallFinished(final MidletSuiteInfo info, final boolean isAnUpdate) {
		// The work runs on a new thread, so the caller returns at once while the prompts below
		// wait on this thread instead.
		new Thread() { public void run() {

		    String title = info.getSuiteName();
		    String message;
		
		    if (isAnUpdate) {
		        message =
					MidpMsg.getString(
					    "ActionStatus.installSucceded.update.message",  //$NON-NLS-1$
					    title);
		    } else {
		        message =
					MidpMsg.getString(
					    "ActionStatus.installSucceded.install.message",  //$NON-NLS-1$
					    title);
		    }
		    
		    // Only fresh installs go through category selection.
		    if(!isAnUpdate) 
		    	selectCategory(info);
		
		    // Without a parent, nothing is shown and no launch is offered.
		    if (fParent != null) {
	
		        // The parent is shown with the new suite before the launch question; yield gives
		        // the display a chance to switch first.
		        fParent.show(info);
		        // in an effort to show parent before message
		        Thread.yield();
		
		        // ask if we can launch
					if (
						isOkToLaunchInstalledMidlet(
							title,
							message
					)) {
			            AmsMidlet.getDefault().launchMidlet(info);
		        }
		    }
				  
		} } .start();
	}

	
	void selectCategory(MidletSuiteInfo info) {
		// Suites with System privilege skip category selection; getPrivilege() must not return
		// null here.
		if (info.getPrivilege().equals("System")) //$NON-NLS-1$
			return;
		
		CategorySelectionPage page = new CategorySelectionPage(info);
		page.showDialog(AmsMidlet.getDefault().getDisplay());
	}



	/* (non-Javadoc)
	 * @see com.ibm.ive.midp.ams.core.IInstallAdviser#notifyInstallFailed(int, java.lang.String)
	 */
	public void notifyInstallFailed(int status, String details) {
		// status 13: no error message is shown
		if (status != 13) {
            // The error prompt, with a single OK response, is opened before the page navigates
            // away.
            QuestionPrompt prompt = new QuestionPrompt(MidpMsg.getString("ActionStatus.installFailed.error.title"), //$NON-NLS-1$
            											details, AlertType.INFO);
            prompt.addResponse(MidpMsg.getString("reNamePrompt.getDisplayable.command.ok"), 0, 0);    //$NON-NLS-1$
            prompt.open(AmsMidlet.getDefault().getDisplay());
		}
        
		// Returns to the screen recorded by show(); if show() never ran, the parent is shown
		// instead.
		if (fPrevious != null) {
			AmsMidlet.getDefault().getDisplay().setCurrent(fPrevious);		
		}else {
			fParent.show();
		}
	}

	public boolean isOkToInstallShortcut(MidletSuiteInfo info){
		// Devices without shortcut support answer no without asking the user.
		if(!Device.getSupportsShortcuts()){
			return false;
		}
        String message = MidpMsg.getString("InstallProgressPage.installShortcut.message");
        return yesNoPrompt(info.getSuiteName(), message);
	}

	public String getLocationForShorcutInstallation(MidletSuiteInfo info){
		// The folder is chosen in a dialog where the device supports one, and otherwise the
		// device's default location is used.
		if(Device.getSupportsFileDialogs()){
			return FileDialog.showFolderDialog(MidpMsg.getString("InstallProgressPage.fileDialog.showFolderDialog.title"));
		}
		// the default location for devices that do not have a file dialog class.
		return Device.getDefaultShortcutLocation();
	}

	public void notifyShortcutCreationFailed(MidletSuiteInfo info, String error){
		String msgTitle = MidpMsg.getString("InstallProgressPage.installShortcut.error.title");
		String msg = MidpMsg.getString("InstallProgressPage.installShortcut.error.info");
		// The alert carries a fixed title and text and replaces whatever screen is current.
		AmsMidlet.getDefault().getDisplay().setCurrent(new Alert(msgTitle, msg, null, AlertType.INFO));
	}

	public void show() {
		
		// Records the current screen before replacing it, for use by notifyInstallFailed.
		fPrevious = AmsMidlet.getDefault().getDisplay().getCurrent();
		AmsMidlet.getDefault().getDisplay().setCurrent(this);
		
	}

}
