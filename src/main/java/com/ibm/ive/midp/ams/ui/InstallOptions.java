/*
 * First install screen, listing the ways to install a suite. The web browser and file browser
 * entries appear only when Device reports support for them, and the URL entry always appears.
 * Picking the URL entry opens a single InstallPage built in the constructor and reused. This list
 * is that page's parent, so its Back command returns here.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class InstallOptions extends List implements CommandListener, IAmsPage {
    private IAmsPage fParent;
    private InstallPage fInstallPage;


    InstallOptions(IAmsPage parent) {
        super(MidpMsg.getString("InstallPage.constructor.title"), List.IMPLICIT);

        fParent = parent;
        fInstallPage = new InstallPage(this);
		if (Device.getSupportsWebBrowser())
			append(MidpMsg.getString("InstallPage.command.install.from.internet"), null);
		if (Device.getSupportsFileBrowser())
			append(MidpMsg.getString("InstallPage.command.install.from.local"), null);
		append(MidpMsg.getString("InstallPage.command.install.from.url"), null);
        
        addCommand(Commands.gSelectCommand);
        addCommand(Commands.gBackCommand);
        addCommand(Commands.gAboutCommand);
        addCommand(Commands.gExitCommand);

        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.equals(Commands.gExitCommand)) {
            AmsMidlet.getDefault().notifyDestroyed();
        } else if (c.equals(Commands.gAboutCommand)) {
            new AboutPage(this).show();
        } else if (c.equals(Commands.gBackCommand)) {
            fParent.show();
        } else {
			// Entries are matched by their text because the optional rows shift the indexes; with
			// no browser support, for example, index 0 is the URL entry.
			String selection = getString(getSelectedIndex());
			if (selection.equals(MidpMsg.getString("InstallPage.command.install.from.internet")))
				Device.launchBrowser();
			else if (selection.equals(MidpMsg.getString("InstallPage.command.install.from.local"))) 
				Device.launchFileBrowser();
			else
        		fInstallPage.show();
        }
    }

    public void show() {
        AmsMidlet.getDefault().getDisplay().setCurrent(this);
    }
}
