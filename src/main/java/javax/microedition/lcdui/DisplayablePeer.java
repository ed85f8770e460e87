/*
 * Backs a Displayable with a Window whose size starts as the display peer's size; the constructor
 * links the displayable back to this peer, and create builds the ticker, title, content, command
 * and graphics parts. Changes to title, ticker and commands are not applied at once: they record
 * update bits through scheduleUpdate, and update later consumes those bits under
 * Device.gDisplayableLock, either rebuilding the whole window or refreshing only the parts whose
 * bits are set. dispose removes the back link so the displayable stops forwarding to this peer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;

class DisplayablePeer extends Window {
	Displayable fDisplayable;
	Widget fTitleComponent;
	Widget fTickerComponent;
	CommandManager fCommandManager;

	/**
	 * Requires fDisplay.fPeer to be non-null, since the initial width and height are read from it;
	 * the back link set last is what Displayable methods test before forwarding changes.
	 */
	public DisplayablePeer(Display d, Displayable displayable) {
		super(null, d);
		fInvalidated = true;
		fDisplay = d;
		fDisplayable = displayable;
		fX = 0;
		fY = 0;
		fWidth = fDisplay.fPeer.getWidth();
		fHeight = fDisplay.fPeer.getHeight();
		fDisplayable.fPeer = this;
	}

	void create() {
		fTickerComponent = new TickerPeer(this);
		fTitleComponent = generateTitleType();
		createContents();
		fCommandManager = new CommandManager(fDisplayable, this);
		createGraphics();

		if (ScrollBarComponent.isAlwaysVisible()) {
			fContentComponent.createScrollBar();
		}
	}

	/**
	 * Forms and alerts share FormContentComponent, so the cast requires the peer of either type to
	 * be a FormPeer.
	 */
	void createContents() {
		switch (fDisplayable.getDisplayableType()) {
		case (Displayable.TYPE_LIST):
			fContentComponent = new ListContentComponent(this);
			break;
		case (Displayable.TYPE_FORM):
		case (Displayable.TYPE_ALERT):
			fContentComponent = new FormContentComponent((FormPeer) this);
			break;
		default:
			fContentComponent = new FillContentComponent(this);
			break;
		}
	}

	/**
	 * Menus get no title widget, so fTitleComponent stays null for them.
	 */
	Widget generateTitleType() {
		if (fDisplayable.getDisplayableType() == Displayable.TYPE_MENU) {
			return null;
		} else {
			return new TitleComponent(this);
		}
	}

	/**
	 * Clearing the back link makes Displayable.getWidth and getHeight fall back to the full device
	 * size and makes its setters skip the peer.
	 */
	void dispose() {
		super.dispose();
		if (fCommandManager != null) {
			fCommandManager.dispose();
			fCommandManager = null;
		}
		fDisplayable.fPeer = null;
	}

	boolean isMidp10CanvasPeer() {
		MidletManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager();
		if ((getType() == Displayable.TYPE_CANVAS) && mm.isMidp10()) {
			return true;
		}
		return false;
	}

	boolean isFullScreenCanvasPeer() {
		if ((getType() == Displayable.TYPE_CANVAS) && ((CanvasPeer) this).fFullScreen) {
			return true;
		}
		return false;
	}

	int getType() {
		return fDisplayable.getDisplayableType();
	}
	
	/**
	 * The argument is unused; update later reads fDisplayable.fTitle, because 256 is the 0x100 bit
	 * that update tests before calling _setTitle.
	 */
	void setTitle(String title) {
		scheduleUpdate(256);
	}
	
	void setTicker(Ticker t) {
		scheduleUpdate(128);
	}

	void _setTicker(Ticker t) {
		fTickerComponent.update();
	}
	
	void _setTitle(String title) {
		fTitleComponent.update();
	}

	public void addCommand(Command c, int position) {
		scheduleUpdate(64);
	}

	public void removeCommand(Command command, int position) {
		scheduleUpdate(64);
	}

	void dispatchCommand(Command command) {
		fDisplayable.sendCommand(command);
	}

	/**
	 * Graphics are reset before repainting so a stale state is not reused; a canvas also gets its
	 * own repaint call. Every case returns false.
	 */
	boolean dispatchEvent(Event event) {
		switch (event.fType) {
		case -16:
			if (fGraphics != null)
				fGraphics.reset();
			if (isShown()) {
				Device.syncExec(fRepaintRunnable);	
				if (fDisplayable.getDisplayableType() == Displayable.TYPE_CANVAS) {
					((Canvas) fDisplayable).repaint();
				}
			}
			break;
		case -12:
			if (fGraphics != null)
				fGraphics.reset();
			if (fFocusComponent != null)
				fFocusComponent.traverseOut();
			break;
		case -11:
			if (fGraphics != null)
				fGraphics.reset();
			setInitialFocus();
			if (isShown()) {
				Device.syncExec(fRepaintRunnable);	
				if (fDisplayable.getDisplayableType() == Displayable.TYPE_CANVAS) {
					((Canvas) fDisplayable).repaint();
				}
			}
			break;
		case -10:
		case -9:
		case -8:
			fCommandManager.dispatchEvent(event);
			break;
		}
		return false;
	}

	int getMaxWidth(Component c) {
		if (fContentComponent == null)
			return Device.getDisplayWidth();
		else
			return fContentComponent.fWidth;
	}
	public Graphics getGraphics() {
		return fGraphics;
	}

	Displayable getDisplayable() {
		return fDisplayable;
	}

	/**
	 * Non-positive or unchanged sizes are ignored; when the peer is not shown the new size is
	 * stored but layout is skipped. The content component receives deltas, so going from 240x320
	 * to 320x240 passes +80 and -80.
	 */
	public void resize(int newWidth, int newHeight) {
		if (fDisposed || (newWidth <= 0) || (newHeight <= 0))
			return;
		
		if ((newWidth == fWidth) && (newHeight == fHeight))
			return;

		synchronized (fEntityRepaintLock) {
			int oldWidth = fWidth;
			int oldHeight = fHeight;

			fWidth = newWidth;
			fHeight = newHeight;

			if (!isShown()) {
				return;
			}

			clearCachedSizes();
			layout();

			if (fCommandManager != null) {
				fCommandManager.update();
			}

			if (fGraphics != null)
				fGraphics.resetClipRestriction();
			fContentComponent.resizeWithDeltas(newWidth - oldWidth, newHeight - oldHeight);

			if (fDisplayable.getDisplayableType() == Displayable.TYPE_ALERT) {
				((AlertPeer) this).alertResize(newWidth, newHeight);
			}
			repaint();
		}
	}

	DisplayablePeer getDisplayablePeer() {
		return this;
	}
		
	int getMinimumWidth() {
		return Device.getDisplayWidth();
	}

	int getMinimumHeight() {
		return Device.getDisplayHeight();
	}

	static int getDisplayableHeight() {
		return Device.getDisplayHeight();
	}

	static int getDisplayableWidth() {
		return Device.getDisplayWidth();
	}
	
	/**
	 * After the window lays out, the displayable learns the size of the content area rather than
	 * of the whole window.
	 */
	void layout() {
		super.layout();
		fDisplayable.sizeChanged(fContentComponent.fWidth, fContentComponent.fHeight);
	}

	void invalidate() {
		scheduleUpdate(32);
	}
	
	/**
	 * Skipped while already invalidated, so repeated layout changes do not queue extra updates.
	 */
	void layoutChanged(Component c) {
		if (!fInvalidated) {
			scheduleUpdate(32);
		}
	}

	/**
	 * The scheduled flag is cleared before taking the lock, so a request made during this pass
	 * schedules a new one. Any of the low four bits forces a full rebuild through show, and then
	 * the item, command, ticker and title bits are left for a later pass; each bit is cleared
	 * before its action runs. updateLayout runs unless the peer was disposed.
	 */
	void update() {
		if (!fUpdateScheduled) {
			return;
		}

		fUpdateScheduled = false;
		synchronized (Device.gDisplayableLock) {
			if (fDisposed)
				return;
			if ((fUpdateType & 0xf) != 0) {
				fInvalidated = true;
				disposeComponents();	
				if (fCommandManager != null) {
					fCommandManager.dispose();
				}
				fUpdateType &= ~0xf;
				show();
				// don't want to return here, because we need to continue and perform a layout call.
			} else {
				if ((fUpdateType & 0x10) != 0) {
					fUpdateType &= ~0x10;
					fContentComponent.updateItemValues();
				}
				// want to update the peers of the commands to match where their values might
				// have shifted to
				if ((fUpdateType & 0x40) != 0) {
					fUpdateType &= ~0x40;
					if (fCommandManager != null) {
						fCommandManager.update();
					}
				}

				if ((fUpdateType & 0x80) != 0) {
					fUpdateType &= ~0x80;
					_setTicker(fDisplayable.fTicker);
				}

				if ((fUpdateType & 0x100) != 0) {
					fUpdateType &= ~0x100;
					_setTitle(fDisplayable.fTitle);
				}				
			}
		}
		
		super.updateLayout();
	}
	void focusChanged() {
	}
}
