/*
 * Callback interface through which a Displayable's commands reach the application.
 */
package javax.microedition.lcdui;

/**
 * Receives the commands of a Displayable, on the display's event thread.
 */
public interface CommandListener {
	public void commandAction(Command c, Displayable d);
}
