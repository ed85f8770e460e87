/*
 * Modal list in which the user picks the category of one MIDlet suite, or creates a new user
 * category. The list holds the system groups, then the user groups, then the default category
 * last. Dismissing it, or selecting an item on a device without pointer events, stores the chosen
 * category in the suite info, saves it through MidletStorage and unlocks the prompt. Creating a
 * group runs a string prompt on a separate thread and rebuilds the list once a new name is
 * accepted.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletCategories;
import com.ibm.ive.midp.ams.server.MidletStorage;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class CategorySelectionPage extends ModalPrompt implements
		CommandListener {

	List fList;
	MidletSuiteInfo fMidletSuiteInfo;

	public CategorySelectionPage(MidletSuiteInfo midletSuiteInfo) {
		fMidletSuiteInfo = midletSuiteInfo;
		// The IMPLICIT list must exist before create fills it.
		fList = new List(MidpMsg.getString("GroupSelectionPage.constructor.title"), List.IMPLICIT);
		create();

		fList.addCommand(Alert.DISMISS_COMMAND);
		fList.addCommand(Commands.gCreateGroup);
		fList.setCommandListener(this);

	}

	public void create() {
		// The list is cleared first, so create can rebuild it after a group is added without
		// duplicating entries.
		fList.deleteAll();
		String[] sysGroups = MidletCategories.getSystemGroups();
		for (int i = 0; i < sysGroups.length; i++) {
			fList.append(sysGroups[i], null);
		}
		String[] userGroups = MidletCategories.getUserGroups();
		for (int i = 0; i < userGroups.length; i++) {
			fList.append(userGroups[i], null);
		}
		// The default category is always added, so the list is never empty and a selected index is
		// always present.
		fList.append(MidletCategories.DEFAULT_CATEGORY, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable arg1) {
		// On devices with pointer events, SELECT_COMMAND does not confirm, so only Dismiss stores
		// the choice there.
		if (command == Alert.DISMISS_COMMAND
				|| (command == List.SELECT_COMMAND && !Device
						.hasPointerEvents())) {
			int index = fList.getSelectedIndex();
			String categoryName = fList.getString(index);
			// The suite info is changed and then persisted, and only after that is the modal
			// prompt released.
			fMidletSuiteInfo.setCategory(categoryName);
			MidletStorage.update(fMidletSuiteInfo);
				unlock();
		} else if (command == Commands.gCreateGroup) {
			// The group-name prompt runs on its own thread, so commandAction returns at once while
			// the prompt is open.
			new Thread() {
				public void run() {
					Display display = AmsMidlet.getDefault().getDisplay();
					StringPrompt groupNamePrompt = new StringPrompt(
								MidpMsg.getString("GroupNames.constructor.title"),
								MidpMsg.getString("GroupNames.constructor.message"),
								"");
					groupNamePrompt.open(display);
					String groupName = groupNamePrompt.getResults();
					String message;
					// The name is trimmed before any check, so "  Games " is checked and stored as
					// "Games". A null or blank result shows the empty-name alert.
					if (groupName != null
							&& (groupName = groupName.trim()).length() != 0) {
						// A name is added only if contains rejects it and it is not the default
						// category. Otherwise an "existing group" alert is shown and the list is
						// left unchanged.
						if (!(MidletCategories.contains(groupName,
								2))
								&& !groupName
										.equals(MidletCategories.DEFAULT_CATEGORY)) {
							MidletCategories.addUserCategory(groupName);
							create();
						} else {
							message = MidpMsg.getString(
									"GroupNames.commandAction.existing.group.name.message", //$NON-NLS-1$
									groupName);
							String errorTitle = MidpMsg
									.getString("InstallPage.commandAction.empty.history.title");
							Alert alert = new Alert(errorTitle, message, null,
									AlertType.INFO);
							display.setCurrent(alert);
						}
					} else {
						message = MidpMsg
								.getString("GroupNames.commandAction.empty.group.name.message");
						String errorTitle = MidpMsg
								.getString("InstallPage.commandAction.empty.history.title");
						Alert alert = new Alert(errorTitle, message, null,
								AlertType.INFO);
						display.setCurrent(alert);
					}
				}
			}.start();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.ive.midp.ams.ui.ModalPrompt#getDisplayable()
	 */
	protected Displayable getDisplayable() {
		return fList;
	}
}
