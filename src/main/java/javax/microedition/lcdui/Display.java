package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.midlet.execution.IMidletAccessor;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;

import javax.microedition.midlet.MIDlet;

/**
 * Display represents the manager of the display and input devices of the system.
 */
public class Display {
	/**
	 * An element in a non-multiple choice list.
	 */
	public static final int LIST_ELEMENT = 1;
	/**
	 * An element in a choice group.
	 */
	public static final int CHOICE_GROUP_ELEMENT = 2;
	/**
	 * The alert type.
	 */
	public static final int ALERT = 3;
	/**
	 * The color of the background.
	 */
	public static final int COLOR_BACKGROUND = 0;
	/**
	 * The color of the foreground.
	 */
	public static final int COLOR_FOREGROUND = 1;
	/**
	 * The color of the background in highlight mode.
	 */
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	/**
	 * The color of the foreground in highlight mode.
	 */
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	/**
	 * The color of the border.
	 */
	public static final int COLOR_BORDER = 4;
	/**
	 * The color of the border in highlight mode.
	 */
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;
	
	Displayable fCurrent = null;
	Displayable fPrevious = null;
	private IMidletAccessor fAccessor;
	DisplayPeer fPeer;
	Object fLock = new Object();
	boolean fPauseSetCurrent = false;
	Runnable fSetCurrentRunnable;
	/**
	 * Captured once at construction; later calls and posted runnables use this entity, not
	 * whichever entity is current at that time.
	 */
	MidletEntity fEntity = (MidletEntity) Entity.getCurrentEntity();
	
	static {
		// Loading Display fails with IllegalStateException when the running MIDlet manager is not
		// running LCDUI.
		MidletManager mm = ((MidletEntity)Entity.getCurrentEntity()).getMidletManager();
		if (!mm.isRunningLCDUI()) {
			throw new IllegalStateException(MidpMsg.getString("RuntimeEnvironment.ui.libraryMixError")); //$NON-NLS-1$
		}
	}

	/**
	 * With a null midlet no accessor is fetched; getDisplay always passes a non-null one.
	 */
	Display(MIDlet midlet) {
		MidletManager mm = fEntity.getMidletManager();
		if (midlet != null)
			fAccessor = mm.getAccessor(midlet);
		fPeer = new DisplayPeer(this, mm.getDisplayListener());
	}

