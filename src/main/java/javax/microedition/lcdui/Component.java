package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.Rectangle;
import com.ibm.oti.lang.Entity;

/**
 * In this class we make geometry calculations: we know where is located each 
 * compnent rectangle and how big it is
 */
abstract class Component extends Widget {
	// Geometry
	int fX;
	int fY;
	int fWidth;
	int fHeight;

	// Layout data
    int fLayoutData = 0;

	// Border
	static final Border gBorder = new PlatformBorder();
    static final Font gFont = Font.getDefaultFont();
    static final int FONT_HEIGHT = gFont._getHeight();

	// Repainting
	Runnable fRepaintRunnable = getRepaintRunnable();

	Object fRepaintLock = new Object();
	MidletEntity fEntity;
	Object fEntityRepaintLock;
	/**
	 * The dirty rectangle is relative to this component's origin. It is only valid while fDirty is
	 * true, and fRepaintLock guards all five fields.
	 */
	boolean fDirty;
	int fDirtyX;
	int fDirtyY;
	int fDirtyW;
	int fDirtyH;

	/**
	 * Returns Runnable which is used by component to repaint itself.
     */
	Runnable getRepaintRunnable() {
		return new RepaintRunnable(this);
	}

    abstract int getMinimumHeight();
    
    abstract int getMinimumWidth();
    
	/**
	 * The entity current at construction is kept. Its repaint lock later serializes painting in
	 * RepaintRunnable.
	 */
	Component(Composite parent) {
		super(parent);

		// Initialize our data
		if (fParent != null) {
			fParent.fComponents.addElement(this);
		}

		fEntity = (MidletEntity)Entity.getCurrentEntity();
		fEntityRepaintLock = fEntity.fRepaintLock;
	}
	void dispose() {
    	super.dispose();
		if (fParent != null) {
			fParent.fComponents.removeElement(this);
		}
	}

	boolean getShowsFocus() {
		return true;
	}

    /** 
     * Returns same as minimum width by default
     */
	int getPreferredWidth() {
		return getMinimumWidth();
	}

    /** 
     * Returns same as minimum height by default
     */
	int getPreferredHeight() {
		return getMinimumHeight();
	}
	/* 
	 * Handles a pointer press anywhere on screen.
	 * Returns true if something was done with this event
	 *                         false if this event can be ignored
	 */
	boolean pointerPressed(int x, int y) {
		return false;
	}
	/* 
	 * Handles a pointer release anywhere on screen.
	 * Returns true if something was done with this event
	 *                         false if this event can be ignored
	 */
	boolean pointerReleased(int x, int y) {
		return false;
	}
	/* 
	 * Handles a pointer drag anywhere on screen.
	 * Returns true if something was done with this event
	 *                         false if this event can be ignored
	 */
	boolean pointerDragged(int x, int y) {
		return false;
	}
	/* 
	 * Handles a key pressed event.
	 * Returns true if something was done with this event
	 *                         false if this event can be ignored
	 */
	boolean keyPressed(int keyCode) {
		return false;
	}
	/* 
	 * Handles a key released event.
	 * Returns true if something was done with this event
	 *                         false if this event can be ignored
	 */
	boolean keyReleased(int keyCode) {
		return false;
	}
	/* 
	 * Handles a key repeated event.
	 * Returns true if something was done with this event
	 *                         false if this event can be ignored
	 */
	boolean keyRepeated(int keyCode) {
		return false;
	}
	/** Depending on a type of traversal, direction of traversal and bounds
	 * of the context we either take focus or not and also adjust the bounds
	 * to what parts of this component are visible at the moment.
	 * @parameter type
	 * @parameter width
	 * @parameter height
	 * @parameter bounds (the bounds of the visible portion of the container)
	 * @parameter insideX
	 * @parameter insideY
	 * @return boolean denoting whether the item was entered successfully
	 */
	boolean traverse(int type, int width, int height, int bounds[], 
												int insideX, int insideY) {
		return false;
	}
	/**
	 * By default component will traverse out if pointer is pressed in some
	 * other component
	 */
	void traverseOut() {
		repaint(); // lose focus
	}
	/**
	 * Returns type of component.
	 * @return type
	 */
	int getType() {
		return -1; // Suppose that we are not container
	}
    
