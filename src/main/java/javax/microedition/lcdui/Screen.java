/*
 * Common base of the high-level displayables; the constructor passes the title to Displayable.
 */
package javax.microedition.lcdui;

/**
 * The high-level displayables: Alert, Form, List and TextBox. An Item's owner is a Screen.
 */
public abstract class Screen extends Displayable {
	Screen(String title) {
		super(title);
	}
}