	/**
	 * Gets the current Displayable of this Display.
	 * @return the current Displayable
	 */
	public Displayable getCurrent() {
		// Read under fLock so it sees the value written by setCurrentImpl.
		synchronized (fLock) {
			return fCurrent;
		}
	}
	/**
	 * 
	 * @param highlighted whether the element is highlighted
	 * @return  the border style for a given element type 
	 */
	public int getBorderStyle(boolean highlighted) {
		if (highlighted) {
			return Graphics.SOLID;
		} else {
			return Graphics.DOTTED;
		}
	}
	/**
	 * flashBacklight(int duration) asks the implementation to turn on the backlight, if it has one,
	 * for the given duration in milliseconds. The request is advisory. It may be ignored by some
	 * devices.
	 * @param duration the time for which to turn on the backlight in milliseconds
	 * @return returns true if the backlight is turned on and this MIDlet is running in the
	 * foreground, otherwise returns false
	 * @throws IllegalArgumentException - if the duration is negative
	 */
	public boolean	flashBacklight(int duration) {
		// The negative check comes before the peer check, so a disposed Display still throws for a
		// negative duration.
		if (duration < 0) throw new IllegalArgumentException();
		// fPeer is null only after dispose(); nothing is requested from the device then.
		if (fPeer == null) return false;
		// state 0 is the active state
		if (fAccessor.getState() != 0) return false;
		return Device.flashBacklight(duration);
	}
	/**
	 * vibrate(int duration) asks the implementation to vibrate, if it is able to, for the given
	 * duration in milliseconds. The request is advisory. It may be ignored by some devices.
	 * @param duration the time for which to vibrate in milliseconds.
	 * @return returns true if vibrator is on and this MIDlet is running in the
	 * foreground, otherwise returns false
	 * @throws IllegalArgumentException - if the duration is negative
	 */
	public boolean	vibrate(int duration) {
		if (duration < 0) throw new IllegalArgumentException();
		if (fPeer == null) return false;
		// state 0 is the active state
		if (fAccessor.getState() != 0) return false;
		return Device.vibrate(duration);
	}
	/**
	 * numAlphaLevels() returns the number of levels between alpha of invisibilty (0x00) and alpha of full opacity
	 * (0xFF), inclusive. numAlphaLevels is 1 if alpha images not supported, and 2 if simple transparency is supported.
	 * If the Display supports anything other than simple transparency, it must support at least 4 levels (overall).
	 * @return the number of levels between alpha of invisibilty (0x00) and alpha of full opacity (0xFF), inclusive
	 */
	public int numAlphaLevels() {
		return Device.numAlphaLevels();
	}
	/**
	 * Ask the Display to show the <code>Screen</code> on which this <code>Item</code> resides and to request that
	 * this <code>Item</code> should obtain the input focus if possible.
	 * @param item The <code>Item</code> to receive focus
	 * @throws NullPointerException if <code>item</code> is null
	 * @throws IllegalStateException if <code>item</code> is a member of an <code>Alert</code>
	 */
	public void setCurrentItem(Item item) {
		if (item == null)
			throw new NullPointerException();

		Displayable screen = item.getScreen();
		// An item must belong to a screen, and that screen must not be an alert.
		if ((screen == null) || (screen.getDisplayableType() == Displayable.TYPE_ALERT))
			throw new IllegalStateException(MidpMsg.getString("Display.setCurrentItem.NonItem")); //$NON-NLS-1$

		// The Form records the focus item before it is made current; other screen types are only
		// shown.
		if (screen instanceof Form) {
			((Form) screen).setCurrentItem(item);
		}

		setCurrent(screen);
	}
	/**
	 * Retrieves the Display object for a MIDlet.
	 * @param m the MIDlet whose Display object is to be retrieved
	 * @return the Display object for the MIDlet
	 * @throws NullPointerException if <code>midlet</code> is null
	 */
	public static Display getDisplay(MIDlet m) {
		if (m == null)
			throw new NullPointerException();

		MidletManager mm = ((MidletEntity) Entity.getCurrentEntity()).getMidletManager();
		// The lookup and the registration share the manager lock, so two threads asking for the
		// same MIDlet get one Display.
		synchronized (mm.getLock()) {
			Display display = mm.getDisplay(m);
			if (display == null) {
				display = new Display(m);
				mm.registerDisplay(m, display);
			}
			return display;
		}
	}
	/**
	 * Returns <code>height</code> of the image which best matches the supplied parameters. Returns a positive value if
	 * any size image is acceptable. See description of the flags values for Image[API: link] constructors.
	 * @param imageType the type of the image
	 * @return the height of best match of image
	 * @throws IllegalArgumentException - if the imagetype not one of the well known constants
	 */
	public int getBestImageHeight(int imageType) {
		// This range check depends on LIST_ELEMENT, CHOICE_GROUP_ELEMENT and ALERT being the
		// contiguous values 1..3.
		if ((imageType < LIST_ELEMENT) || (imageType > ALERT))
			throw new IllegalArgumentException();

		switch (imageType) {
		case LIST_ELEMENT:
			return Device.getIconHeight();

		case CHOICE_GROUP_ELEMENT:
			return Device.getIconHeight();

		case ALERT:
			// Alert images use a third of the screen height, e.g. a 320-pixel-high display gives
			// 106.
			return Device.getDisplayHeight() / 3;
		}

		// Not reached after the range check above.
		return 0;
	}
	/**
	 * Returns <code>width</code> of the image which best matches the supplied parameters. Returns a positive value if
	 * any size image is acceptable. See description of the flags values for Image[API: link] constructors.
	 * @param imageType the type of the image
	 * @return the width of best match of image
	 * @throws IllegalArgumentException - if the imagetype not one of the well known constants
	 */
	public int getBestImageWidth(int imageType) {
		if ((imageType < LIST_ELEMENT) || (imageType > ALERT))
			throw new IllegalArgumentException();

		switch (imageType) {
		case LIST_ELEMENT:
			return Device.getIconWidth();

		case CHOICE_GROUP_ELEMENT:
			return Device.getIconWidth();

		case ALERT:
			// Alert images use half the screen width, e.g. a 240-pixel-wide display gives 120.
			return Device.getDisplayWidth() / 2;
		}
		return 0;
	}
	/**
	 * Returns the color for the given color specifier.
	 * @param colorSpecifier - one of the COLOR_ constants
	 * @return the color used for rendering
	 * @throws IllegalArgumentException  - if getColor with an invalid colorSpecifier
	 */

