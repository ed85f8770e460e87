/*
 * run works off the startApp thread, so the blocking HTTP opens and platform requests do not hold
 * up startApp. It prints checkPermission for HTTP, then opens Http-Url three times and prints each
 * response code or exception, so the output shows how many opens were allowed. It then prints each
 * platformRequest result or exception and ends the MIDlet.
 */
package midlets;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet of the test suite that opens its Http-Url three times, as far as it is let, then asks
 * the platform for a call, a mail and a page, and ends.
 */
public class Requests extends MIDlet implements Runnable {

	protected void startApp() {
		Display.getDisplay(this).setCurrent(new Form("Requests"));
		new Thread(this).start();
	}

	public void run() {
		System.out.println("checkPermission " + checkPermission("javax.microedition.io.Connector.http"));
		for (int i = 0; i < 3; i++) {
			try {
				HttpConnection connection = (HttpConnection) Connector.open(getAppProperty("Http-Url"));
				System.out.println("http " + connection.getResponseCode());
				connection.close();
			} catch (Exception e) {
				System.out.println("http " + e);
			}
		}
		String[] urls = { "tel:123", "mailto:ann@example.org", "http://127.0.0.1/page" };
		for (int i = 0; i < urls.length; i++) {
			try {
				System.out.println("platformRequest " + platformRequest(urls[i]));
			} catch (Exception e) {
				System.out.println("platformRequest " + e);
			}
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
