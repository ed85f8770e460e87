/*
 * Shows one suite's details on a form and handles its commands: back to the list, exit, about,
 * permissions, update and restore. An update first backs up an Update-privilege suite the first
 * time it is updated and refuses System suites with an alert. Otherwise it runs the installer on a
 * new thread with an InstallProgressPage whose parent is this page, so a finished update calls
 * show(info) and rebuilds the form. Restore is offered only to Update-privilege suites and asks
 * for confirmation on its own thread before restoring the backup.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.BackupRestoreHandler;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This class displays the details about a midlet suite installation to the user.
 * This class also processes the user's actions for this midlet suite.
 */

class ManageMidletPage implements CommandListener, IMidletDisplayPage {

	/**
	 * Replaced by create() whenever new suite info arrives; show() displays the latest one.
	 */
	Form fForm;
	MidletSuiteInfo fMidletSuiteInfo;
	/**
	 * The list that the Back command returns to.
	 */
	MidletList fMidletList;

	
	
	public ManageMidletPage(MidletList parent, MidletSuiteInfo info) {
		fMidletList = parent;
		fMidletSuiteInfo = info;
		create();
	}
	
	
	/**
	 * Makes a fresh Form on each call instead of clearing the old one, so show(info) drops the
	 * previous items.
	 */
	void create() {
		
		fForm = new Form(MidpMsg.getString("MidletInfoPage.buildForm.title")); //$NON-NLS-1$
		addInfoItems(fForm);
		
		fForm.addCommand(Commands.gBackCommand);
		fForm.addCommand(Commands.gUpdateCommand);
		fForm.addCommand(Commands.gPermissionCommand);
		fForm.addCommand(Commands.gRestoreCommand);
		fForm.addCommand(Commands.gExitCommand);
		fForm.addCommand(Commands.gAboutCommand);
		
		fForm.setCommandListener(this);
	}



	/**
	 * Extract info from the midlet suite info and add to the display page
	 */
	void addInfoItems(Form form) {
		
		// Name, version and vendor come straight from the application properties and may be null;
		// description and info URL get a localized placeholder when they are missing.
		Hashtable appProperties = fMidletSuiteInfo.getAppProperties();
		String version = (String) appProperties.get("MIDlet-Version"); //$NON-NLS-1$
		String name = (String) appProperties.get("MIDlet-Name"); //$NON-NLS-1$
		String vendor = (String) appProperties.get("MIDlet-Vendor"); //$NON-NLS-1$

		form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.name"), name)); //$NON-NLS-1$
		
		String description = (String) appProperties.get("MIDlet-Description"); //$NON-NLS-1$
		if (description == null) {
		    description = MidpMsg.getString("MidletInfoPage.addInfoItems.no_description"); //$NON-NLS-1$
		}
		form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.description"), description)); //$NON-NLS-1$
		
		form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.version"), version)); //$NON-NLS-1$
		
	    String privilege = fMidletSuiteInfo.getPrivilege();
	    form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.privilege"), privilege)); //$NON-NLS-1$
	    
		String infoUrl = (String) appProperties.get("MIDlet-Info-URL"); //$NON-NLS-1$
		if (infoUrl == null) {
			infoUrl = MidpMsg.getString("MidletInfoPage.addInfoItems.no_info_url"); //$NON-NLS-1$
		}
		form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.info_url"), infoUrl)); //$NON-NLS-1$
		
		form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.vendor"), vendor)); //$NON-NLS-1$
		
		// The "untrusted" domain is shown with a localized label, and other domain names appear as
		// stored; getSecurityDomain() must not return null.
		String securityDomain = fMidletSuiteInfo.getSecurityDomain();
		if (securityDomain.equals("untrusted")) //$NON-NLS-1$
			securityDomain = MidpMsg.getString("UntrustedSecurityDomain"); //$NON-NLS-1$
		form.append(new StringItem(MidpMsg.getString("MidletInfoPage.addInfoItems.security_domain"), securityDomain)); //$NON-NLS-1$
		
	}

	public void show() {
		AmsMidlet.getDefault().getDisplay().setCurrent(fForm);
	}
	
