/*
 * Shows the recently launched MIDlet suites as an implicit list and launches the one the user
 * picks. show and each launch rebuild the rows from RecentLaunchHistory, looking up every suite in
 * MidletStorage and keying fEntries by the row text, so commandAction maps the selected row back
 * to its suite through that text. Back returns to the parent page, About opens an about page over
 * this list, and Exit destroys the AMS MIDlet.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.ManifestUtil;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;

import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class RecentLaunchList extends List implements CommandListener, IAmsPage {

	IAmsPage					fParent;
	/**
	 * Maps row text to MidletSuiteInfo and is rebuilt with the rows, so two suites with the same
	 * text leave only the later one here.
	 */
	Hashtable 					fEntries;
		
	RecentLaunchList(IAmsPage parent) {
 		super(MidpMsg.getString("AmsRootMenu.command.recent"), Choice.IMPLICIT);
		fParent = parent;
        addCommand(Commands.gBackCommand);		
        addCommand(Commands.gLaunchCommand);
        addCommand(Commands.gAboutCommand);
        addCommand(Commands.gExitCommand);
		setCommandListener(this);		
	}

	public void commandAction(Command command, Displayable display) {
		if (command.equals(Commands.gExitCommand)) {
			AmsMidlet.getDefault().notifyDestroyed();
		} else if (command.equals(Commands.gAboutCommand)) {
			new AboutPage(this).show();
		} else if (command.equals(Commands.gBackCommand)) {
			fParent.show();
		} else if (command.equals(Commands.gLaunchCommand) 
		    || (command.equals(List.SELECT_COMMAND) && !Device.hasPointerEvents())) {
			// implicit selection only launches on devices without pointer events
			if (size() == 0) return;
			String key = getString(getSelectedIndex());
			MidletSuiteInfo midlet = (MidletSuiteInfo)fEntries.get(key);
			AmsMidlet.getDefault().launchMidlet(midlet);
            // Rebuilt after launching so the rows follow the history as it stands after the
            // launch.
            buildList();
 		}
	}

	public void show() {
		buildList();
		AmsMidlet.getDefault().getDisplay().setCurrent(this);
	}
	
	private void buildList() {
		this.deleteAll();
		fEntries = new Hashtable();
		String [] history = RecentLaunchHistory.getHistory();
		for (int i = 0; i < history.length; i++) {
			MidletSuiteInfo midlet = MidletStorage.get(history[i]);
			String iconName = midlet.getIcon();
			Image image = null;
			if (iconName != null) {
				try {
					byte[] iconBytes = ManifestUtil.fileFromZip(midlet.getJarFile(), iconName);
					image = Image.createImage(iconBytes, 0, iconBytes.length);
				} catch (RuntimeException e) {
					;					
				}				
			}			
			String text = MidletList.getMidletString(midlet.getAppProperties());
			this.append(text, image);
			fEntries.put(text, midlet);
		}
	}
}
