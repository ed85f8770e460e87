/*
 * Places the player's native video either in a PlayerItem or directly on a Canvas, handing
 * geometry and a Graphics to native code. initDisplayMode may run only once: it chooses the
 * accessor and sets gui, which the display setters require. After that, showMedia and hideMedia
 * act as the container listener callbacks. Location and size set through this control override the
 * geometry the container passes in.
 */
package com.ibm.media;

import com.ibm.ive.midp.IMediaAccessor;
import com.ibm.ive.midp.IMediaCanvasAccessor;
import com.ibm.ive.midp.IMediaContainerListener;
import com.ibm.ive.midp.MediaAccessManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public class NativeVideoControl 
				implements 
					VideoControl,
					IMediaContainerListener { 
	private final NativePlayer	player;
	private IMediaAccessor			accessor;
	private Object							gui;
	/**
	 * Display geometry; the size stays 100 by 100 until setDisplaySize is called.
	 */
	private int									x, y, height = 100, width = 100;
	private boolean							isShown;
	/**
	 * Once set, the stored values replace the ones passed to showMedia.
	 */
	private boolean							isDisplaySizeSet;
	private boolean							isDisplayLocationSet;
	
	public NativeVideoControl(NativePlayer aPlayer) {
		player = aPlayer;
	}

	public int getDisplayHeight() {
		if (null == gui) {
			throw new IllegalStateException();
		}
		return height;
	}
	
	public int getDisplayWidth() {
		if (null == gui) {
			throw new IllegalStateException();
		}
		return width;
	}
	
	public int getDisplayX() {
		return x;
	}
	
	public int getDisplayY() {
		return y;
	}
	
	public byte[] getSnapshot(String aFmt) throws MediaException {
		if (null == gui) {
			throw new IllegalStateException();
		}
		
		// No snapshot format is supported, so once initialized this always throws MediaException.
		throw new MediaException();
	}
	
	public int getSourceHeight() {
		return getSourceHeight(player.filterGraph);
	}
	
	public int getSourceWidth() {
		return getSourceWidth(player.filterGraph);
	}
	
	public Object initDisplayMode(int aMode, Object aGui) {
		// A second call finds accessor already set and fails.
		if (null != accessor) {
			throw new IllegalStateException();
		}
		if (USE_GUI_PRIMITIVE == aMode) {
			// For USE_GUI_PRIMITIVE, aGui may only be null or the Item class name, and a new
			// PlayerItem is returned.
			if (
					(null != aGui) &&
					!"javax.microedition.lcdui.Item".equals(aGui)) {
				throw new IllegalArgumentException();
			}
			aGui = new PlayerItem(this);
			accessor = MediaAccessManager.getAccessor(aGui);
			isShown = true;
		} else if (USE_DIRECT_VIDEO == aMode) {
			if (!(aGui instanceof Canvas)) {
				throw new IllegalArgumentException();
			}
			// Direct video registers as the canvas listener and starts hidden; it draws at once
			// only if the canvas is already shown.
			accessor = MediaAccessManager.getAccessor(aGui);
			((IMediaCanvasAccessor)accessor).addListener(this);
			isShown = false;
			if (((Canvas)aGui).isShown()) {
				showMedia(x, y, width, height);
			}
		} else
			throw new IllegalArgumentException();
		gui = aGui;
		return aGui;
	}
	
	public void setDisplayFullScreen(boolean aEnabled) throws MediaException {
		if (null == gui) {
			throw new IllegalStateException();
		}
		// Only leaving full screen off is supported.
		if (aEnabled) {
			throw new MediaException();
		}
	}
	
	public void setDisplayLocation(int aX, int aY) {
		if (null == gui) {
			throw new IllegalStateException();
		}
		// The location applies only to a Canvas; for an item the call has no effect.
		if (gui instanceof Canvas) {
			isDisplayLocationSet = true;
			this.x = aX;
			this.y = aY;
			showMedia(aX, aY, width, height);
		}
	}
	
	public void setDisplaySize(int aWidth, int aHeight) throws MediaException {
		if (
				aWidth <= 0 ||
				aHeight <= 0) {
			throw new IllegalArgumentException();
		}
		if (null == gui) {
			throw new IllegalStateException();
		}
		// For a CustomItem, the preferred size is updated too.
		if(gui instanceof CustomItem){
			((CustomItem)gui).setPreferredSize(aWidth,aHeight);
		}
		isDisplaySizeSet = true;
		this.width = aWidth;
		this.height = aHeight;
		showMedia(x, y, aWidth, aHeight);
	}
	
	public void setVisible(boolean aShow)	{
		if (null == gui) {
			throw new IllegalStateException();
		}
		isShown = aShow;
		setVisible(player.filterGraph, aShow);
	}
	
	public void hideMedia()	{
		// Hides the native video without clearing isShown, so a later showMedia passes the earlier
		// visibility again.
		setVisible(player.filterGraph, false);
	}
	
	public void showMedia(int aX, int aY, int aW, int aH) {
		// A location or size set through this control replaces the arguments, then the Graphics
		// translation is added to x and y. For example, arguments (0,0,240,320) with a set size of
		// 176x144 and a translation of (0,20) draw 176x144 at (0,20).
		if (isDisplayLocationSet) {
			aX = x;
			aY = y;
		}
		if (isDisplaySizeSet) {
			aW = width;
			aH = height;
		}
				
		Graphics g = accessor.getGraphics();					
		if (null != g) {
			aX += g.getTranslateX();
			aY += g.getTranslateY();
		}
		showMedia(player.filterGraph, g, aX, aY, aW, aH, isShown);
	}

	private native int	getSourceHeight(long aHandle);
	private native int	getSourceWidth(long aHandle);
	private native int	showMedia(long aHandle, Graphics aGraphics, int aX, int aY, int aW, int aH, boolean aShown);
	private native int	setVisible(long aHandle, boolean aShow);
}