	public int	getColor(int colorSpecifier) {
		// Depends on the COLOR_ constants being the contiguous values 0..5.
		if ((colorSpecifier < COLOR_BACKGROUND) || (colorSpecifier > COLOR_HIGHLIGHTED_BORDER))
			throw new IllegalArgumentException();
		// After dispose() every specifier yields 0.
		if (fPeer == null) return 0;

		return DisplayPeer.getSpecifiedColor(colorSpecifier);
	}
	/**
	 * Returns true if the display is in color mode.
	 * @return true if the display is in color mode 
	 */
	public boolean isColor() {	
		return Device.isColor();
	}
	/**
	 * Returns the number of colors supported by this <code>Display</code>
	 * @return the number of colors available on this Display. 
	 */
	public int numColors() {
		return Device.getNumColors();
	}
	/**
	 * 
	 * @param alert the alert to be made current
	 * @param nextDisplayable the Displayable to follow the alert
	 */
	public void setCurrent(final Alert alert, final Displayable nextDisplayable) {
		if ((nextDisplayable == null) || (alert == null)) {
			throw new NullPointerException();
		}
		// An alert cannot be followed by another alert.
		if (nextDisplayable instanceof Alert) {
			throw new IllegalArgumentException();
		}

		synchronized (fLock) {
			// While paused only the newest request is kept; an earlier deferred request is
			// overwritten and never runs.
			if (fPauseSetCurrent) {
				fSetCurrentRunnable = new Runnable() {
					public void run() {
						setCurrentImpl(alert, nextDisplayable);
					}
				};
			} else
				setCurrentImpl(alert, nextDisplayable);
		}
	}
	// In interest of efficiency, this method should only be called directly through setCurrent when it is ok to
	// perform setCurrent actions.  
	void setCurrentImpl(final Alert alert, final Displayable nextDisplayable) {
		// fPrevious holds the displayable the alert returns to, not the one being replaced.
		final Displayable last = fCurrent;
		fPrevious = nextDisplayable;
		fCurrent = alert;

		// Teardown runs later on the entity's event thread and takes fRepaintLock before
		// gDisplayableLock, the same order as dispose().
		fEntity.postRunnable(new Runnable() {
			public void run() {
				synchronized (fEntity.fRepaintLock) {
					synchronized (Device.gDisplayableLock) {
						// The old peer survives when it is also the displayable that follows the
						// alert.
						if ((last != null) && (last.fPeer != null) && (last != nextDisplayable)) {
							last.fPeer.dispose();
						}
					}
				}
				// hideNotify is called after both locks are released.
				if (last != null)
					last.callHideNotify();
			}
		});

		// The peer is null after dispose(); only the fields change then.
		if (fPeer != null)
			fPeer.setCurrent(alert);
	}
	/**
	 * <em>setCurrent</em> switches display to the indicated <code>Displayable</code> object.
	 * 
	 * If <code>newDisplayable</code> is <code>null</code>, the display is minimized and the current
	 * <code>Displayable</code> is kept.
	 * @param newDisplayable the next Displayable
	 */
	public void setCurrent(final Displayable newDisplayable) {
		synchronized (fLock) {
			if (fPauseSetCurrent) {
				fSetCurrentRunnable = new Runnable() {			
					public void run() {
						setCurrentImpl(newDisplayable);
					}
				};
			} else
				setCurrentImpl(newDisplayable);
		}
	}
	// In interest of efficiency, this method should only be called directly through setCurrent when it is ok to
	// perform setCurrent actions. 
	void setCurrentImpl(final Displayable newDisplayable) {
		// Re-selecting the current displayable raises it if open, otherwise reopens it; fPrevious
		// is left unchanged.
		synchronized (fLock) {
			if (newDisplayable != null) {
				// close current, if any, and open the new displayable
				if (newDisplayable == fCurrent) {
					if (fPeer.fIsOpen)
						fPeer.bringToTop();
					else
						fPeer.setCurrent(newDisplayable);
				} else {
					// Captured before the fields change, because the posted runnable runs later.
					final Displayable last = fCurrent;
					final Displayable cachedPreviousDisplayable = fPrevious;
					fPrevious = fCurrent;
					fCurrent = newDisplayable;

					fEntity.postRunnable(new Runnable() {
						public void run() {
							synchronized (fEntity.fRepaintLock) {
								synchronized (Device.gDisplayableLock) {
									if ((last != null) && (last.fPeer != null)) {
										// When the new displayable is an alert, the old peer is
										// kept so the alert can return to it.
										if (newDisplayable.getDisplayableType() != Displayable.TYPE_ALERT) {
											last.fPeer.dispose();
										}
									}

									// When leaving an alert, the screen it would have returned to
									// is disposed too, unless that screen is the one being shown.
									if ((last != null) && (last.getDisplayableType() == Displayable.TYPE_ALERT)
											&& (cachedPreviousDisplayable != null)
											&& (cachedPreviousDisplayable != newDisplayable)
											&& (cachedPreviousDisplayable.fPeer != null)) {
										cachedPreviousDisplayable.fPeer.dispose();
									}
								}
							}
							// The replaced displayable, captured when the runnable is posted, gets hideNotify.
							if (last != null)
								last.callHideNotify();
								
							// The screen behind a dismissed alert also gets hideNotify when it is
							// not the one coming back.
							if ((cachedPreviousDisplayable != null) && (cachedPreviousDisplayable != newDisplayable) && (last != null)
									&& (last.getDisplayableType() == Displayable.TYPE_ALERT)) {
								cachedPreviousDisplayable.hideNotify();
							}
						}
					});

					if (fPeer != null)
						fPeer.setCurrent(newDisplayable);
				}
			} else {
				// minimize current, leave the last valid displayable
				if (fPeer.fIsOpen)
					fPeer.minimize();
			}
		}
	}

