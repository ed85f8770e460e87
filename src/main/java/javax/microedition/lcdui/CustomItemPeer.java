package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;
import com.ibm.ive.midp.MsgDrawnCommon;
import com.ibm.ive.midp.Rectangle;

/**
 * Wraps a CustomItem for display. It adds a border, converts event and clip coordinates to
 * content-relative values, and catches any Exception from the application hooks.
 */
class CustomItemPeer extends Component {
	/** Width of border around the item. */
	static final int BORDER_WIDTH = Component.gBorder.getWidth(3);
	/** Height of border around the item. */
	static final int BORDER_HEIGHT = Component.gBorder.getHeight(3);
	
	/** Total border width that the item needs. */
	static final int TOTAL_BORDER_WIDTH = BORDER_WIDTH * 2;
	/** Total border height that the item needs. */
	static final int TOTAL_BORDER_HEIGHT = BORDER_HEIGHT * 2;
	
	/**
	 * These constants decide whether the traversal bits are included in the interaction modes.
	 */
	private static final boolean SUPPORT_H_TRAVERSAL = true;
	private static final boolean SUPPORT_V_TRAVERSAL = true;
	
	/** True when showNotify() has already been called. */
	boolean fNotify;
	
	/** The CustomItem this peer is for. */
	CustomItem fCustomItem;
	
	/** A static bitmask with interaction mode bits set. */
	private static int gInteractionModes;
	
