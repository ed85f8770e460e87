/*
 * Callback from a ButtonWidget, implemented by CommandComponent to run the button's command.
 */
package javax.microedition.lcdui;

/**
 * Told when a ButtonWidget is fired, by pointer release or by the FIRE key.
 */
interface IButtonListener {
	public void buttonFired(ButtonWidget button);
}
