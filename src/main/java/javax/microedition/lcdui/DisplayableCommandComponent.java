/*
 * Command bar of a displayable; a pressed button's command goes to dispatchCommand of the
 * displayable peer that owns the bar.
 */
package javax.microedition.lcdui;

/**
 * The command bar of a displayable, for devices without soft keys. Its commands go to the
 * displayable.
 */
class DisplayableCommandComponent extends CommandComponent {

	DisplayableCommandComponent(DisplayablePeer peer) {
		super(peer);
	}

	void fireCommand(Command command) {
		getDisplayablePeer().dispatchCommand(command);
	}
}
