/*
 * Acts as the native-window side of a Display. It creates one native window handle, keeps a list
 * of child Windows in which the most recently added one is current, and turns native events into
 * calls on that current window. Native calls go through Device.syncExec or asyncExec, and
 * one-element arrays carry results out of the Runnables. setCurrent reopens the window when needed
 * and posts peer creation to the display entity's runnable queue. dispatchEvent and
 * dispatchPointerEvent run their switch inside the entity's MemoryController while the thread's
 * entity is the display's, and share fIsOpen, fClosing, fObscured and a held rocker key press.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.client.events.EventManager;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.AmsApplication;
import com.ibm.ive.midp.widgets.IDisplayListener;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.lang.Returnable;
import com.ibm.oti.multimidlet.BaseEntity;

import java.util.Enumeration;

import javax.microedition.midlet.MIDlet;

class DisplayPeer implements IEventListener
{	
	/**
	 * None of these color fields is assigned by Java code in this class; getSpecifiedColor reads
	 * the first six by reference number.
	 */
	static int COLOR_BACKGROUND_RGB;
	static int COLOR_BORDER_RGB;
	static int COLOR_FOREGROUND_RGB;
	static int COLOR_FOREGROUND_UNEDITABLE_TEXT_RGB;
	static int COLOR_HIGHLIGHTED_BACKGROUND_RGB;
	static int COLOR_HIGHLIGHTED_BORDER_RGB;
	static int COLOR_HIGHLIGHTED_FOREGROUND_RGB;
	
	static int COLOR_TITLE_BACKGROUND_RGB;
	static int COLOR_TITLE_FOREGROUND_RGB;
	
	static int COLOR_HYPERLINK_RGB;
	static int COLOR_HIGHLIGHTED_HYPERLINK_RGB;
	static int COLOR_TEXT_HIGHLIGHT_RGB;
	static int COLOR_TEXT_HIGHLIGHT_FOREGROUND_RGB;
	static int COLOR_DISPLAYABLE_BACKGROUND_RGB;
	static int COLOR_DISPLAYABLE_BORDER_RGB;
	
	static int COLOR_TICKER_BACKGROUND_RGB;
	static int COLOR_TICKER_FOREGROUND_RGB;
    static int COLOR_MENU_BACKGROUND_RGB;
    static int COLOR_MENU_FOREGROUND_RGB;
    static int COLOR_MENU_HIGHLIGHTED_BACKGROUND_RGB;
    static int COLOR_MENU_HIGHLIGHTED_FOREGROUND_RGB;
    static int COLOR_MENU_SHADOW_RGB;
    static int COLOR_MENU_DISABLED_TEXT;
    static int COLOR_MENU_DISABLED_BORDER;
    static int COLOR_LIST_SOFT_HIGHLIGHTED_BACKGROUND_RGB;
	static int COLOR_LIST_SOFT_HIGHLIGHTED_FOREGROUND_RGB;
	
	static {
		// Runs once at class initialization, so the native side is set up before any DisplayPeer
		// is constructed or any color is read.
		initImpl();
	}
	
	Display fDisplay;
	Displayable fDisplayable;
	Window fCurrentWindow;
	/**
	 * Child windows in the order they were added; the last one becomes current again when the
	 * current window is removed.
	 */
	FastVector fWindows = new FastVector(4);
	/**
	 * Native handle from createImpl; dispose resets it to 0, and the native calls below all pass
	 * it.
	 */
	int fHandle;
	/**
	 * Square image whose side is the larger shell dimension, so a 240x320 shell gets 320x320 and
	 * either orientation fits.
	 */
	Image fOffscreenBuffer;
	
	/**
	 * Set by close so closedNotify is posted once; open clears it again.
	 */
	boolean fClosing = false;
	boolean fIsOpen = false;
	boolean fMousePressed = false;
	/**
	 * Starts true and stays so until the first show notify event clears it; the focus lost and
	 * hide events set it back.
	 */
	boolean fObscured = true;
	IDisplayListener fDisplayListener;
	/**
	 * Set when the MIDlet-No-Exit property is exactly "yes" (case-sensitive); the close events
	 * then pause and minimize instead of calling close.
	 */
	boolean fMidletNoExit = false;
	/**
	 * Up or down key press withheld while a rocker listener exists, so it can be delivered later
	 * just before the matching release or repeat.
	 */
	private Event lastKeyUpDownPressedEvent=null;

	
	/**
	 * create runs last, so fDisplay and the entity's properties must be usable before the native
	 * window exists.
	 */
	DisplayPeer(Display display, IDisplayListener displayListener) {
		fDisplay = display;
		fDisplayListener = displayListener;
		String noExitProp = (String) fDisplay.fEntity.getMidletManager().getProperties().get("MIDlet-No-Exit");
		if ("yes".equals(noExitProp)) {
			fMidletNoExit = true;
		}
		create();
	}
	
	/**
	 * Returns null for any type other than 0 to 4.
	 */
	DisplayablePeer createDisplayablePeer(Displayable displayable) {
		switch (displayable.getDisplayableType()) {
		case 2: // form
			return new FormPeer(fDisplay, (Form)displayable);
		case 0: // canvas
			return new CanvasPeer(fDisplay, (Canvas)displayable);
		case 3: // alert
			return new AlertPeer(fDisplay, (Alert)displayable);
		case 1:
		case 4:	
			return new DisplayablePeer(fDisplay, displayable);
		}
		
		return null;
	}
	
	/**
	 * Only the title update and repaint run on the calling thread; canvas notification and peer
	 * creation are posted to the display entity.
	 */
	void setCurrent(final Displayable displayable) {
		if (!fIsOpen) {
			open();
		}
		fDisplayable = displayable;
		
		if (displayable.fPeer != null) {
			displayable.fPeer.setTitle(displayable.getTitle());
			// For a canvas, showNotify and the repaint run together on the entity, so the repaint
			// comes after the notification.
			if (displayable.getDisplayableType() == 0) { // canvas
				fDisplay.fEntity.postRunnable(
					new Runnable() {
						public void run() {
							displayable.showNotify();
							displayable.fPeer.repaint();
						}
					}
				);
			}
			else {
				displayable.fPeer.repaint();
			}
			return;
		}
		
		// Peer creation is deferred; by the time it runs the display may have moved on to another
		// displayable.
		fDisplay.fEntity.postRunnable(
			new Runnable() {
				public void run() {
					synchronized (fDisplay.fLock) {
						// Skips the work if another setCurrent replaced this displayable or an
						// earlier posted runnable already built its peer, so repeated calls create
						// one peer at most.
						if (displayable != fDisplay.fCurrent || displayable.fPeer != null)
							return;
						Window window;
						synchronized (Device.gDisplayableLock) {
							window = createDisplayablePeer(displayable);
							int type = displayable.getDisplayableType();
							// Alerts are notified after show and all other types before it; these
							// two checks keep that order.
							if (type != 3) { // call alert.showNotify() after alert.show()
								displayable.callShowNotify();
							}
							window.show();
							if (type == 3) { // call alert.showNotify() after alert.show()
								displayable.callShowNotify();
							}
						}
					}
				}
			}
		);
	}
			
	/**
	 * The new window always becomes current, even if it was already in the list, where it is not
	 * added twice.
	 */
	void addWindow(Window window) {
		// A window on the same native handle as the display covers the previous current window,
		// which is marked invalidated.
		if (fCurrentWindow != null && window.getWindowHandle() == fHandle) {
			fCurrentWindow.fInvalidated = true;
		}
		fCurrentWindow = window;
		
		if (!fWindows.contains(window)) {
			fWindows.addElement(window);
		}
	}
	
	/**
	 * If the removed window was current, the last remaining window becomes current.
	 */
	void removeWindow(Window window) {
		fWindows.removeElement(window);
		if (fCurrentWindow == window) {
			fCurrentWindow = (Window) fWindows.lastElement();
		}
		
		if (fCurrentWindow != null) {
			fDisplayable = fCurrentWindow.getDisplayable();
			fCurrentWindow.fInvalidated = false;
			// Points the entity's update hook at the window now on top so later updates reach it.
			fDisplay.fEntity.fDisplayableUpdateRunnable = fCurrentWindow.fUpdateRunnable;
			// a popup closing over a form window needs no repaint
			if (
				window.getType() == 9 && 
				fCurrentWindow.getType() == 0) 
			{
				return;
			}
			paint();
		}
	}
	
	/**
	 * References 0 to 5 map to the matching static color fields; any other reference yields 0.
	 */
	static int getSpecifiedColor(int colorRef) {
		switch(colorRef) {
		case 0: 
			return COLOR_BACKGROUND_RGB;
		case 1:
			return COLOR_FOREGROUND_RGB;
		case 2:
			return COLOR_HIGHLIGHTED_BACKGROUND_RGB;
		case 3:
			return COLOR_HIGHLIGHTED_FOREGROUND_RGB;
		case 4:
			return COLOR_BORDER_RGB;
		case 5:
			return COLOR_HIGHLIGHTED_BORDER_RGB;

		}
		return 0;		
	}

	public boolean getAllowMenuEvents() {
		return true;
	}

	/**
	 * The one-element array lets the Runnable hand the native result back after syncExec returns.
	 */
	int getHeight() {
		final int[] height = new int[1];
		Device.syncExec(new Runnable() {
			public void run() {
				height[0] = getHeightImpl(fHandle);
			}
		});
		return height[0];
	}

	int getWidth() {
		final int[] width = new int[1];
		Device.syncExec(new Runnable() {
			public void run() {
				width[0] = getWidthImpl(fHandle);
			}
		});
		
		return width[0];
	}
	
	boolean isObscured() {
		return fObscured;
	}

	void bringToTop() {
		Device.asyncExec(new Runnable() {
			public void run() {
				bringToTopImpl(fHandle);
			}
		});
	}

	/**
	 * fHandle is assigned inside syncExec, and syncExec returns before it is read, so the listener
	 * is registered under the real handle.
	 */
	void create() {
		final DisplayPeer peer = this;
		Device.syncExec(new Runnable() {
			public void run() {
				fHandle = createImpl(
					Device.getWindowClassName(), 
					0, 
					0, 
					Device.getShellWidth(),
					Device.getShellHeight());
			}
		});
		Device.addEventListener(peer, fHandle);
		int max = Math.max(Device.getShellWidth(), Device.getShellHeight());
		fOffscreenBuffer = Image.createImage(max, max);
	}

	/**
	 * fIsOpen is set before the native open so that setCurrent does not call open again.
	 */
	void open() {
		fIsOpen = true;
		fClosing = false;
		Device.syncExec(new Runnable() {
			public void run() {
				openImpl(fHandle, Device.gMessageWindow);
				// Only queues the raise through asyncExec; the splash screen is disposed without
				// waiting for it.
				bringToTop();
				Device.disposeSplashScreen();
			}
		});
	}

	void dispose() {
		fIsOpen = false;
		// Always takes element 0, so the loop ends only if disposing a window takes it out of
		// fWindows.
		while (fWindows.size() > 0) {
			Window window = (Window) fWindows.elementAt(0);
			window.dispose();
		}
		
		Device.syncExec(new Runnable() {
			public void run() {
				// The handle check makes a second dispose skip the native calls after fHandle has
				// been reset to 0.
				if (fHandle != 0) {
					Device.removeEventListener(DisplayPeer.this, fHandle);
					disposeImpl(fHandle);
					fHandle = 0;
				}
			}
		});
	}
	
	/**
	 * Always returns false, so the close event is reported as not consumed; only the first call
	 * before the next open posts closedNotify.
	 */
	boolean close() {
		if (fClosing) {
			return false;
		}
		fClosing = true;
		if (fDisplayListener != null) {
			fDisplay.fEntity.postRunnable(
				new Runnable() {
					public void run() {
						fDisplayListener.closedNotify(fDisplay);
					}
				}
			);
		}
		
		return false;
	}
	
	/**
	 * Always returns false; the display globals in Device change only when the native window size
	 * differs from the stored total.
	 */
	boolean handleResize(Event e) {
		int[] dimensions = new int[2];
		getWindowDimensionsImpl(fHandle, dimensions);
		final int width = dimensions[0];
		final int height = dimensions[1];
		
		if (Device.gDisplayTotalWidth != width || Device.gDisplayTotalHeight != height) {
			MidletManager mm = fDisplay.fEntity.getMidletManager();
			// A MIDP 1.0 MIDlet with a shown window is not resized: the relaunch decision is
			// recorded, the MIDlet's destruction is posted, and the stored sizes stay unchanged.
			if (mm.isMidp10()) {
				final MIDlet midlet = mm.getMidlet(fDisplay);
				if (fCurrentWindow != null && fCurrentWindow.fShown) {
					mm.setRelaunchMidlet(Device.requiresMidletRelaunch(fCurrentWindow.getWindowHandle(), 
									  MidpMsg.getString("Device.amsMidletClose"), 
									  MidpMsg.getString("Device.nonAmsMidletRelaunch"),
									  mm.getSuiteName() + mm.getVendorName()));
					fDisplay.fEntity.postRunnable(
						new Runnable() {
							public void run() {
								((MidletSuiteExecutionContext)fDisplay.fEntity).midletDestroyed(midlet);
							}
						}
					);	
					return false;
				}
			}
			
			// Reuses the dimensions array as output, replacing the total size with the client area
			// size.
			getDisplayAreaImpl(dimensions, width, height);
			
			Device.gDisplayTotalWidth = width;
			Device.gDisplayTotalHeight = height;
			Device.gDisplayClientAreaWidth = dimensions[0];
			Device.gDisplayClientAreaHeight = dimensions[1];
		}
		

		// The current window is resized with the event's own coordinates, not the values read
		// above.
		if (fCurrentWindow != null) {
			fCurrentWindow.resize(e.fX, e.fY);
		}
		return false; 
	}
	
	void paint() {
		for (Enumeration enumeration = fWindows.elements(); enumeration.hasMoreElements();) {
			Window window = (Window)enumeration.nextElement();
			window.repaint();
		}
	}
	
	/**
	 * Acts only on the first window whose handle matches the event. A window that has had its
	 * initial paint just flushes its graphics and its content's graphics; any other window gets a
	 * full repaint.
	 */
	void updateScreen(Event e) {
		for (int i = 0; i < fWindows.size(); i++) {
			Window window = (Window) fWindows.elementAt(i);
			if (window.getWindowHandle() == e.fHandle) {
				if (window.fInitialPaint) {
					window.getGraphics().flush();
					window.getDisplayablePeer().fContentComponent.getGraphics().flush();
				} else {
					window.repaint();
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the handler's Boolean, or false if it threw; the exception is printed and not
	 * rethrown.
	 */
	public boolean dispatchEvent(final Event e) {
		
		Returnable toRun = new Returnable() {
			
			public Object run() throws Exception {
				
				 // Re-read on every event from the entity current inside this run, so registering
				 // or dropping a rocker listener takes effect on the next key event.
				 fRockerListener = ((MidletEntity)BaseEntity.getCurrentBaseEntity()).getRockerListener(); 
				
				switch (e.fType) {
					case -16 : { // paint
						updateScreen(e);
						return new Boolean(false);
					}
					case -1 : { // key press
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							// With a rocker listener, an up or down press is withheld and reported
							// as handled; without one it goes straight to the window.
							if (e.fKeyCode == -1  || e.fKeyCode == -2)
							{//if there's a rocker listener register with rocker up/down - don't send to widget
								if (fRockerListener==null) {
									return new Boolean(fCurrentWindow.keyPressed(e.fKeyCode));									
								} else {
									lastKeyUpDownPressedEvent=e;
									return new Boolean(true);
								}
							}																									
							else if (e.fKeyCode == -14  || e.fKeyCode == -15)
							{
								// in case that rocker left and right listeners registered - point it to the rocker listener
								if (fRockerListener!=null) {
									// Left and right events clear any withheld up or down press,
									// so it is never delivered.
									lastKeyUpDownPressedEvent=null;
									return new Boolean(fRockerListener.dispatchEvent(e));
								} else {
									return new Boolean(fCurrentWindow.keyPressed(e.fKeyCode));									
								}
								
							} else {
								return new Boolean(fCurrentWindow.keyPressed(e.fKeyCode));
							}
						}
						return new Boolean(false);
					}
					case -2 : { // key release
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							if (e.fKeyCode == -1  || e.fKeyCode == -2)
							{// with a rocker listener, deliver the held back up/down press first
								if (fRockerListener==null) {
									return new Boolean(fCurrentWindow.keyReleased(e.fKeyCode));									
								} else {
									// A release with no withheld press is swallowed. Otherwise the
									// withheld press is delivered first, so the window sees press
									// and then release in order.
									if(lastKeyUpDownPressedEvent==null ) { 
										return new Boolean(true);
									}
									fCurrentWindow.keyPressed(lastKeyUpDownPressedEvent.fKeyCode);
									lastKeyUpDownPressedEvent=null;
									return new Boolean(fCurrentWindow.keyReleased(e.fKeyCode));
								}
							}																									
							else if (e.fKeyCode == -14  || e.fKeyCode == -15)
							{
								// in case that rocker left and right listeners registered - point it to the rocker listener
								if (fRockerListener!=null) {
									lastKeyUpDownPressedEvent=null;
									return new Boolean(fRockerListener.dispatchEvent(e));
								} else {
									return new Boolean(fCurrentWindow.keyReleased(e.fKeyCode));									
								}
								
							} else {
								return new Boolean(fCurrentWindow.keyReleased(e.fKeyCode));
							}
						}
						return new Boolean(false);
					}
					case -3 : { // key repeat
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							// A withheld up or down press is delivered before the first repeat. If
							// none is withheld while a rocker listener exists, the repeat is
							// swallowed.
							if (e.fKeyCode == -1  || e.fKeyCode == -2)
							{
								if (fRockerListener!=null) {
									if(lastKeyUpDownPressedEvent==null ) { 
										return new Boolean(true);
									}
									fCurrentWindow.keyPressed(lastKeyUpDownPressedEvent.fKeyCode);
									lastKeyUpDownPressedEvent=null;
								} 
							} else if (e.fKeyCode == -14  || e.fKeyCode == -15)
							{
								if (fRockerListener!=null) {
									lastKeyUpDownPressedEvent=null;
									return new Boolean(fRockerListener.dispatchEvent(e));
								}							
							}
							// Without a rocker listener every key code reaches the window's
							// keyRepeated.
							return new Boolean(fCurrentWindow.keyRepeated(e.fKeyCode)); 
						}
						return new Boolean(false);
					}
					case -11 : { // show notify
						// Ignored only when all three hold: a positive second argument, an entity
						// that is not the AMS application, and a set AMS service property.
						if ((e.fArg2 > 0) && !(fDisplay.fEntity instanceof AmsApplication) && isProsystAMS) {
							/*
							 * Work around for an issue with the ProSyst AMS: this show notify
							 * is ignored for MIDlets not run by the AMS itself.
							 */
							return new Boolean(false);
						}
						fObscured = false;
						if (fDisplayListener != null) {
							fDisplayListener.showNotify(fDisplay);
						}
						if (fCurrentWindow != null) {
							fDisplay.fEntity.fDisplayableUpdateRunnable = fCurrentWindow.fUpdateRunnable;
							if (fCurrentWindow.isShown()) {
								fCurrentWindow.setInitialFocus();
							}
						}
						
						/*
						 * If a window gained focus from a different process, there is a chance
						 * that we need to update our screen.
						 */
						updateScreen(e);
						return new Boolean(false);
					}
					// Has no return, so it falls through into the hide notify case and also sends
					// hideNotify to the listener.
					case -12 : { // focus lost, also notifies hide
						fObscured = true;
						if (fCurrentWindow != null) {
							if (fCurrentWindow instanceof PopupChoice) {
								((PopupChoice)fCurrentWindow).cancel();
							}
						}
					}
					case -28 : { // hide notify
						fObscured = true;
						if (fDisplayListener != null) {
							fDisplayListener.hideNotify(fDisplay);
						}
						return new Boolean(false);
					}
					// Without MIDlet-No-Exit this acts like close. With it, the MIDlet may be
					// paused, the window is minimized, and if the window is still shown the event
					// is re-sent through EventManager and a 'Q' key press is delivered.
					case -33 : {
						if (fMidletNoExit) {
							MidletManager mm = fDisplay.fEntity.getMidletManager();
							if (mm.isPauseBehaviorEnabled()) {
								final MIDlet midlet = mm.getMidlet(fDisplay);
								((MidletSuiteExecutionContext)fDisplay.fEntity).pauseApp(midlet);
							}	
							minimize();
							if (fCurrentWindow != null && fCurrentWindow.isShown()) {
								EventManager.getDefault().dispatchEvent(-33,0,0);
							}
							if (fCurrentWindow != null && fCurrentWindow.isShown()) {
								return new Boolean(fCurrentWindow.keyPressed(81)); // 'Q'
							}
							return new Boolean(false);
						} else {
							return new Boolean(close());
						}
					}
					case -15 :
					case 1028 : { // close
						// Same pause-and-minimize path as above, without re-sending the event or
						// sending a key.
						if (fMidletNoExit) {
							MidletManager mm = fDisplay.fEntity.getMidletManager();
							if (mm.isPauseBehaviorEnabled()) {
								final MIDlet midlet = mm.getMidlet(fDisplay);
								((MidletSuiteExecutionContext)fDisplay.fEntity).pauseApp(midlet);
							}	
							minimize();
							return new Boolean(false);
						} else {
							return new Boolean(close());
						}
					}
					case -14 : { // resize
						return new Boolean(handleResize(e));
					}	
					case -17 : { // scroll
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							((DisplayablePeer)fCurrentWindow).fContentComponent.scrollTo(0, e.fScrollOrSelectionIndex);
						}
						return new Boolean(false);
					}
					case -18 : { // character message for a focused text item
						// Character messages are consumed only when focus sits on an item whose
						// content is a TextPeer; otherwise false is returned.
						if (fCurrentWindow != null && fCurrentWindow.fContentComponent != null) {
							Component fc = fCurrentWindow.fContentComponent.fFocusComponent;
							if (fc != null && fc instanceof ItemComponent) {
								ItemComponent ic = (ItemComponent)fCurrentWindow.fContentComponent.fFocusComponent;
								if (ic.fContentComponent instanceof TextPeer) {
									((TextPeer)ic.fContentComponent).sendWMCharMessage(e);
									return new Boolean(true);
								}
							}
						}
						return new Boolean(false);
					}
					case -20: { // back hot key
						/*
						 * it's possible for the back hot key to be pressed when the
						 * focus is on a text item; in that case the text peer
						 * handles it.
						 */
						if (fCurrentWindow != null && fCurrentWindow.fContentComponent != null) {
							Component fc = fCurrentWindow.fContentComponent.fFocusComponent;
							if (fc != null && fc instanceof ItemComponent) {
								ItemComponent ic = (ItemComponent)fCurrentWindow.fContentComponent.fFocusComponent;
								if (ic.fContentComponent instanceof TextPeer) {
									((TextPeer)ic.fContentComponent).backKeyPressed(e);
									return new Boolean(true);
								}
							}
						}
						
						// A shown window gets the event and then the displayable's first BACK
						// command, if it has one.
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							fCurrentWindow.dispatchEvent(e);
							Command back = fDisplayable.getFirstCommandOfType(Command.BACK);
							if (back != null) {
								fDisplayable.sendCommand(back);
							}
							return new Boolean(false);
						}
						// When the back hot key is disabled, this case falls through to default,
						// which does nothing because the window is not shown, and returns false.
						if (!Device.gDisableBackHotKey) {
							/* We are currently on a non-standard Back key */
							navigateBackImpl();
							return new Boolean(close());
						} 
					}
					default : {
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							fCurrentWindow.dispatchEvent(e);
						}
					}
				}
				return new Boolean(false);
			}};
		
		
		
			// The thread's entity is switched to the display's for the handler and restored
			// afterwards to the previous one.
			boolean done = false;
			MemoryController memCon = ((Entity)fDisplay.fEntity).getMemoryController();
			Entity be;
			be = Entity.getCurrentEntity();
			Entity.setThreadsEntity(Thread.currentThread(), fDisplay.fEntity);
				
			try {        	
			   done=((Boolean)memCon.run(toRun)).booleanValue();
			}
			catch (Exception ex) {
			   ex.printStackTrace();
			}
	           
			Entity.setThreadsEntity(Thread.currentThread(), be);
			return done;
			

	
	}

	/**
	 * Only handles stylus down, up and drag; other event types return false.
	 */
	public boolean dispatchPointerEvent(final Event e) {
		Returnable toRun = new Returnable() {
			 public Object run() throws Exception {
				switch (e.fType) {
					case -4 : { // stylus down
						// fMousePressed gates drag events. Where the pointer can be grabbed,
						// entity updates are suspended from stylus down until stylus up.
						fMousePressed = true;
						if (Device.canGrabPointer()) {
							fDisplay.fEntity.fCanUpdate = false;
						}
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							return new Boolean(fCurrentWindow.pointerPressed(e.fX, e.fY));
						}
						break;
					}
					case -5 : { // stylus up
						fMousePressed = false;
						if (Device.canGrabPointer()) {
							fDisplay.fEntity.fCanUpdate = true;
						}
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							return new Boolean(fCurrentWindow.pointerReleased(e.fX, e.fY));
						}
						break;
					}
					case -7 : { // stylus drag
						// A drag without a preceding press is dropped. When the window is not
						// shown the case falls through and returns false.
						if (!fMousePressed) {
							return new Boolean(false);
						}
						if (fCurrentWindow != null && fCurrentWindow.isShown()) {
							return new Boolean(fCurrentWindow.pointerDragged(e.fX, e.fY));
						}
					}
				}
				return new Boolean(false);
			}
	};
	
   // The same entity swap as in dispatchEvent, with the same false result when the handler throws.
   boolean done= false;
   MemoryController memCon = ((Entity)fDisplay.fEntity).getMemoryController();
   Entity be;
   be = Entity.getCurrentEntity();
   Entity.setThreadsEntity(Thread.currentThread(), fDisplay.fEntity);
	
   try {         	
	  done=((Boolean)memCon.run(toRun)).booleanValue();
   }
   catch (Exception ex) {
	  ex.printStackTrace();
   }
            
   Entity.setThreadsEntity(Thread.currentThread(), be);
   
   return done;
}

	public int getX() {
		final int[] ret = new int[1];
		Device.syncExec(new Runnable() {
			public void run() {
				ret[0] = getXImpl(fHandle);
			}
		});
		
		return ret[0];
	}
	
	public int getY() {
		final int[] ret = new int[1];
		Device.syncExec(new Runnable() {
			public void run() {
				ret[0] = getYImpl(fHandle);
			}
		});
		
		return ret[0];
	}

	Displayable getDisplayable() {
		return fDisplayable;
	}

	/**
	 * Clearing fIsOpen makes the next setCurrent call open again to reshow the window.
	 */
	public void hide() {
		fIsOpen = false;
		Device.syncExec(new Runnable() {
			public void run() {
				hideImpl(fHandle);
			}
		});
	}

	/**
	 * Like hide, leaves fIsOpen false so the next setCurrent reopens the window.
	 */
	public void minimize() {
		fIsOpen = false;
		Device.syncExec(new Runnable() {
			public void run() {
				minimizeImpl(fHandle);
			}
		});
	}
	
	
	/**
	 * Null until dispatchEvent first runs; afterwards it holds the listener found on the last key
	 * event.
	 */
	private IEventListener fRockerListener;
	
	IEventListener getRockerListener() {
		return fRockerListener;
	}

	/**
	 * Native counterparts of the methods above. Apart from initImpl, the handle-based calls are
	 * made from Device.syncExec or asyncExec in this class, except getWindowDimensionsImpl in
	 * handleResize, which is called directly.
	 */
	static native void initImpl();
	native int createImpl(String className, int x, int y, int width, int height);
	native void disposeImpl(int handle);
	native void openImpl(int handle, int messageHandle);
	native void hideImpl(int handle);
	native void bringToTopImpl(int handle);
	native void minimizeImpl(int handle);
	native int getXImpl(int handle);
	native int getYImpl(int handle);
	native int getWidthImpl(int handle);
	native int getHeightImpl(int handle);
	native void navigateBackImpl();
	native void getWindowDimensionsImpl(int handle, int[] out);
	native void getDisplayAreaImpl(int[] out, int dx, int dy);
	
	/* True when the ProSyst AMS service is present. */
	private static final boolean isProsystAMS = System.getProperty("AmsService-com.ibm.wctme.mjsp.communications.ProsystService") != null;
}
