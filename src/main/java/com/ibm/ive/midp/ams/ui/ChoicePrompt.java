/*
 * Modal form that shows a title and one exclusive choice group built from the given strings. Any
 * command on the form releases the prompt, and the caller then reads the selection by index or as
 * text.
 */
package com.ibm.ive.midp.ams.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ChoicePrompt extends ModalPrompt implements CommandListener {
    
    private Form		fForm;
    private ChoiceGroup fChoiceGroup;

    ChoicePrompt(String aTitle, String[] choices) {
        fForm = new Form(""); //$NON-NLS-1$
        fForm.append(aTitle);
        // An EXCLUSIVE group keeps one item selected whenever it has items, so choices must not be
        // empty for getResults to find a selected index.
        fChoiceGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, choices, null);
        fForm.append(fChoiceGroup);
        fForm.addCommand(Alert.DISMISS_COMMAND);
        fForm.setCommandListener(this);
    }

    public String getResults() {
        // Returns the text of the selected choice, for example "B" for choices {"A","B"} with
        // index 1 selected.
        return fChoiceGroup.getString(fChoiceGroup.getSelectedIndex());
    }
    
    // CommandListener implementation -----------------------------------------
    
    public void commandAction(Command command, Displayable aDisplayable) {
        // Only Dismiss is added to the form, and any command ends the prompt.
        unlock();
    }
    
    public int getSelectedChoice() {
    	return fChoiceGroup.getSelectedIndex();
    }
    
    protected Displayable getDisplayable() {
        return fForm;
    }
}
