package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.BuildVersion;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AboutPage implements CommandListener, IAmsPage {

	IAmsPage fParent;
	Form fForm;

	/**
	 * The parent is stored before create runs, so the Back command always has a page to go back
	 * to.
	 */
	AboutPage(IAmsPage parent) {
		fParent = parent;
		create();
	}

	void create() {
		fForm = new Form(MidpMsg.getString("AboutPage.buildForm.title")); //$NON-NLS-1$
		// For example, an emulator name "E" with version "1.0" gives "E; 1.0", and the localized
		// build text is added after a space when getBuildVersion is not null.
		String version = BuildVersion.getEmulatorName() + "; " //$NON-NLS-1$
				+ BuildVersion.getEmulatorVersion();
		if (BuildVersion.getBuildVersion() != null) {
			String buildVersion = MidpMsg
					.getString("AboutPage.buildForm.build", BuildVersion.getBuildVersion()); //$NON-NLS-1$
			version += " " + buildVersion; //$NON-NLS-1$
		}
		StringItem prodName = new StringItem(null, version);
		prodName.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		fForm.append(prodName);
		// On a VM that does not define java.fullversion, this line is left out of the form.
		String vmVersion = System.getProperty("java.fullversion"); //$NON-NLS-1$
		if (vmVersion != null) {
			fForm.append(vmVersion);
		}

		fForm.append(MidpMsg
				.getString("AboutPage.buildForm.licensedMaterial")); //$NON-NLS-1$
		fForm.append(MidpMsg.getString("AboutPage.buildForm.copyright")); //$NON-NLS-1$
		fForm.append(MidpMsg.getString("AboutPage.buildForm.trademark")); //$NON-NLS-1$
		fForm.append(new StringItem(MidpMsg
				.getString("AboutPage.buildForm.version"), "MIDP 2.0")); //$NON-NLS-1$

		fForm.addCommand(Commands.gBackCommand);
		fForm.setCommandListener(this);
	}

	public void show() {
		AmsMidlet.getDefault().getDisplay().setCurrent(fForm);
	}

	public void commandAction(Command command, Displayable arg1) {
		// Other commands are ignored, so the page stays on screen.
		if (command == Commands.gBackCommand) {
			fParent.show();
		}
	}
}
