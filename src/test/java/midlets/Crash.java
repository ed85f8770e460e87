/*
 * A Life MIDlet whose startApp always throws IllegalStateException.
 */
package midlets;

/** A MIDlet of the test suite whose start fails. */
public class Crash extends Life {

	protected void startApp() {
		throw new IllegalStateException("no start");
	}
}
