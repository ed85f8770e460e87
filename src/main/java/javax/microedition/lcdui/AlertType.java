/*
 * Alert kinds, fixed as five shared instances, each carrying a sound id. playSound only checks
 * that it got a display and otherwise hands the id to Device.playSound, returning its answer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * The nature of an Alert, and the sound the device plays for it.
 */
public class AlertType {
	public static final AlertType INFO = new AlertType(1);
	public static final AlertType WARNING = new AlertType(2);
	public static final AlertType ERROR = new AlertType(3);
	public static final AlertType ALARM = new AlertType(4);
	public static final AlertType CONFIRMATION = new AlertType(5);

	/**
	 * The sound id passed to the device: 1 INFO, 2 WARNING, 3 ERROR, 4 ALARM, 5 CONFIRMATION.
	 */
	int fSound;

	/**
	 * Package-private, so applications get only the five constants above.
	 */
	AlertType(int sound) {
		fSound = sound;
	}

	/**
	 * Asks the device to play this type's sound; it plays asynchronously.
	 */
	public boolean playSound(Display display) {
		// The display is required but not used beyond this check.
		if (display == null) {
			throw new NullPointerException();
		}
		return Device.playSound(fSound);
	}
}
