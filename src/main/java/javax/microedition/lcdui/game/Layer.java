/*
 * Base class for game layers. It keeps position, size and visibility behind fLock, so a reader
 * never sees a half-made change. Public getters and setters take the lock. setWidth and setHeight
 * do not, and leave the locking to the subclass that calls them.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

/**
 * A visual element of a game: its position, size and visibility. Subclasses set the size and
 * guard their own state with fLock, which these methods also hold.
 */
public abstract class Layer {
	Object fLock = new Object();
	int fX;
	int fY;
	int fWidth;
	int fHeight;
	boolean fVisible = true;

	/**
	 * The package-private constructor lets only classes in this package extend Layer.
	 */
	Layer() {
	}

	public final int getHeight() {
		synchronized (fLock) {
			return fHeight;
		}
	}

	public final int getWidth() {
		synchronized (fLock) {
			return fWidth;
		}
	}

	public final int getX() {
		synchronized (fLock) {
			return fX;
		}
	}

	public final int getY() {
		synchronized (fLock) {
			return fY;
		}
	}

	public final boolean isVisible() {
		synchronized (fLock) {
			return fVisible;
		}
	}

	public void move(int dx, int dy) {
		synchronized (fLock) {
			// A relative move: the offsets are added under one lock, so x and y change together.
			fX += dx;
			fY += dy;
		}
	}

	public abstract void paint(Graphics g);

	public void setPosition(int x, int y) {
		synchronized (fLock) {
			fX = x;
			fY = y;
		}
	}

	public void setVisible(boolean visible) {
		synchronized (fLock) {
			fVisible = visible;
		}
	}

	void setWidth(int width) {
		fWidth = width;
	}

	void setHeight(int height) {
		fHeight = height;
	}
}
