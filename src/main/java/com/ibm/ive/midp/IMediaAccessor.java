/*
 * Gives media code a Graphics to draw into, and flushes it either whole or within one rectangle.
 */
package com.ibm.ive.midp;

import javax.microedition.lcdui.Graphics;

public interface IMediaAccessor {
	public Graphics getGraphics();
	public void flushGraphics(Graphics graphics);
	public void flushGraphics(Graphics graphics, int x, int y, int width, int height);
}
