/*
 * Holds a ticker's text for the TickerPeer that scrolls it. setString replaces the text under
 * Device.gDisplayableLock and, while a peer shows the ticker, sets the ticker again on that peer's
 * displayable so the new text is picked up. fScrollOffset lives here rather than in the peer, so
 * the scroll position is kept.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Text that scrolls across a Displayable. The TickerPeer showing it moves fScrollOffset, so the
 * position is kept when the ticker moves to another Displayable.
 */
public class Ticker {
	String fString;
	TickerPeer fPeer;
	/**
	 * x of the text in the peer; 0 means not started, and the text then enters from the right.
	 */
	int fScrollOffset;

	public Ticker(String str) {
		// A null text is refused here as in setString, so fString is never null.
		if (str == null) {
			throw new NullPointerException();
		}
		fString = str;
	}

	public String getString() {
		synchronized (Device.gDisplayableLock) {
			return fString;
		}
	}

	public void setString(String str) {
		synchronized (Device.gDisplayableLock) {
			if (str == null) {
				throw new NullPointerException();
			}
			fString = str;
			// The displayable's peer re-reads the text on its next update, as for setTicker.
			if (fPeer != null) {
				fPeer.getDisplayablePeer().setTicker(this);
			}
		}
	}

	/**
	 * The text as the peer draws it, on one line.
	 */
	String getFormattedString() {
		// Newlines become spaces so that the ticker scrolls as a single line.
		return Widget.stripNewlines(fString);
	}
}
