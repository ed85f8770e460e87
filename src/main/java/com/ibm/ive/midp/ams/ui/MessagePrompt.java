/*
 * Builds a modal prompt on an Alert whose commands each map to an integer answer. addResponse adds
 * a SCREEN command and records its value, and when one is chosen, commandAction stores that value
 * in the inherited fReturnValue and calls unlock(). createOkMessagePrompt builds the common
 * single-OK case.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class MessagePrompt extends ModalPrompt implements CommandListener {

    /**
     * Maps each command to its answer. It is created with the first response, when the listener is
     * also attached, so an alert with no responses has no listener.
     */
    Hashtable fReturnValues;

    Alert fAlert;

    public static int OK = 0;

    public static MessagePrompt createOkMessagePrompt(
        String title,
        String message,
        AlertType type) {

        MessagePrompt prompt = new MessagePrompt(title, message, type);
        prompt.addResponse(MidpMsg.getString("Common.Ok"), 0, OK); //$NON-NLS-1$
        return prompt;
    }

    public MessagePrompt(String title, String message) {

        // The default alert type is CONFIRMATION.
        this(title, message, AlertType.CONFIRMATION);
    }

    public MessagePrompt(String title, String message, AlertType type) {

        fAlert = new Alert(title, message, null, type);
    }

    public void commandAction(Command command, Displayable displayable) {

        // Looks up the command object itself; only commands added through addResponse have an
        // entry here.
        fReturnValue = ((Integer) fReturnValues.get(command)).intValue();
        unlock();
    }

    public void addResponse(String message, int priority, int returnValue) {

        Command command = new Command(message, Command.SCREEN, priority);
        if (fReturnValues == null) {
            fReturnValues = new Hashtable();
            fAlert.setCommandListener(this);
        }

        fReturnValues.put(command, new Integer(returnValue));
        fAlert.addCommand(command);
    }

    protected Displayable getDisplayable() {

        return fAlert;
    }

}
