package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class Spacer extends Item {

	// Minimum size of spacer.
	int fMinWidth;
	int fMinHeight;
	
	SpacerPeer fPeer;

	/**
	 * Creates a Spacer with the given minimum size.
	 * @param minWidth the minimum width of the Spacer, in pixels
	 * @param minHeight the minimum height of the Spacer, in pixels
 	* @exception IllegalArgumentException if minWidth or minHeight are negative
	 */
	public Spacer(int minWidth, int minHeight) {
		// A Spacer has no label.
		super(null);	
		setMinimumSize(minWidth, minHeight);
	}
	
	public void setMinimumSize(int minWidth, int minHeight) {
		synchronized (Device.gDisplayableLock) {
			// Both checks run before any field changes, so an invalid argument keeps the previous
			// size.
			if (minWidth < 0) {
				throw new IllegalArgumentException();
			}
			if (minHeight < 0) {
				throw new IllegalArgumentException();
			}
			
			fMinWidth = minWidth;
			fMinHeight = minHeight;
			
			// Set min width and min height on the peer.
			if (fPeer != null) {
				// The peer may lower the stored minimums to fit the item's maximum content size.
				fPeer.setMinimumSize(minWidth, minHeight);
			}
		}
	}
	
	/**
	 * Spacers take no commands or label; these methods always throw.
	 */
	public void addCommand(Command e) {
		throw new IllegalStateException();
	}

	public void setDefaultCommand(Command e) {
		throw new IllegalStateException();
	}

	public void setLabel(String label) {
		throw new IllegalStateException();
	}
	
	int getType() {
		return 2;
	}
	
	public int getMinimumHeight() {
		synchronized (Device.gDisplayableLock) {
			return fMinHeight;
		}
	}
	
	public int getMinimumWidth() {
		synchronized (Device.gDisplayableLock) {
			return fMinWidth;
		}
	}

	ItemComponent getItemComponent() {
		if (fPeer == null) {
			return null;
		}
		return (ItemComponent)((Widget)fPeer).fParent;
	}	
}
