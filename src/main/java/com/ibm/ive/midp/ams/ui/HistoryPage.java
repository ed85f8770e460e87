/*
 * Shows the install URL history as a pick list and copies the chosen entry into the URL field of
 * the install page. Each show builds a fresh List from the arrays passed at construction, drawing
 * entries whose validation flag is false in italics. The TextField is shared with the caller, so a
 * selection here edits that field directly before the parent page is shown again.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.server.InstallHistory;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class HistoryPage implements CommandListener, IAmsPage {
	private IAmsPage fParent;
	private TextField fLocationEntry;
	private String[] fHistory;
	private boolean[] fValidationFlags;

	public HistoryPage(
		IAmsPage parent,
		TextField locationEntry,
		String[] history,
		boolean[] validationFlags) {

		fParent = parent;
		fLocationEntry = locationEntry;
		fHistory = history;
		fValidationFlags = validationFlags;
	}

	public void show() {
		List list =
			new List(
				MidpMsg.getString("HistoryPage.constructor.title"),
				List.IMPLICIT,
				fHistory,
				null);
		Font defaultFont = Font.getDefaultFont();
		Font italic = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
			// Flag i styles entry i, so the flags array must not be longer than the history array.
			for (int i = 0; i < fValidationFlags.length; i++)
				list.setFont(i, (fValidationFlags[i] ? defaultFont : italic));

		list.addCommand(Commands.gOkCommand);
		list.addCommand(Commands.gBackCommand);
		list.addCommand(Commands.gClearCommand);
		list.setCommandListener(this);
		AmsMidlet.getDefault().getDisplay().setCurrent(list);
	}

	private void clearHistory() {
		InstallHistory.clear();
	}

	public void commandAction(Command command, Displayable display) {
		List src = (List) display;
		if (command == Commands.gOkCommand || command == List.SELECT_COMMAND) {
			int selection = src.getSelectedIndex();
			if (selection >= 0)
				fLocationEntry.setString(src.getString(selection));
			fParent.show();
		} else if (command == Commands.gBackCommand)
			fParent.show();
		else if (command == Commands.gClearCommand) {
			clearHistory();
			// Clearing empties the stored history and the visible list but stays on this page;
			// fHistory keeps the old entries for a later show.
			src.deleteAll();
		}
	}
}
