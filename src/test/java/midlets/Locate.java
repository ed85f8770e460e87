/*
 * startApp shows a form and starts a thread, so that getLocation, which blocks for up to its 5
 * second timeout, does not hold up startApp. run prints whether the fix is valid, or prints the
 * exception, and then ends the MIDlet.
 */
package midlets;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.location.LocationProvider;
import javax.microedition.midlet.MIDlet;

/** A MIDlet of the test suite that asks for its location once, prints the answer and ends. */
public class Locate extends MIDlet implements Runnable {

	protected void startApp() {
		Display.getDisplay(this).setCurrent(new Form("Locate"));
		new Thread(this).start();
	}

	public void run() {
		try {
			System.out.println("location " + LocationProvider.getInstance(null).getLocation(5).isValid());
		} catch (Exception e) {
			System.out.println("location " + e);
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
