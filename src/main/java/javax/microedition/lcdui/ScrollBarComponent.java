/*
 * Keeps the numbers that a scroll bar is drawn from, as Scrollable supplies them through
 * setValues. All three values are replaced together on each call.
 */
package javax.microedition.lcdui;

/**
 * The vertical scroll bar of a Scrollable: it keeps the content height, the scroll position and
 * the visible height. It takes TOTAL_WIDTH pixels at the right of the content (see
 * Scrollable.setContentWidth).
 */
class ScrollBarComponent extends Widget {
	static final int WIDTH = 10;
	/**
	 * The bar's width plus one pixel on each side.
	 */
	static final int TOTAL_WIDTH = WIDTH + 2;

	int fMaximum;
	/**
	 * The scroll position within fMaximum, with fVisible pixels shown from it.
	 */
	int fValue;
	int fVisible;

	ScrollBarComponent(Scrollable scrollable) {
		super(scrollable);
	}

	/**
	 * The bar is shown only while the content is taller than its frame (Scrollable.layout).
	 */
	static boolean isAlwaysVisible() {
		return false;
	}

	void setValues(int maximum, int value, int visible) {
		fMaximum = maximum;
		fValue = value;
		fVisible = visible;
	}
}
