/*
 * Draws a one-pixel rectangle and reports that size for every item type.
 */
package javax.microedition.lcdui;

/**
 * A one pixel line in the border colour, or in the highlighted border colour while focused.
 */
class PlatformBorder extends Border {
	static final int SIZE = 1;

	int getWidth(int type) {
		return SIZE;
	}

	int getHeight(int type) {
		return SIZE;
	}

	void paint(Component component, Graphics g, boolean focus, int x, int y, int width, int height) {
		g.setColor(focus ? DisplayPeer.COLOR_HIGHLIGHTED_BORDER_RGB : DisplayPeer.COLOR_BORDER_RGB);
		// drawRect covers width + 1 by height + 1 pixels, so callers pass the size minus one, as
		// StringItemPeer does.
		g.drawRect(x, y, width, height);
	}
}
