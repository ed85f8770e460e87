/*
 * Told the rectangle where media should appear, or that it should be hidden.
 */
package com.ibm.ive.midp;

public interface IMediaContainerListener
{
	public void showMedia(int x, int y, int width, int height);
	public void hideMedia();
}
