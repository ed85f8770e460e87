/*
 * Lists the MIDlet suites that the launcher reports as running and lets the user bring one to the
 * front or stop it. show refills the rows from MidletStorage, keeping fRunningMidlets as a map
 * from row text to suite, and then registers as a launcher listener; Back unregisters before
 * returning to the parent. While registered, a suite shutdown removes its row and map entry, and
 * every other launcher callback leaves the list unchanged. Focus and Stop act on the selected row
 * by looking up its text in the map.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.ManifestUtil;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class RunningMidletList extends List implements CommandListener, IMidletSuiteLauncherListener, IAmsPage {

	IAmsPage						fParent;
	MidletSuiteLauncher				fLauncher;
	/**
	 * Maps row text to suite for the rows now shown; rows and entries are added and removed
	 * together.
	 */
	Hashtable						fRunningMidlets = new Hashtable();
	
	public RunningMidletList(IAmsPage parent) {
		super(MidpMsg.getString("RunningMidletList.constructor.title"), Choice.IMPLICIT);

		fParent = parent;
		
		addCommand(Commands.gBackCommand);
		addCommand(Commands.gFocusCommand);
		addCommand(Commands.gStopCommand);	
        addCommand(Commands.gAboutCommand);	
        addCommand(Commands.gExitCommand);	
		
		fLauncher = MidletSuiteLauncher.getDefault();
				
		setCommandListener(this);
	}

	/**
	 * Rebuilds the rows from all stored suites, skipping those the launcher does not report as
	 * running by name and vendor.
	 */
	public void midletDetails() {
		MidletSuiteInfo[] midletSuites = MidletStorage.getAllMidletSuiteInfo();
		// With no stored suites the method returns before clearing, so the earlier rows stay.
		if (midletSuites == null || midletSuites.length == 0) return;
		
		fRunningMidlets.clear();
		
		deleteAll();
		
		for (int i = 0; i < midletSuites.length; i++) {
			MidletSuiteInfo midletSuite = midletSuites[i];
			if (!fLauncher.isMidletSuiteRunning(midletSuite.getSuiteName(), midletSuite.getVendor())) {
				continue;
			}
			String iconName = midletSuite.getIcon();
			Image image = null;
			if (iconName != null) {
				try {
					byte[] iconBytes = ManifestUtil.fileFromZip(midletSuite.getJarFile(), iconName);
					image = Image.createImage(iconBytes, 0, iconBytes.length);
				} catch (RuntimeException e) {
					;					
				}				
			}			
			String text = MidletList.getMidletString(midletSuite.getAppProperties());
			append(text, image);
			
			fRunningMidlets.put(text, midletSuite);
		}			
	}

	public void show() {
		midletDetails();
		fLauncher.addListener(this);	
		AmsMidlet.getDefault().getDisplay().setCurrent(this);
	}
	
	public void commandAction(Command command, Displayable display) {
		if (command.equals(Commands.gExitCommand)) {
			AmsMidlet.getDefault().notifyDestroyed();
		} else if (command.equals(Commands.gAboutCommand)) {
			new AboutPage(this).show();
		} else if (command == Commands.gBackCommand) {
			fLauncher.removeListener(this);
			fParent.show(); 
		} else {
			String key = null;
			MidletSuiteInfo midletSuite = null;
			int idx = getSelectedIndex();
			if (idx >= 0) key = getString(idx);
			// No selection (index -1) or an unmapped row ends the command quietly.
			if (key == null) return;
			midletSuite = (MidletSuiteInfo)fRunningMidlets.get(key);
			if (midletSuite == null) return;
			if (command == Commands.gStopCommand) {
				fLauncher.shutdownMidletSuite(midletSuite);
			} else if (command == Commands.gFocusCommand) {
				fLauncher.activateMidletSuite(midletSuite);
			}
		}
	}
	
	public boolean midletSuiteLaunching(String suite, String vendor) {
		return true;		
	}
	
	/**
	 * For each shown suite matching the name and vendor, finds the first row whose text maps to
	 * that same suite and deletes both the row and its map entry, keeping the two in step.
	 */
	public void midletSuiteShuttingDown(String suite, String vendor) {
		Enumeration keys = fRunningMidlets.elements();
		while (keys.hasMoreElements()) {
			MidletSuiteInfo midletSuite = (MidletSuiteInfo)keys.nextElement();
			if (midletSuite.matches(suite, vendor)) {
				for (int j = 0; j < size(); j++) {
					String str = getString(j);
					if (fRunningMidlets.containsKey(str)) {
						MidletSuiteInfo info2 = (MidletSuiteInfo)fRunningMidlets.get(str);
						if (info2.equals(midletSuite)) {
							delete(j);
							fRunningMidlets.remove(str);
							break;
						}
					}
				}
			}
		}
	}	
	
	public void midletSuiteExit(String suite, String vendor) {;}

	public boolean midletLaunching(String suite, String vendor, String name) {
		return true;		
	}
	
	public void midletLaunched(String suite, String vendor, String name) {;}
	public void midletShuttingDown(String suite, String vendor, String name) {;}
	public void midletSuiteUnresponsive(String suite, String vendor) {;}
	public void midletPaused(String suite, String vendor, String name) {;}
	public void midletResumed(String suite, String vendor, String name) {;}
}
