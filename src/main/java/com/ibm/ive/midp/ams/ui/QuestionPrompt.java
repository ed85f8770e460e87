package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 *  This class shows a modal question prompt, such as a Yes/No prompt.
 */

class QuestionPrompt extends ModalPrompt implements CommandListener {
	
	Hashtable	fReturnValues;
	Alert		fAlert;
	
	/**
	 * These values are what a Yes/No prompt reports back through fReturnValue.
	 */
	public static final int YES = 0;
	public static final int NO = 1;
	
	/**
	 * A Yes-No input
	 */
	public static QuestionPrompt createYesNoQuestionPrompt(String title, String message) {
		QuestionPrompt question = new QuestionPrompt(title, message);
		// In lcdui a lower priority number ranks a command higher, so Yes is placed ahead of No.
		question.addResponse(MidpMsg.getString("ActionStatus.promptForAnswer.yes"), 0, YES);
		question.addResponse(MidpMsg.getString("ActionStatus.promptForAnswer.no"), 1, NO);
		return question;
	}

	/**
	 * A Question with no predefined answers.  Answers are assigned by adding commands.
	 */
	public QuestionPrompt(String title, String message){
		this(title,message,AlertType.CONFIRMATION);
	}
	
	/**
	 * A Question with no predefined answers.  Answers are assigned by adding commands.
	 */
	public QuestionPrompt(String title, String message, AlertType type){
		fAlert = new Alert(title, message, null, type);
	}
	
	/**
	 * CommandListener implementation
	 */
	public void commandAction(Command command, Displayable display){
		// The answer is stored before unlock(), so the released waiter finds it set.
		fReturnValue = (Integer) fReturnValues.get(command);
		unlock();
	}

	/**
	 * Add a command dynamically.
	 */
	public void addResponse(String label, int priority, int returnValue){
		Command cmd = new Command(label, Command.SCREEN, priority);
		// The map and the listener are created with the first response. A prompt with no responses
		// never reaches commandAction.
		if(fReturnValues==null){ 
			fReturnValues = new Hashtable();
			fAlert.setCommandListener(this);
		}
		
		fReturnValues.put(cmd,new Integer(returnValue));
		fAlert.addCommand(cmd);
	}

	protected Displayable getDisplayable(){
		return fAlert;
	}
}