    void paintBorder(Graphics g, boolean focus, int paintX, int paintY, int width, int height) {
        gBorder.paint(this, g, focus, paintX, paintY, width, height);
    }

	int getLayoutData() {
		return fLayoutData;
	}
    int getHAlignment() {
		return (fLayoutData & 0x3); // horizontal alignment bits
    }
    /**
     * All four shrink and expand tests need the shared 0x4000 bit plus their own bit. For example
     * 0x5000 needs both 0x4000 and 0x1000, and either bit alone gives false.
     */
    boolean canVShrink() {
		if ( (fLayoutData & 0x5000) 
					== 0x5000 )
			return true;
		else
			return false;
	}
    boolean canVExpand() {
		if ( (fLayoutData & 0x6000) 
					== 0x6000 )
			return true;
		else
			return false;
	}
    boolean canShrink() {
		if ( (fLayoutData & 0x4400) 
					== 0x4400 )
			return true;
		else
			return false;
	}
	boolean canExpand() {
		if ( (fLayoutData & 0x4800) 
					== 0x4800 )
			return true;
		else
			return false;
	}
    public int getVAlignment() {
		// The masked bits are returned unshifted, so callers compare them against unshifted
		// values.
		return  (fLayoutData & 0x30); // vertical alignment bits
    }
    boolean newlineBefore() {
		if ( (fLayoutData & 0x100) != 0 )
			return true;
		else
			return false;
	}
    boolean newlineAfter() {
		if ( (fLayoutData & 0x200) != 0 )
			return true;
		else
			return false;
	}
	void hideNotify() {
		// super class does nothing
	}
	void showNotify() {
		// super class does nothing
	}

	Rectangle getOriginBounds() {
		return new Rectangle(getOriginX(), getOriginY(), fWidth, fHeight);
	}

	/**
	 * The bounds are intersected with every ancestor's visible bounds up to the root. The root
	 * contributes its own rectangle.
	 */
	Rectangle getVisibleBounds() {
		if (fParent == null) {
			return new Rectangle(fX, fY, fWidth, fHeight);
		} else {
			return getOriginBounds().intersection(fParent.getVisibleBounds());
		}
	}

	// Call this method when layout for the component becomes invalid.
	void invalidate() {
		fParent.layoutChanged(this);
	}

	abstract void paint(Graphics g);

