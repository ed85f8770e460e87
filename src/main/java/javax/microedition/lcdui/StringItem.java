/*
 * Holds a string item's text, appearance mode and optional font. The public accessors lock
 * Device.gDisplayableLock and forward changes to the peer only when one exists.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class StringItem extends Item {


	// Text to display in String Item.
	String fText;
	
	StringItemPeer fPeer;
	
	// Appearance mode for hyperlinks.
	int fAppearanceMode;
	
	Font fFont;

	public StringItem(String label, String text) {
		super(label);	
		fText = text;
		fAppearanceMode = PLAIN;
	}

	public StringItem(String label, String text, int appearanceMode) {
		super(label);	

		// Check the appearance mode.
		checkAppearanceMode(appearanceMode);

		fText = text;
		fAppearanceMode = appearanceMode;
	}

	public String getText() {
		synchronized (Device.gDisplayableLock) {
			return fText;
		}	
	}
	
	public void setText(String text) {
		synchronized (Device.gDisplayableLock) {
			// The method returns early when both texts are null or equal, so the peer is not
			// updated for unchanged text.
			if ((fText == null && text == null) ||
				(fText != null && fText.equals(text))) {
				return;
			}
			
			fText = text;
			if (fPeer != null) {
				fPeer.setText(fText);
			}
		}
	}
	
	public int getAppearanceMode() {
		synchronized (Device.gDisplayableLock) {
			return fAppearanceMode;
		}
	}

	public Font getFont() {
		synchronized (Device.gDisplayableLock) {
			return _getFont();
		}
	}
	
	Font _getFont() {
		if (fFont == null) {
			// A null fFont means the default, which is reported as the static-text font.
			return Font.getFont(Font.FONT_STATIC_TEXT);
		} else {
			return fFont;
		}
	}
	
	public void setFont(Font font) {
		synchronized (Device.gDisplayableLock) {
			// If font has not changed, return.
			if (fFont == font) {
				return;
			}			
			fFont = font;
			
			if (fPeer != null) {
				fPeer.setFont(font);
			}
		}
	}
	
	int getType() {
		return 0;
	}
	
	int getHAlignment() {
    // Item's alignment applies only when the LAYOUT_2 bit is set; otherwise text is always
    // left-aligned.
    if((fLayout & Item.LAYOUT_2) != 0) {
      return super.getHAlignment();
    } else {
      return Item.LAYOUT_LEFT;
    }
	}

	ItemComponent getItemComponent() {
		if (fPeer == null) {
			return null;
		}
		// The item component is the peer's parent widget, or null when no peer exists yet.
		return (ItemComponent)((Widget)fPeer).fParent;
	}

}
