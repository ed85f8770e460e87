/*
 * Callback interface through which an Item's commands reach the application.
 */
package javax.microedition.lcdui;

/**
 * Receives the commands of an Item, on the display's event thread.
 */
public interface ItemCommandListener {
	public void commandAction(Command c, Item item);
}