	/**
	 * While paused, setCurrent calls are stored instead of applied, and only the last one
	 * survives.
	 */
	void pauseSetCurrent() {
		synchronized (fLock) {
			fPauseSetCurrent = true;
		}
	}

	void unpauseSetCurrent() {
		synchronized (fLock) {
			fPauseSetCurrent = false;
			// No deferred request; nothing to replay.
			if (fSetCurrentRunnable == null)
				return;
			// Posted rather than run inline, and cleared so it is replayed once.
			fEntity.postRunnable(fSetCurrentRunnable);
			fSetCurrentRunnable = null;
		}
	}

	/**
	 * <em>callSerially</em> posts the specified <code>Runnable</code> object so that its <code>run()</code> method
	 * is called serially with the event processing. A <code>null</code> runnable is ignored.
	 */
	public void callSerially(Runnable runnable) {
		// A null runnable is ignored, not rejected.
		if (runnable == null)
			return;
		fEntity.postRunnable(runnable);
	}

	Displayable getPrevious() {
		return fPrevious;
	}

	void dispose() {
		// Taking gDisplayableLock first here while the setCurrentImpl runnables take fRepaintLock
		// first could deadlock.
		synchronized (fEntity.fRepaintLock) { //note lock order precedence is important
			synchronized (Device.gDisplayableLock) {
				if (fPeer != null) {
					fPeer.dispose();
					// A null peer makes flashBacklight, vibrate and getColor return their
					// defaults.
					fPeer = null;
				}
			}
		}
	}

	void close() {
		if (fPeer != null)
			fPeer.close();
	}
}
