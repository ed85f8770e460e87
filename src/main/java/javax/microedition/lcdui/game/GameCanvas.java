/*
 * Gives game code an off-screen Graphics and polled key states. Drawing goes to fBuffer through
 * fGraphics; flushGraphics asks for a repaint and waits for it, and paint copies the buffer to the
 * screen. Key presses reach hiddenKeyDown, which ORs the game action's bit into fKeyStates under
 * fKeyLock. getKeyStates reads the bits and clears them, and showing or hiding the canvas also
 * clears them.
 */
package javax.microedition.lcdui.game;

import com.ibm.ive.midp.Device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas with an off-screen buffer the size of the display and latched game-key states. The
 * lcdui package reaches the package-private members below through the natives of Canvas
 * (isKeySuppressed, callHiddenKeyDown, callHiddenShowNotify, callHiddenHideNotify) and
 * CanvasPeer (getDisplayGraphics).
 */
public abstract class GameCanvas extends Canvas {
	/**
	 * Each constant is 1 shifted by the game action code, so the result of getGameAction can be
	 * shifted straight into fKeyStates.
	 */
	public static final int UP_PRESSED = 1 << Canvas.UP;
	public static final int DOWN_PRESSED = 1 << Canvas.DOWN;
	public static final int LEFT_PRESSED = 1 << Canvas.LEFT;
	public static final int RIGHT_PRESSED = 1 << Canvas.RIGHT;
	public static final int FIRE_PRESSED = 1 << Canvas.FIRE;
	public static final int GAME_A_PRESSED = 1 << Canvas.GAME_A;
	public static final int GAME_B_PRESSED = 1 << Canvas.GAME_B;
	public static final int GAME_C_PRESSED = 1 << Canvas.GAME_C;
	public static final int GAME_D_PRESSED = 1 << Canvas.GAME_D;

	boolean fSuppressKeyEvents;
	Image fBuffer;
	Graphics fGraphics;
	/**
	 * Bits of the game keys pressed since the last getKeyStates.
	 */
	int fKeyStates;
	/**
	 * Guards fKeyStates, which hiddenKeyDown sets and the read and show or hide methods clear.
	 */
	Object fKeyLock = new Object();

	protected GameCanvas(boolean suppressKeyEvents) {
		fSuppressKeyEvents = suppressKeyEvents;
		// The buffer has the full display size, fixed at construction.
		fBuffer = Image.createImage(Device.getDisplayWidth(), Device.getDisplayHeight());
		fGraphics = fBuffer.getGraphics();
	}

	/**
	 * The Graphics of the off-screen buffer; the canvas peer resets its clip to the whole buffer
	 * when the canvas is shown or resized.
	 */
	protected Graphics getGraphics() {
		return fGraphics;
	}

	/**
	 * Reading clears the latch, so a key pressed and released between two reads is still seen
	 * once.
	 */
	public int getKeyStates() {
		synchronized (fKeyLock) {
			int states = fKeyStates;
			fKeyStates = 0;
			return states;
		}
	}

	public void paint(Graphics g) {
		// Copies the whole buffer to the canvas origin.
		g.drawImage(fBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void flushGraphics() {
		flushGraphics(0, 0, getWidth(), getHeight());
	}

	/**
	 * Repaints the region from the buffer and waits until it is on the display. A region of no
	 * width or height does nothing.
	 */
	public void flushGraphics(int x, int y, int width, int height) {
		if (width < 1 || height < 1) {
			return;
		}
		// serviceRepaints returns only after the queued repaint, and so paint, has run.
		repaint(x, y, width, height);
		serviceRepaints();
	}

	boolean isKeySuppressed() {
		return fSuppressKeyEvents;
	}

	/**
	 * Latches the game key of keyCode; false when keyCode is no game key.
	 */
	boolean hiddenKeyDown(int keyCode) {
		int action = getGameAction(keyCode);
		// getGameAction gives 0 for a key that has no game action.
		if (action == 0) {
			return false;
		}
		synchronized (fKeyLock) {
			// A FIRE key sets the FIRE_PRESSED bit, and it stays set until the next getKeyStates.
			fKeyStates |= 1 << action;
		}
		return true;
	}

	/**
	 * Keys pressed before the canvas was shown do not count.
	 */
	void hiddenShowNotify() {
		synchronized (fKeyLock) {
			fKeyStates = 0;
		}
	}

	void hiddenHideNotify() {
		// Clearing on hide too means no press is carried over to the next time the canvas is
		// shown.
		synchronized (fKeyLock) {
			fKeyStates = 0;
		}
	}

	Graphics getDisplayGraphics() {
		return fGraphics;
	}
}
