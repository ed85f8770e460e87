/*
 * Lets a caller look up a Player's Controls by type name, or get them all.
 */
package javax.microedition.media;

/**
 * An object whose Controls can be looked up by name.
 */
public interface Controllable {
	public Control getControl(String controlType);

	public Control[] getControls();
}