	int getWidth() {
		return fWidth;
	}
	int getHeight() {
		return fHeight;
	}
	int getOriginX() {
		return fParent.getOriginX(this);
	}
	int getOriginY() {
		return fParent.getOriginY(this);
	}
	int translateX(int x) {
		return fParent.translateX(this,x);
	}
	int translateY(int y) {
		return fParent.translateY(this,y);
	}
	/**
	 * The clip covers the whole component in component-relative coordinates.
	 */
	void setOriginAndClip(Graphics g) {
		setOriginAndClip(g, 0, 0, fWidth, fHeight);
	}
	/**
	 * Sets origin and clip region of a graphics such that a component
	 * can paint itself passing us only specific region of interest
     * inside its bounds. Normally, component's paint() implementation
     * will ignore these parameters.
     * @param the clip relative to component's origin
	 */
	void setOriginAndClip(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight) {
		// Position control
		g.fData.fTranslateX =  getOriginX();
		g.fData.fTranslateY =  getOriginY();
		Rectangle bounds = getVisibleBounds();	
		// This limit uses absolute visible bounds. The setClip below uses coordinates relative to
		// the translated origin.
		g.restrictClip(bounds.x, bounds.y, bounds.width, bounds.height);

		// Calculate clip for control
		g.setClip(clipX, clipY, clipWidth, clipHeight); // clip!
	}
	void setBounds( int x, int y, int width, int height) {
		fX = x;
		fY = y;
		fWidth = width;
		fHeight = height;
	}
	void paint() {
		Graphics g = getGraphics();
		setOriginAndClip(g);
		paint(g);
	}
    /**
     * A full repaint replaces any pending rectangle with the whole component. Only one runnable is
     * posted while a repaint is pending, and later requests merge into it.
     */
    void repaint() {
		synchronized(fRepaintLock) {
    		if (isDisposed()) {
                return;
            }
			fDirtyY = 0;
			fDirtyX = 0;
			fDirtyW = fWidth;
			fDirtyH = fHeight;
			if (!fDirty) {
				fDirty = true;
				Device.postRunnable(fRepaintRunnable);		// Invokes processRepaint later
			} 
		}
    }
    void repaint(int x, int y, int width, int height) {
		try {
			synchronized (fRepaintLock) {
        		if (isDisposed()) {
                    return;
                }
				// The pending and requested rectangles merge into their bounding box. Pending
				// (0,0,10,10) plus (5,5,20,20) gives (0,0,25,25).
				if (fDirty) {
					int tl_x = fDirtyX < x ? fDirtyX : x;
					int tl_y = fDirtyY < y ? fDirtyY : y;
					int br_x = fDirtyX + fDirtyW;
					int br_y = fDirtyY + fDirtyH;
					int req_br_x = x + width;
					int req_br_y = y + height;
					br_x = (br_x > req_br_x) ? br_x : req_br_x;
					br_y = (br_y > req_br_y) ? br_y : req_br_y;
					fDirtyX = tl_x;
					fDirtyY = tl_y;
					fDirtyW = br_x - tl_x;
					fDirtyH = br_y - tl_y;
				} else {
					fDirtyX = x;
					fDirtyY = y;
					fDirtyW = width;
					fDirtyH = height;
					fDirty = true;
					Device.postRunnable(fRepaintRunnable);
				}
			}
		}catch(java.lang.NullPointerException exc){
			// no action
		}
    }
	/**
	 * The test uses local coordinates and is half-open: x is in [0, fWidth) and y is in [0,
	 * fHeight).
	 */
	boolean contains(int x, int y) {
			if (x >= 0 && x < fWidth) {
				if (y >= 0 && y < fHeight) {
					return true;
				} 
			} 
		return false;
	}
	/**
	 * The same test in absolute coordinates, using this component's computed origin.
	 */
	boolean containsAbsolutePoint(int x, int y) {
		int originX = getOriginX();
		int originY = getOriginY();
		if (x >= originX && y >= originY) {
			if (x-originX < fWidth && y-originY < fHeight) {
				return true;
			}
		}
		return false;
	}

    void clearCachedSizes() {
        // Do nothing, but subclasses will override.
    }
	/**
	 * Return the integer pixel color value to be used as the 
	 * background color for this component. This implementation sets the
	 * background to the be the Displayable background. 
	 * @return int background color
	 * @see javax.microedition.lcdui.DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB
	 */
	int getBackgroundColor() {
		return DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB;
	}
    void updatePosition() {
    }
    void updateCommands() {
    }
    void sizeChanged(int w, int h) {
    }
	Image getOffscreenBuffer() {
		return fParent.getOffscreenBuffer();
	}

    class RepaintRunnable implements Runnable {
		Component fComponent;

		RepaintRunnable(Component component) {
			fComponent = component;
		}
		public void run() {
			// The entity lock is taken first and fRepaintLock inside it. repaint() takes only
			// fRepaintLock, so the two locks are never nested the other way.
			synchronized(fEntityRepaintLock) {
			// Ensure no other entities are running while still rendering
			// this entity's content
				int dirtyX, dirtyY, dirtyW, dirtyH;
  				// fDirty is cleared under the lock as the rectangle is copied. A repaint requested
  				// while painting then posts a new runnable instead of being merged into the one
  				// already running.
  				synchronized(fRepaintLock) {
					dirtyX = fDirtyX;
					dirtyY = fDirtyY;
					dirtyW = fDirtyW;
					dirtyH = fDirtyH;
					fDirty = false;
				} 
				// fDirty was already cleared, so a hidden component drops the pending area rather
				// than keeping it.
				if (!isShown())
					return;
				Graphics g = getGraphics();
				g.activate();

				// Clear the background
				setOriginAndClip(g, dirtyX, dirtyY, dirtyW, dirtyH);
				// The background is cleared first so paint() draws over it. flush uses absolute
				// coordinates, so the origin is added back.
				g.setColor(getBackgroundColor());
				g.fillRect(dirtyX, dirtyY, dirtyW, dirtyH);
				paint(g);
				g.flush(getOriginX() + dirtyX, getOriginY() + dirtyY, dirtyW, dirtyH);
			}
		}
	}
}
