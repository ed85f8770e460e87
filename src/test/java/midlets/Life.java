/*
 * A MIDlet that prints each lifecycle call with its runtime class name, so subclasses show up
 * under their own names. startApp gets the start count from count, prints it with the Life-Text
 * property, and shows a form whose commands go to commandAction.
 */
package midlets;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * A MIDlet of the test suite that prints each call of its lifecycle. "Install" asks the platform
 * for the URL of its Install-Url property, "Exit" ends it; it keeps a count of its starts in a
 * record store that other suites may read.
 */
public class Life extends MIDlet implements CommandListener {

	protected void startApp() {
		// count adds a record before counting, so the first start of Life prints 1.
		int count = count();
		System.out.println(getClass().getName() + " startApp " + getAppProperty("Life-Text") + " " + count);
		Form form = new Form(getClass().getName() + " " + count);
		form.addCommand(new Command("Install", Command.SCREEN, 1));
		form.addCommand(new Command("Exit", Command.EXIT, 1));
		form.setCommandListener(this);
		Display.getDisplay(this).setCurrent(form);
	}

	/** The store "life" (own suite) or, from another suite, the store of the suite "Test". */
	int count() {
		try {
			// Only Life itself opens or creates its own store, readable by other suites but not
			// writable by them. Subclasses open "life" with vendor "Tests" and suite "Test", and
			// only read it.
			RecordStore store = getClass() == Life.class ? RecordStore.openRecordStore("life", true, RecordStore.AUTHMODE_ANY, false)
				: RecordStore.openRecordStore("life", "Tests", "Test");
			if (getClass() == Life.class)
				store.addRecord(new byte[1], 0, 1);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count;
		} catch (Exception e) {
			// Any failure, such as a missing store or a refused open, gives -1, which startApp
			// prints in place of a count.
			return -1;
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Commands are told apart by label. Every command other than Exit, including Install,
		// makes the platform request.
		if (c.getLabel().equals("Exit")) {
			// notifyDestroyed does not call destroyApp, so it is called here so that the
			// destroyApp line is also printed on exit.
			destroyApp(true);
			notifyDestroyed();
		} else {
			try {
				System.out.println("platformRequest " + platformRequest(getAppProperty("Install-Url")));
			} catch (Exception e) {
				System.out.println("platformRequest " + e);
			}
		}
	}

	protected void pauseApp() {
		System.out.println(getClass().getName() + " pauseApp");
	}

	protected void destroyApp(boolean unconditional) {
		System.out.println(getClass().getName() + " destroyApp");
	}
}