	/**
	 * This is true between entering by traversal and traverseOut, and while true, paint draws the
	 * focus border.
	 */
	boolean fHighlighted;

/**
 * Create a new instance of a CustomItemPeer. This peer corresponds to the
 * real CustomItem class and must be associated with that class.
 */
CustomItemPeer(Composite composite, CustomItem item) {
	super(composite);
	fCustomItem = item;
	// The item and peer are linked both ways, and dispose undoes the link.
	fCustomItem.fPeer = this;	
}

// --- Implementation
FormPeer getForm() {
	return (FormPeer)getWindow();
}

void scheduleRepaint(int x, int y, int width, int height) {
	// item coordinates are relative to the content area inside the border
	repaint(x + BORDER_WIDTH, y + BORDER_HEIGHT, width, height);
}

/**
 * Return true when the CustomItem is currently visible as part of the Form
 * it is part of.
 */
boolean isShowingOnScreen() {
	// Only vertical overlap with the window's content component is tested. yTop is measured from
	// the top of its visible area.
	Component c = getWindow().fContentComponent;
	int yTop = getOriginY() - c.fY;
	int yBottom = yTop + fHeight;
	// The item counts as showing if any of its rows lies within [0, content height). Horizontal
	// position is not checked.
	if (yTop < c.fHeight && yBottom > 0) {
		return true;
	}
	return false;
}

void paint(Graphics g) {
	if (isShowingOnScreen()) {
		if (!fNotify) {
			// The flag must be set before the call, because showNotify only forwards to the item
			// while fNotify is true.
			fNotify = true;
			showNotify();
		}
		if (fHighlighted) {
			paintBorder(g, true, 0, 0, fWidth - 1, fHeight - 1);
		}
		// set the clip which is clipped to the content area (i.e. not the border)
		Rectangle contentRect = new Rectangle(BORDER_WIDTH, BORDER_HEIGHT, fWidth - TOTAL_BORDER_WIDTH, fHeight - TOTAL_BORDER_HEIGHT);
		// The clip is the content area cut by the current clip. paint receives the full content
		// size, not the clipped size. For example, a 100-pixel-high content area with 30 pixels
		// clipped away still passes a height of 100.
		Rectangle clipRect = contentRect.intersection(g.fClipRect);
		int clipX = clipRect.x - BORDER_WIDTH;
		int clipY = clipRect.y - BORDER_HEIGHT;
		int clipWidth = clipRect.width;
		int clipHeight = clipRect.height;
		// The origin moves before the clip is set, so clipX and clipY, already shifted by the
		// border, refer to content coordinates.
		g.translate(BORDER_WIDTH, BORDER_HEIGHT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.restrictClip(g.fRestrictedClipX + BORDER_WIDTH, g.fRestrictedClipY + BORDER_HEIGHT, g.fRestrictedClipWidth - TOTAL_BORDER_WIDTH, g.fRestrictedClipHeight - TOTAL_BORDER_HEIGHT);
		// use default settings for the graphics object
		g.setColor(0x000000);
		g.setStrokeStyle(Graphics.SOLID);
		g.setFont(Font.getDefaultFont());
		
		try {
			// call the custom objects paint method
			fCustomItem.paint(g, contentRect.width, contentRect.height);
		} catch(Exception e) {
			// catch programming errors in the user code
			System.err.println(MsgDrawnCommon.getString("CustomItemPeer.UncaughtExceptionInPaint"));
			e.printStackTrace();
		}
		g.setStrokeStyle(0);
	} else {
		// was showing but not anymore on screen, notify
		if (fNotify) {
			// hideNotify runs before the flag is cleared, because it only forwards to the item
			// while fNotify is true.
			hideNotify();
			fNotify = false;
		}
	}
}
	
/**
 * Returns the game action indicated by the specified keyCode.
 * The keyCode must represent a valid physical key on the device.
 * The return value may represent
 * the result of a mapping defined by the MIDP implementation or
 * it may be the result of predefined mapping in Canvas.
 * Since this method might call into the application, care should
 * be taken regarding the thread it is called from.
 *
 * @throws  IllegalArgumentException is thrown if keyCode is
 *          not valid.
 * @see Canvas#getGameAction
 */
static int getGameAction(int keyCode) {
	return CanvasPeer.getGameAction(keyCode);
}

/**
 * Returns a bitmask indicating which subset of input
 * events are assumed by this CustomItem on the device.
 * @return a bitmask of key constants for the supported subset of
 * abstract input events. See the various INTERACTION_TYPE constants.
 */
static int getInteractionModes() {
	// Zero means the mask is not built yet. KEY_PRESS is always set, so after the first call it is
	// never zero again, and the mask is built only once.
	if (gInteractionModes == 0) {
		// key press and release events are always supported
		gInteractionModes |= CustomItem.KEY_PRESS;
		gInteractionModes |= CustomItem.KEY_RELEASE;
		// pointer events usually supported, but just in case
		if (Device.hasPointerEvents()) {
			gInteractionModes |= CustomItem.POINTER_PRESS; 
			gInteractionModes |= CustomItem.POINTER_RELEASE;
		}
		if (Device.hasPointerMotionEvents()) {
			gInteractionModes |= CustomItem.POINTER_DRAG;
		}
		if (Device.hasKeyRepeatEvents()) {
			gInteractionModes |= CustomItem.KEY_REPEAT;
		}
		if (SUPPORT_H_TRAVERSAL) {
			gInteractionModes |= CustomItem.TRAVERSE_HORIZONTAL;
		}
		if (SUPPORT_V_TRAVERSAL) {
			gInteractionModes |= CustomItem.TRAVERSE_VERTICAL;
		}
	}
	return gInteractionModes;
}

// --- Events
boolean pointerPressed(int x, int y) {
	// The border offset is removed so the hook gets content coordinates. Every event handler
	// returns true whether or not the hook throws.
	x -= BORDER_WIDTH;	// subtract offset, as it is not used in the hook
	y -= BORDER_HEIGHT;	// subtract offset, as it is not used in the hook
	try {
		fCustomItem.pointerPressed(x, y);
	} catch(Exception e) {
		e.printStackTrace();
	}
	return true;
}

boolean pointerReleased(int x, int y) {
	x -= BORDER_WIDTH;	// subtract offset, as it is not used in the hook
	y -= BORDER_HEIGHT;	// subtract offset, as it is not used in the hook
	try {
		fCustomItem.pointerReleased(x, y);
	} catch(Exception e) {
		e.printStackTrace();
	}
	return true;
}

boolean pointerDragged(int x, int y) {
	x -= BORDER_WIDTH;	// subtract offset, as it is not used in the hook
	y -= BORDER_HEIGHT;	// subtract offset, as it is not used in the hook
	try {
		fCustomItem.pointerDragged(x, y);
	} catch(Exception e) {
		e.printStackTrace();
	}
	return true;
}

boolean keyPressed(int keyCode) {
	try {
		fCustomItem.keyPressed(keyCode);
	} catch(Exception e) {
		e.printStackTrace();
	}
	return true;
}

boolean keyReleased(int keyCode) {
	try {
		fCustomItem.keyReleased(keyCode);
	} catch(Exception e) {
		e.printStackTrace();
	}
	return true;
}

boolean keyRepeated(int keyCode) {
	try {
		fCustomItem.keyRepeated(keyCode);
	} catch(Exception e) {
		e.printStackTrace();
	}
	return true;
}

// --- Small helpers
void dispose() {
	// The item is unlinked first, so its repaint and invalidate calls become no-ops once the peer
	// is gone.
	fCustomItem.fPeer = null;
	super.dispose();
}

GraphicsThreadsafe getDisplayGraphics() {
	GraphicsThreadsafe g = getWindow().getDisplayGraphics();
	setOriginAndClip(g);
	int x = fX + BORDER_WIDTH;
	int y = fY + BORDER_HEIGHT;
	int width = fWidth - TOTAL_BORDER_WIDTH;
	int height = fHeight - TOTAL_BORDER_HEIGHT;
	g.translate(BORDER_WIDTH, BORDER_HEIGHT);
	// Drawing through this Graphics is limited to the content area inside the border.
	g.restrictClip(g.fRestrictedClipX + x, g.fRestrictedClipY + y, width, height);
	g.setClip(x, y, width, height);
	return g;
}

// --- CUSTOM STUFF

int getMinimumHeight() {
	try {
		// The border is added on both sides. For example, a content height of 40 with a border of
		// 2 gives 44. If the hook throws, the size is 0.
		return fCustomItem.getMinContentHeight() + TOTAL_BORDER_HEIGHT;
	} catch(Exception e) {
		e.printStackTrace();
		return 0;
	}
}

int getMinimumWidth() {
	try {
		return fCustomItem.getMinContentWidth() + TOTAL_BORDER_WIDTH;
	} catch(Exception e) {
		e.printStackTrace();
		return 0;
	}
}

int getPreferredHeight() {
	try {
		// The item's preferred width is passed as the hint for its preferred height. The preferred
		// width below uses the preferred height the same way.
		return fCustomItem.getPrefContentHeight(fCustomItem.fPreferredWidth) + TOTAL_BORDER_HEIGHT;
	} catch(Exception e) {
		e.printStackTrace();
		return 0;
	}
}

int getPreferredWidth() {
	// general width that is preferred
	try {
		return fCustomItem.getPrefContentWidth(fCustomItem.fPreferredHeight) + TOTAL_BORDER_WIDTH;
	} catch(Exception e) {
		e.printStackTrace();
		return 0;
	}
}

int getType() {
	return 3;
}

void sizeChanged(int width, int height) {
	// The item is told the content size without the border. For example, 100 by 50 with a border
	// of 2 becomes 96 by 46.
	int wthOff = width - TOTAL_BORDER_WIDTH;
	int hgtOff = height - TOTAL_BORDER_HEIGHT;
	try {
		fCustomItem.sizeChanged(wthOff, hgtOff);
	} catch(Exception e) {
		e.printStackTrace();
	}
}

protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout, int rowHeight, int left) {
	// Focus is read before calling the item, so the first entry can be told apart from a move
	// within the item.
	boolean alreadyFocused = hasFocus();
	
	boolean traversed = false;
	try {
		traversed = fCustomItem.traverse(dir, viewportWidth, viewportHeight, visRect_inout);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	if (!alreadyFocused) {
		fHighlighted = true;
		// On the first entry the border is turned on. The repaint is skipped only when entering
		// downward while the screen has no focus component.
		if (fCustomItem.fScreen.fPeer.fFocusComponent != null || dir != Canvas.DOWN)
			repaint();
	}
	
	// keep the focus if the item traversed internally or has just been entered
	return traversed? true : !alreadyFocused;
}

protected void traverseOut() {
	fHighlighted = false;
	try {
		fCustomItem.traverseOut();
	} catch (Exception e) {
		e.printStackTrace();
	}
}

void showNotify() {
	try {
		// The item is only told while the peer considers itself shown on screen. Media items get
		// showMedia with the full peer size, border included, every time.
		if (fNotify) {
			fCustomItem.showNotify();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	if (fCustomItem.fIsMediaItem) {
		IMediaContainerListener container = (IMediaContainerListener)fCustomItem;
		container.showMedia(0, 0, fWidth, fHeight);
	}
}

void hideNotify() {
	try {
		// As with showNotify, the item hook depends on fNotify, but media items always get
		// hideMedia.
		if (fNotify) {
			fCustomItem.hideNotify();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	if (fCustomItem.fIsMediaItem) {
		IMediaContainerListener container = (IMediaContainerListener)fCustomItem;
		container.hideMedia();
	}
}

}
