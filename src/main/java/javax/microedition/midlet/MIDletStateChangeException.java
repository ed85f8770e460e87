/*
 * Carries only an optional message; it adds no fields of its own.
 */
package javax.microedition.midlet;

/**
 * Thrown by a MIDlet that cannot make the state change asked of it.
 */
public class MIDletStateChangeException extends Exception {

	public MIDletStateChangeException() {
	}

	public MIDletStateChangeException(String message) {
		super(message);
	}
}
