package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;

/**
 * The PermissionForm class presents a menu of options to the user and blocks
 * until the user makes a selection.
 */
class PermissionForm extends Form {

	/** Text of options */
    ChoiceGroup fChoice;

    /** True until a command is processed in commandAction */
    boolean fRunning;

    PermissionForm(String message, String[] options, int initialSelection) {
        super("");

        append(message);
        fChoice = new ChoiceGroup(null, Choice.EXCLUSIVE, options, null);
        // The initial selection is set on the choice implementation before the form is shown;
        // getSelection reads the same field back.
        fChoice.fChoice.setSelectedIndex(initialSelection, true);
        append(fChoice);

        _addCommand(new Command(MidpMsg.getString("Common.Ok"),
			Command.SCREEN, 1));

        fCommandListener = new PermissionFormCommandListener();

        fRunning = true;
    }
    
    private class PermissionFormCommandListener implements CommandListener {
        public void commandAction(Command command, Displayable d) {
            // Cleared before notifyAll so the dispatch loops in PermissionDialog exit and a thread
            // waiting on d's monitor wakes.
            fRunning = false;
            synchronized (d) {
                d.notifyAll();
            }
        }
	}

	/**
	 * Returns the index of the current selection.
	 * 
	 * @return index of current selection
	 */
	int getSelection() {
		return fChoice.fChoice.fSelectedIndex;
	}
	
}