	/**
	 * InstallProgressPage calls this with the suite once an update finishes: the page is rebuilt
	 * for it, since the catalog now holds that info and Update or Restore must name it.
	 */
	public void show(MidletSuiteInfo information) {
		fMidletSuiteInfo = information;
		create();
		show();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {
		
		// Exit ends the whole AMS midlet, not just this page.
		if (command.equals(Commands.gExitCommand)){
			AmsMidlet.getDefault().notifyDestroyed();
		} else if (command.equals(Commands.gAboutCommand)) {
		    new AboutPage(this).show();
		} else if (command == Commands.gBackCommand) {
			fMidletList.show();
			return;
		} else if (command == Commands.gUpdateCommand) {
	        	handleUpdate();
		} else if (command == Commands.gPermissionCommand) {
		     new PermissionsList(this, fMidletSuiteInfo).show();
		} else if (command == Commands.gRestoreCommand) {
	        	handleRestore();
		} 

	}
	
	private void handleUpdate() {
	//		  if it's an update for the first time
	//		  backup the Midlet Suite
		String privilege =  fMidletSuiteInfo.getPrivilege();
		// For an Update-privilege suite, a negative record ID means no first-update record exists
		// for its source URL, so the suite is backed up and the URL is marked, and later updates
		// skip the backup. If the backup fails, the error is printed and the update still goes
		// ahead.
		if (privilege.equals("Update")) { //$NON-NLS-1$
			BackupRestoreHandler backupHandler = BackupRestoreHandler.getDefault();
			if (backupHandler.getUpdateSourceUrlRecordID(fMidletSuiteInfo.getSourceURL()) < 0) {
			    Logger.getDefault().log(
			    	"Midlet updated for the first time"); //$NON-NLS-1$
			       				
				handleBackup(fMidletSuiteInfo);
			    backupHandler.setFirstUpdate(fMidletSuiteInfo.getSourceURL());
			}else {
			       Logger.getDefault().log(
			       		"Midlet has been updated before"); //$NON-NLS-1$

			}
		}
		    
		// System suites are not updated: an alert names the privilege and the method returns.
		if (privilege.equals("System")) { //$NON-NLS-1$
		    String title = MidpMsg.getString("MidletList.launchMidlet.error.title"); //$NON-NLS-1$
		    String message =
		        MidpMsg.getString("MidletList.update.info", privilege); //$NON-NLS-1$
			AmsMidlet.getDefault().getDisplay().setCurrent(new Alert(title, message, null, AlertType.INFO));
		    return;
		}

		startUpdateProcess();
	}

	void startUpdateProcess() {
		// Passing this page as parent lets a successful update come back through show(info);
		// page.show() inside the thread records the current screen for the failure path.
		final InstallProgressPage page = new InstallProgressPage(this, fMidletSuiteInfo.getJarURL());
	    
		new Thread() { public void run() {
			try {
				page.show();

				// Suites with the Update privilege are updated with their
				// category; all others use the plain update method
				String privilege = fMidletSuiteInfo.getPrivilege();
				if (privilege.equals("Update")) //$NON-NLS-1$
					MidletSuiteInstaller.getDefault().updateMidletSuite(
						fMidletSuiteInfo,
						page, 
						fMidletSuiteInfo.getCategory(),
						1);
				else
					MidletSuiteInstaller.getDefault().updateMidletSuite(
							fMidletSuiteInfo,
							page);
			} catch (AmsException e) {
				// The AmsException is only printed; this catch sends no failure notice to the
				// progress page.
				e.printStackTrace();
			}
		}}.start();
	}

	/**
	 * Backup failures are printed and swallowed, so the caller cannot tell whether a backup
	 * exists.
	 */
	private void handleBackup(MidletSuiteInfo info) {

		BackupRestoreHandler backupHandler = BackupRestoreHandler.getDefault();
		try {
			backupHandler.backupMidletSuite(info);
		} catch (AmsException e) {
			e.printStackTrace();
		}
	}

	void handleRestore() {
		String privilege =  fMidletSuiteInfo.getPrivilege();
		// Only Update-privilege suites have a restore path; for others, an alert names their
		// privilege.
		if (privilege.equals("Update")) { //$NON-NLS-1$
			startRestoreProcess();
		}else{
		    String title = MidpMsg.getString("MidletList.restore.info.title"); //$NON-NLS-1$
		    String message =
		        MidpMsg.getString("MidletList.restore.info", privilege); //$NON-NLS-1$
			AmsMidlet.getDefault().getDisplay().setCurrent(new Alert(title, message, null, AlertType.INFO));
		}
		       
	}

	private void startRestoreProcess() {
		// Uses a new thread because the confirmation prompt waits for an answer.
		new Thread() { public void run() {
		try {
			Display display = AmsMidlet.getDefault().getDisplay();
			// The confirmation names the suite's first MIDlet, so getMIDletNames() has to hold at
			// least one entry.
			String message = MidpMsg.getString("MidletList.confirmRestore", fMidletSuiteInfo.getMIDletNames()[0]); //$NON-NLS-1$
			QuestionPrompt prompt = QuestionPrompt.createYesNoQuestionPrompt("", message); //$NON-NLS-1$
			int result = prompt.open(display);
			if (result == 0) {
				// false means the restore failed; both outcomes end with an info alert, and
				// declining the prompt changes nothing.
				boolean isStatus = BackupRestoreHandler.getDefault().restoreMidletSuite(fMidletSuiteInfo);
				if (!isStatus) {
					String title = MidpMsg.getString("MidletList.restore.info.title"); //$NON-NLS-1$
					String info = MidpMsg.getString("MidletList.restore.error"); //$NON-NLS-1$
					display.setCurrent(new Alert(title, info, null, AlertType.INFO));
				} else {
					String title = MidpMsg.getString("MidletList.restore.info.title"); //$NON-NLS-1$
					String info = MidpMsg.getString("MidletList.restore.success"); //$NON-NLS-1$
					display.setCurrent(new Alert(title, info, null, AlertType.INFO));

				}
			}
		} catch (AmsException e) {
			e.printStackTrace();
		}}}
			.start();
	}

}
