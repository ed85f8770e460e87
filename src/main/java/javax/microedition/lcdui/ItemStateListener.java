/*
 * Callback interface a Form uses to report a user's change to one item.
 */
package javax.microedition.lcdui;

/**
 * Told by a Form when the user changes one of its items.
 */
public interface ItemStateListener {
	public void itemStateChanged(Item item);
}
