/*
 * Implements the peer behind a Canvas: it builds a CanvasComponent as the content area and
 * installs a runnable on the entity that flushes the offscreen graphics to the display. It maps
 * key codes to game actions and back. Show and hide events go to the canvas media accessor and,
 * for a GameCanvas, to its hidden notify hooks, before the superclass runs. Resizing and
 * full-screen toggles record the new state, redo layout and repaint. For a GameCanvas, the clip of
 * its native display graphics is reset at construction and on each shown resize.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

import javax.microedition.lcdui.game.GameCanvas;

class CanvasPeer extends DisplayablePeer {
	boolean fFullScreen;
	boolean fSuppressGameKeys;
	GameCanvas fGameCanvas;	
	boolean fIsGameCanvas=false;
	
	public CanvasPeer(Display display, Canvas canvas) {
				
		super(display, canvas);
		fFullScreen = canvas.isFullScreen();
		fIsGameCanvas=false;
		fSuppressGameKeys=false;
		if(canvas instanceof GameCanvas) {
			fIsGameCanvas=true;
			fGameCanvas=(GameCanvas) canvas;
			// Key suppression is read once from the canvas here and is not refreshed later by this
			// class.
			fSuppressGameKeys = canvas.isKeySuppressed((GameCanvas)canvas);
			//by default set the clipping to full screen.
			Graphics g=getDisplayGraphics((GameCanvas) fDisplayable);
			// The native call may give no graphics object, so the clip is reset only when one
			// exists.
			if(g != null) {
				g.resetClipRestriction();
			}
		}
	}

	/**
	 * A canvas gets no scroll bar, so this override does nothing.
	 */
	void createScrollBar() {}

	boolean isGameKey(int keyCode){
		try {
			// getGameAction returns 0 for an unmapped code and throws for code 0, so both count as
			// "not a game key": code 32 gives FIRE and true, while 0 and 7 give false.
			return !(getGameAction(keyCode) == 0);
		} catch(IllegalArgumentException ie){
			return false;
		}
	}
	
	void showNotify() {
		Canvas canvas = ((Canvas)fDisplayable);
        // Media is placed over the content component's current bounds before the GameCanvas hook
        // and the superclass notification run.
        canvas.fMediaAccessor.showMedia(fContentComponent.fX,fContentComponent.fY,fContentComponent.fWidth,fContentComponent.fHeight);
      //notify the gameCanvas that we are going to show it.
		if(fIsGameCanvas){
			canvas.callHiddenShowNotify((GameCanvas)fDisplayable);
		}
		super.showNotify();
	}

	void hideNotify() {
		Canvas canvas = ((Canvas)fDisplayable);
		canvas.fMediaAccessor.hideMedia();
		//notify the gameCanvas that we are going to hide it.
		if(fIsGameCanvas){
			canvas.callHiddenHideNotify((GameCanvas)fDisplayable);
		}
		super.hideNotify();
	}
	
	/**
	 * Inverse of getGameAction for the primary codes only: FIRE gives -5 even though 10 and 32
	 * also map to FIRE. An unknown action throws IllegalArgumentException.
	 */
	static int getKeyCode(int gameAction) {
		switch (gameAction) {
			case Canvas.UP: return -1;
			case Canvas.DOWN: return -2;
			case Canvas.LEFT: return -3;
			case Canvas.RIGHT: return -4;
			case Canvas.FIRE: return -5;
			case Canvas.GAME_A: return 65;
			case Canvas.GAME_B: return 66;
			case Canvas.GAME_C: return 67;
			case Canvas.GAME_D: return 68;
		}
		throw new IllegalArgumentException();
	}

	static int getGameAction(int keyCode) {
		switch (keyCode) {
			case -1: return Canvas.UP;
			case -2: return Canvas.DOWN;
			case -3: return Canvas.LEFT;
			case -4: return Canvas.RIGHT;
			case -5:
			case 10:
			case 32: return Canvas.FIRE;
			case 65:
			case (byte)'a': return Canvas.GAME_A;
			case 66:
			case (byte)'b': return Canvas.GAME_B;
			case 67:
			case (byte)'c': return Canvas.GAME_C;
			case 68:
			case (byte)'d': return Canvas.GAME_D;
			// Only code 0 throws; any other unmapped code falls through and returns 0.
			case 0: 
				throw new IllegalArgumentException();
		}
		return 0;
	}

	void setInitialFocus() {
		fFocusComponent = fContentComponent;
	}

	void setFullScreenMode(boolean fullscreen) {
		// Returning early on an unchanged mode avoids a needless relayout and repaint.
		if (fullscreen == fFullScreen) {
			return;
		}
		fFullScreen = fullscreen;
		// Title and ticker are refreshed first, then the whole displayable is laid out and
		// repainted.
		fTitleComponent.update();
		fTickerComponent.update();
		layout();
		repaint();
	}

	int getHeight() {
		// Reports the content area's height, not the height of the whole displayable.
		return fContentComponent.fHeight;
	}

	void createDisplayablePeerOnly() {
		super.create();
	}

	void disposeDisplayablePeerOnly() {
		super.dispose();
	}

	void dispose() {
		super.dispose();
	}

	void createContents() {
		fContentComponent = new CanvasComponent(this);
		fEntity.fCanvasFlushRunnable = new Runnable() {
			public void run() {
				//synchronized to prevent the display to be flushed
				//before the Canvas.paint method completion.
				synchronized(Device.gDisplayableLock){
					// A displayable that is not shown is never flushed, even if it painted into
					// its buffer.
					if (!isShown()) {
						return;
					}

					// Flush graphics to the display
					fGraphics.flush(0, 0, fWidth, fHeight);
				}
			}
		};
	}

	public void resize(int width, int height) {
		// Non-positive sizes and unchanged sizes are ignored, so no relayout or repaint happens.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (width == fWidth && height == fHeight) {
			return;
		}
		// The new size is stored under the repaint lock even when hidden; layout and clip resets
		// wait until the peer is shown and resized again.
		synchronized (fEntityRepaintLock) {

			fWidth = width;
			fHeight = height;
			if (!isShown()) {
				return;
			}

			layout();
                        //reset the clip of the offscreen buffer.
			if(fGraphics != null){
				fGraphics.resetClipRestriction();
			}
			//by default set the clipping to full screen.
			if (fIsGameCanvas){
				Graphics g=getDisplayGraphics((GameCanvas) fDisplayable);
				if(g != null) {
					g.resetClipRestriction();
				}
			}
			// Update content
			repaint();
			((Canvas)fDisplayable).repaint();
		}
	}

	native Graphics getDisplayGraphics(GameCanvas g);
	
	static int getDisplayableHeight(String ttl, Ticker tkr, FastVector items, boolean isFullScreen) {

		int height = DisplayablePeer.getDisplayableHeight();

		if (isFullScreen) {
			return height;
		}

		boolean hasTitle = ttl != null;
		// The title adds 0 either way, so the reduction is TICKER_MIN_HEIGHT when a ticker exists
		// and 0 otherwise.
		int titleTickerHeight = Math.max((hasTitle ? 0 : 0), (tkr != null ? TickerPeer.TICKER_MIN_HEIGHT : 0));
		height = height - titleTickerHeight;
		MidletEntity ent = (MidletEntity) Entity.getCurrentEntity();
		// MIDP 1.0 midlets also lose the fixed command area height.
		if (ent.getMidletManager().isMidp10()) {
			height = height - CommandManager.getFixedDisplayHeight();
		}
		return height;
	}

	static int getDisplayableWidth(String ttl, Ticker tkr, FastVector items, boolean isFullScreen) {
		// Width is always the full display width; the arguments are not used.
		return Device.getDisplayWidth();
	}
	
	/**
	 * @see javax.microedition.lcdui.Displayable#dispatchCommand
	 */
	void dispatchCommand(Command command) {
		super.dispatchCommand(command);
		// After a command is handled, focus goes back to the canvas content if the canvas is still
		// shown.
		if (isShown()) {
			setFocus(fContentComponent);
		}
	}
}
