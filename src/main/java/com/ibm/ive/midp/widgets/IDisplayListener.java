package com.ibm.ive.midp.widgets;

import javax.microedition.lcdui.Display;

/**
 * Receives notifications when a Display is shown, hidden or closed.
 */
public interface IDisplayListener
{
	/**
	 * Each callback receives the Display whose state changed.
	 */
	public void showNotify(Display source);

	public void hideNotify(Display source);

	public void closedNotify(Display source);
}
