/*
 * Modal form that asks for a user name and password for the given realm. Login or Cancel releases
 * the waiting thread; getResults then returns the two entered strings, or null after Cancel.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Used to create a modal prompt
 */
public class NamePasswordPrompt extends ModalPrompt implements CommandListener {
	String fRealm;
	TextField fUserField;
	TextField fPasswordField;
	
	public NamePasswordPrompt(String realm) {
		fRealm = realm;
	}

	protected Displayable getDisplayable() {
		Form passwordForm = new Form(MidpMsg.getString("NamePasswordPrompt.getDisplayable.title")); //$NON-NLS-1$
		passwordForm.append(MidpMsg.getString("NamePasswordPrompt.getDisplayable.message", fRealm)); //$NON-NLS-1$
		// Each field takes at most 50 characters, and the password field masks its input.
		fUserField = new TextField(MidpMsg.getString("NamePasswordPrompt.getDisplayable.username"), "", 50, TextField.ANY); //$NON-NLS-1$ //$NON-NLS-2$
  		passwordForm.append(fUserField);
  		fPasswordField = new TextField(MidpMsg.getString("NamePasswordPrompt.getDisplayable.password"), "", 50, TextField.PASSWORD); //$NON-NLS-1$ //$NON-NLS-2$
		passwordForm.append(fPasswordField);
  		passwordForm.addCommand(Commands.gLoginCommand);
		passwordForm.addCommand(Commands.gCancelCommand);
		passwordForm.setCommandListener(this);
		return passwordForm;
	}
	
	public void commandAction(Command c, Displayable d) {
		if (c == Commands.gCancelCommand) {
			// Any command other than Cancel counts as login. Since fReturnValue stays 0, open
			// returns 0 after login and -1 after Cancel.
			fCanceled = true;
		}
		unlock();
	}
	
	/**
	 * Must follow open, because the fields are created in getDisplayable. Index 0 holds the user
	 * name and index 1 the password.
	 */
	public String[] getResults() {
		if (fCanceled) {
			return null;
		}
		String[] result;
		result = new String[2];
		result[0] = fUserField.getString();
		result[1] = fPasswordField.getString();
		return result;
		
	}
}
