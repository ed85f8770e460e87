/*
 * Lists the key store's entries by principal name and lets the user disable the selected one after
 * confirming, or open the disabled-keys page. buildList() reloads fKeys and the list entries
 * together, so list index i always names fKeys[i]. show() rebuilds the list before displaying it,
 * so each visit reflects the key store at that moment.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.server.KeyStoreHandler;
import com.ibm.oti.security.provider.X500Principal;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class KeyStorePage extends List implements CommandListener, IAmsPage {
	
	IAmsPage fParent;
	/**
	 * Runs parallel to the list entries; the disable action looks up the key by the selected
	 * index.
	 */
	X500Principal[] fKeys;
	
	public KeyStorePage(IAmsPage parent) {
		super(MidpMsg.getString("KeyStorePage.title"), IMPLICIT); //$NON-NLS-1$
		fParent = parent;
	}
	
	
	void buildList() {
		// Clears the old entries so that a rebuild does not duplicate names.
		deleteAll();
		fKeys = KeyStoreHandler.getKeysList(1);
		
		for (int i = 0; i < fKeys.length; i++) {
			append(fKeys[i].getName(), null);
		}
		
		// In MIDP, adding a command that is already on the screen has no effect, so repeated
		// rebuilds still leave each command on the screen once.
		addCommand(Commands.gBackCommand);
		addCommand(Commands.gDisableCommand);
		addCommand(Commands.gDisabledKeysCommand);

		setCommandListener(this);
	}
	

	
	public void show() {
		buildList();
		AmsMidlet.getDefault().getDisplay().setCurrent(this);
	}


	public void commandAction(Command command, Displayable displayable) {
		if (command == Commands.gBackCommand) {
			fParent.show();
			return;
		}
		
		if (command == Commands.gDisableCommand) {
			final Display display = AmsMidlet.getDefault().getDisplay();
			// Runs on its own thread so that this callback returns while prompt.open waits for the
			// answer.
			new Thread(){public void run() {
				int index = getSelectedIndex();
				// -1 means no entry is selected, and then nothing happens.
				if (index == -1)
					return;
	
				String message = MidpMsg.getString("KeyStorePage.confirmDisable"); //$NON-NLS-1$
				QuestionPrompt prompt = QuestionPrompt.createYesNoQuestionPrompt(MidpMsg.getString("ActionStatus.promptForAnswer.title"), message); //$NON-NLS-1$
				boolean ok = prompt.open(display) == 0;
				
				if (ok) {
				    String title = null;
				    String result = null;
				    AlertType messageType = null;
					if (KeyStoreHandler.disableKey(fKeys[index])) {
			            title =  MidpMsg.getString(
			            		"ActionStatus.installSucceded.title"); //$NON-NLS-1$
				        result = MidpMsg.getString("KeyStore.disableSuccess"); //$NON-NLS-1$
				        messageType = AlertType.INFO;
				        // Reloads the list and fKeys so that both reflect the key store after the
				        // change.
				        buildList();
					} else {
			            title =  MidpMsg.getString(
			            		"ActionStatus.installFailed.error.title"); //$NON-NLS-1$
				        result = MidpMsg.getString("KeyStore.disableFailure"); //$NON-NLS-1$
				        messageType = AlertType.ERROR;
					}
					display.setCurrent(new Alert(title, result, null, messageType));
				}
				
			}}.start();
			return;
		}
		
		if (command == Commands.gDisabledKeysCommand) {
			new DisabledKeysPage(this).show();
			return;
		}
		
	}

}
