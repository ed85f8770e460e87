/*
 * Registers two SMS push connections for PushTarget and prints the MIDlet and filter of the
 * second. It then lists all registered connections, unregisters the second, sets an alarm two
 * seconds ahead, and ends. Any exception skips the remaining steps and prints its stack trace, but
 * notifyDestroyed is still reached.
 */
package midlets;

import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;

/** A MIDlet of the SMS push tests: registers push connections and an alarm for PushTarget. */
public class PushRegistrar extends MIDlet {

	protected void startApp() {
		try {
			PushRegistry.registerConnection("sms://:5410", "midlets.PushTarget", "*");
			PushRegistry.registerConnection("sms://:5411", "midlets.PushTarget", "12?");
			System.out.println("Registered: " + PushRegistry.getMIDlet("sms://:5411") + " " + PushRegistry.getFilter("sms://:5411"));
			String[] all = PushRegistry.listConnections(false);
			for (int i = 0; i < all.length; i++)
				System.out.println("Listed: " + all[i]);
			// getMIDlet for the same connection is printed again after the unregister, next to its
			// result.
			System.out.println("Unregistered: " + PushRegistry.unregisterConnection("sms://:5411") + " " + PushRegistry.getMIDlet("sms://:5411"));
			System.out.println("Alarm: " + PushRegistry.registerAlarm("midlets.PushTarget", System.currentTimeMillis() + 2000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
