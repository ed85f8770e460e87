/*
 * Shows in a Form how many times the MIDlet has been started, a count kept as decimal text in
 * record 1 of the record store "counter". startApp builds the Form once and calls count, which
 * reads the count, adds one, writes it back and displays it. commandAction sends the Count command
 * to count. Any other command goes to destroyApp, followed by notifyDestroyed.
 */
package example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The example suite of the README: a Form that shows how often the MIDlet has been started,
 * counted in the record store "counter". "Count" adds one, "Exit" ends the MIDlet.
 */
public class CounterMidlet extends MIDlet implements CommandListener {

	private Command fCount = new Command("Count", Command.SCREEN, 1); //$NON-NLS-1$
	private Command fExit = new Command("Exit", Command.EXIT, 1); //$NON-NLS-1$
	private StringItem fValue = new StringItem("Count:", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private Form fForm;

	/** The first start counts and builds the Form; a resume shows it again. */
	protected void startApp() {
		// fForm is null only before the first start, so a resume after pauseApp neither rebuilds
		// the Form nor counts again.
		if (fForm == null) {
			fForm = new Form("Counter"); //$NON-NLS-1$
			fForm.append(fValue);
			fForm.addCommand(fCount);
			fForm.addCommand(fExit);
			fForm.setCommandListener(this);
			count();
		}
		Display.getDisplay(this).setCurrent(fForm);
	}

	/** Adds one to the stored count and shows it. */
	void count() {
		try {
			RecordStore store = RecordStore.openRecordStore("counter", true); //$NON-NLS-1$
			// An empty store counts as 0; otherwise record 1 holds the count as decimal text, so
			// "4" read here becomes 5 below and is written back as "5".
			int value = store.getNumRecords() == 0 ? 0 : Integer.parseInt(new String(store.getRecord(1)));
			byte[] data = String.valueOf(++value).getBytes();
			// The first write must add record 1 because the store has no records yet; every later
			// write replaces record 1 in place.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			fValue.setText(String.valueOf(value));
			System.out.println("Counter: " + value); //$NON-NLS-1$
		} catch (RecordStoreException e) {
			// On failure the exception text is shown where the count would be.
			fValue.setText(e.toString());
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == fCount) {
			count();
		} else {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
