/*
 * Modal text prompt: the form holds one text field of up to 100 characters with the given label
 * and default. Any command on it, here only Dismiss, unlocks the ModalPrompt, after which
 * getResults returns the field's current text.
 */
package com.ibm.ive.midp.ams.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class StringPrompt extends ModalPrompt implements CommandListener {
	private Form fForm;
	private TextField fTextField;
	
	public StringPrompt(String title, String description, String defaultString) {
		super();
		fForm = new Form(title);
		fTextField = new TextField(description, defaultString, 100, TextField.ANY);
		fForm.append(fTextField);
		fForm.addCommand(Alert.DISMISS_COMMAND);
		fForm.setCommandListener(this);
	}
	
	public String getResults () {
		return fTextField.getString();
	}
	
	public void commandAction(Command c, Displayable d) {
		unlock();
	}
	
	protected Displayable getDisplayable() {
		return fForm;
	}			
}
