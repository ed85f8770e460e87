/*
 * Exclusive list for choosing between the flat midlet list and category view, saved through
 * DisplaySettings. The entries are appended in the order of LIST_VIEW (0) and CATEGORY_VIEW (1),
 * so a row index and a setting byte are used interchangeably in both directions.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DisplaySettingsPage extends List implements CommandListener,
		IAmsPage {

	MidletList fMidletList;

	DisplaySettingsPage(MidletList midletList) {
		super(MidpMsg.getString("DisplaySettingsPage.constructor.title"),
				List.EXCLUSIVE);
		fMidletList = midletList;
		append(MidpMsg
				.getString("DisplaySettingsPage.constructor.Midlet_List"), null);
		append(MidpMsg
				.getString("DisplaySettingsPage.constructor.Midlet_Groups"),
				null);
		addCommand(Commands.gOkCommand);
		addCommand(Commands.gCancelCommand);
		setCommandListener(this);
	}

	
	public void show() {
		// The stored byte selects the matching row; for example, CATEGORY_VIEW 1 marks the groups
		// entry.
		setSelectedIndex(DisplaySettings.getDisplaySetting(), true);
		AmsMidlet.getDefault().getDisplay().setCurrent(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == Commands.gCancelCommand) {
			// Cancel returns to the midlet list without calling its show method.
			AmsMidlet.getDefault().getDisplay().setCurrent(fMidletList);
		} else if (command == Commands.gOkCommand) {
			int choice = getSelectedIndex();
			try {
				DisplaySettings.setDisplaySetting((byte) choice);
				fMidletList.show();
			} catch (AmsException e) {
				// FIXME: is there a meaningful way to handle this?
			}
		}
	}
}
