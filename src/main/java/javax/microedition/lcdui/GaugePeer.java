/*
 * Gauge peer: it registers itself on the Gauge, paints the bar from fValue and fMax, and, when the
 * gauge is interactive, turns LEFT and RIGHT keys into value changes and a state-change
 * notification. The Gauge tells it about changes through update, newMaxValue and
 * incrementAnimationState, each of which only repaints.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * Draws a Gauge as a bar filled in proportion to value / maximum. An indefinite gauge draws a
 * block that moves one step each time its state is set. An interactive gauge takes the focus, and
 * LEFT and RIGHT change its value by one.
 */
class GaugePeer extends Component {
	static final int BAR_HEIGHT = 10;
	static final int MARGIN = 2;
	static final int MIN_WIDTH = 40;
	/**
	 * The block of an indefinite gauge is a quarter of the bar.
	 */
	static final int BLOCKS = 4;

	Gauge fGauge;
	int fAnimationState;

	GaugePeer(ItemComponent parent, Gauge gauge) {
		super(parent);
		fGauge = gauge;
		// The Gauge reaches this peer through fPeer until dispose clears it.
		fGauge.fPeer = this;
	}

	void dispose() {
		super.dispose();
		// Cleared so the Gauge no longer calls into a disposed component.
		fGauge.fPeer = null;
	}

	int getMinimumWidth() {
		return MIN_WIDTH;
	}

	int getMinimumHeight() {
		return BAR_HEIGHT + MARGIN * 2;
	}

	int getPreferredWidth() {
		return Device.getDisplayWidth();
	}

	void incrementAnimationState() {
		fAnimationState++;
		repaint();
	}

	void newMaxValue(int max) {
		repaint();
	}

	// The value changed (Window.ITEM_VALUE_CHANGED)
	void update() {
		repaint();
	}

	void paint(Graphics g) {
		int width = fWidth - MARGIN * 2;
		// Centres the bar vertically within the component's height.
		int y = (fHeight - BAR_HEIGHT) / 2;
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
		g.setColor(hasFocus() ? DisplayPeer.COLOR_HIGHLIGHTED_BORDER_RGB : DisplayPeer.COLOR_BORDER_RGB);
		// One less than the size, because the frame is drawn on the outermost pixels of the bar.
		g.drawRect(MARGIN, y, width - 1, BAR_HEIGHT - 1);
		g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		if (fGauge.fMax == Gauge.INDEFINITE) {
			// An idle indefinite gauge shows only the empty frame.
			if (fGauge.fValue == Gauge.CONTINUOUS_IDLE || fGauge.fValue == Gauge.INCREMENTAL_IDLE) {
				return;
			}
			int block = width / BLOCKS;
			// Example: width 100 makes a block of 25; state 5 gives 5 % 4 = 1, so the block starts
			// at 2 + 25 = 27.
			g.fillRect(MARGIN + (fAnimationState % BLOCKS) * block, y, block, BAR_HEIGHT);
		} else {
			// Multiplying before dividing keeps precision: width 100, value 30, max 60 fills 100 *
			// 30 / 60 = 50 pixels.
			g.fillRect(MARGIN, y, width * fGauge.fValue / fGauge.fMax, BAR_HEIGHT);
		}
	}

	boolean keyPressed(int keyCode) {
		if (!fGauge.fInteractive) {
			return false;
		}
		int step;
		switch (CanvasPeer.getGameAction(keyCode)) {
			case Canvas.LEFT:
				step = -1;
				break;
			case Canvas.RIGHT:
				step = 1;
				break;
			default:
				return false;
		}
		// _setValue schedules the repaint (update)
		synchronized (Device.gDisplayableLock) {
			// The value before the call is kept so that a call that changes nothing notifies no
			// one.
			int value = fGauge.fValue;
			fGauge._setValue(value + step);
			if (fGauge.fValue == value) {
				return true;
			}
		}
		// Notified after the lock is released, so listener code does not run while holding it.
		fGauge.notifyStateChanged();
		return true;
	}

	boolean keyRepeated(int keyCode) {
		// A held key repeats the same one-step change.
		return keyPressed(keyCode);
	}

	/**
	 * Only an interactive gauge takes the focus. Once it has it, LEFT and RIGHT stay in it to change
	 * the value, while UP and DOWN leave it.
	 */
	boolean traverse(int direction, int viewportWidth, int viewportHeight, int[] visRect, int x, int y) {
		if (!fGauge.fInteractive) {
			return false;
		}
		boolean entering;
		// Direction 0 comes with a point, and the gauge takes the focus only when that point falls
		// inside it.
		if (direction == 0) {
			entering = contains(x, y);
		} else if (!hasFocus()) {
			entering = true;
		} else {
			entering = direction == Canvas.LEFT || direction == Canvas.RIGHT;
		}
		// Asks for the whole gauge to be visible.
		visRect[0] = 0;
		visRect[1] = 0;
		visRect[2] = fWidth;
		visRect[3] = fHeight;
		// Repaints so the frame colour follows the focus.
		repaint();
		return entering;
	}
}
