/*
 * Keeps a displayable's window on the device display and batches its refresh work. Callers mark
 * changes as bit flags with scheduleUpdate. The flags build up in fUpdateType while one pending
 * run of fUpdateRunnable, posted to the device or routed through the display entity, later calls
 * update, which lays out, sets initial focus and repaints when LAYOUT_CHANGED is set. show
 * registers the window with the display peer, builds it through create and forces one immediate
 * layout, while hide unregisters it and dispose releases the graphics.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;

/**
 * Base class for all components that can be displayed on the device.
 */
abstract class Window extends Composite
{
	Graphics fGraphics;			// graphics object used for this window
	Display fDisplay;			// The Display which contains this window
	WindowContent fContentComponent;
	/**
	 * Starts true, so a window counts as disposed until show runs; show and dispose both change it
	 * under fEntityRepaintLock.
	 */
	boolean fDisposed = true;
	boolean fInvalidated;
	boolean fAllowScroll = true;
	boolean fInitialPaint = false;
	/**
	 * Bitmask of the flags below that are still waiting to be handled; only LAYOUT_CHANGED is
	 * cleared in this class.
	 */
	int fUpdateType;
	/**
	 * True while a run of fUpdateRunnable is pending, which stops scheduleUpdate from queuing a
	 * second one.
	 */
	boolean fUpdateScheduled;
	
	final static int ITEMS_APPENDED    = 1 << 0;
	final static int ITEMS_INSERTED    = 1 << 1;
	final static int ITEMS_SET         = 1 << 2;
	final static int ITEMS_DELETED     = 1 << 3;
	final static int ITEM_VALUE_CHANGED = 1 << 4;
	final static int LAYOUT_CHANGED    = 1 << 5;
	final static int COMMANDS_CHANGED  = 1 << 6;
	final static int TICKER_UPDATED    = 1 << 7;
	final static int TITLE_UPDATED     = 1 << 8;
	/**
	 * Union of the four item flags: 1 | 2 | 4 | 8 = 15.
	 */
	final static int ITEMS_CHANGED     = ITEMS_APPENDED | ITEMS_INSERTED | ITEMS_SET | ITEMS_DELETED;

	Runnable fUpdateRunnable = new Runnable() {
		public void run() {
			update();
		}
	};

	
	Window( Composite parent, Display display )
	{
		super( parent );
		fDisplay = display;
		fExpandVertically = true;		
		fShown = false;		
	}
	

	// Returns the native window handle of the display
	int getWindowHandle()
	{
		return fDisplay.fPeer.fHandle;
	}
	
	
	Image getOffscreenBuffer()
	{
		return fDisplay.fPeer.fOffscreenBuffer;
	}
	
	
	abstract void create();
	
	
	void createGraphics()
	{
		fGraphics = new Graphics( this );
	}


	public Graphics getGraphics() 
	{ 
		return fGraphics; 
	}


	DisplayablePeer getDisplayablePeer() 
	{ 
		return null; 
	}


	// A window is its own window
	Window getWindow()
	{
		return this;
	}


	// Method called to acquire a Graphics object for drawing
	// purposes.
	public GraphicsThreadsafe getDisplayGraphics()
	{
		// Each call builds a new graphics object clipped to the content component, so
		// fContentComponent must be set first.
		GraphicsThreadsafe dispGC = new GraphicsThreadsafe( this );
		// Initialize the graphics object.
		fContentComponent.setOriginAndClip( dispGC );
		return dispGC;
	}


	void setInitialFocus()
	{
		if ( fFocusComponent != null ) {
			// An existing focus component is traversed again in place with direction 0; otherwise
			// the content component is traversed with scrolling turned off, and scrolling is
			// turned back on afterwards.
			fFocusComponent.traverse( 0, fFocusComponent.fWidth, 
									  fFocusComponent.fHeight, 
									  getVisibleRect( fFocusComponent ), 0, 0 );
			return;
		}
		if ( fContentComponent != null ) {
			// make sure form does not scroll					
			fAllowScroll = false;
			traverseComponent( fContentComponent, 
							   6, 
							   fContentComponent.fWidth, 
							   fContentComponent.fHeight, 
							   getVisibleRect( fContentComponent ), 0, 0 );			
			fAllowScroll = true;
		}
	}


	void show()
	{
		synchronized( fEntityRepaintLock ) {
			fShown = false;
			fDisposed = false;
			getDisplayPeer().addWindow( this );
			create();
			showNotify();
			fShown = true;
			// An update the entity left pending is posted before the entity's runnable is replaced
			// by ours, so it is not lost.
			if ( fDisplay.fEntity.fDisplayableUpdateNeeded ) {
				Device.postRunnable( fDisplay.fEntity.fDisplayableUpdateRunnable );
				fDisplay.fEntity.fDisplayableUpdateNeeded = false;
			}
			fDisplay.fEntity.fDisplayableUpdateRunnable = fUpdateRunnable;
			// With this flag and fUpdateScheduled both set, the update call below runs layout,
			// initial focus and repaint at once.
			fUpdateType |= LAYOUT_CHANGED;
			fUpdateScheduled = true;
			update();				
		}
	}
	

	abstract boolean dispatchEvent( Event event );

	
	abstract void resize( int width, int height );
	
	
	void scheduleUpdate( int type ) 
	{
		// Returns only when every bit of type is already pending: with fUpdateType 32 and type 33,
		// 32 & 33 = 32, not 33, so bit 1 is added.
		if ( ( fUpdateType & type ) == type ) {
			return;
		}
		fUpdateType |= type;
		// Only one run is queued at a time; later flags join fUpdateType until update clears
		// fUpdateScheduled.
		if ( !fUpdateScheduled ) {
			fUpdateScheduled = true;
			// We batch the request if we are already shown and the display's queued request is our own
			if ( isShown() && ( fDisplay.fEntity.fDisplayableUpdateRunnable == fUpdateRunnable ) ) {
				fDisplay.fEntity.scheduleDisplayableUpdate();
			} else {
				Device.postRunnable( fUpdateRunnable );
			}
		}
	}
	
	
	void updateLayout()
	{
		synchronized( Device.gDisplayableLock ) {
			if ( ( fUpdateType & LAYOUT_CHANGED ) != 0 ) {
				// Only the layout flag is consumed here; other bits stay set.
				fUpdateType &= ~LAYOUT_CHANGED;
				fInvalidated = false;
				layout();
				setInitialFocus();
				repaint();
			}
		}		
	}

	
	// Called on the display's queue
	void update()
	{
		if ( !fUpdateScheduled ) {
			return;
		}
		// Cleared before layout so that a scheduleUpdate made during layout queues a new run
		// instead of being dropped.
		fUpdateScheduled = false;
		updateLayout();
	}
	

	void paint( Graphics g )	
	{
		// Fill the window with the background color
		g.setColor( getBackgroundColor() );
		g.fillRect( 0, 0, fWidth, fHeight );		
		// Give super class a shot at painting. This will cause children to get 
		// painted.
		super.paint( g );
		// Set after the first full paint, once the children have drawn over the background.
		fInitialPaint = true;
	}

	
	void hide()
	{
		super.hide();
		hideNotify();
		getDisplayPeer().removeWindow( this );
	}


	void dispose()
	{
		synchronized( fEntityRepaintLock ) {
			fDisposed = true;
			super.dispose();
			if ( fGraphics != null ) {
				fGraphics.dispose();
				fGraphics = null;
			}
		}
	}
	

	Display getDisplay() 
	{ 
		return fDisplay; 
	}


	int getOriginX()			
	{ 
		return fX; 
	}


	int getOriginY()
	{ 
		return fY; 
	}


	boolean hasFocus()	
	{ 
		return true; 
	}
	
	

	boolean isShown()
	{
		// scheduleUpdate relies on this test to choose between the entity's queue and posting to
		// the device.
		if (fShown && !fInvalidated && !fDisplay.fPeer.isObscured()) {
			return true;
		}
		return false;
	}
	

	boolean isDisposed()                { return fDisposed;    }
	boolean isInvalidated()             { return fInvalidated; }


	boolean keyPressed( int keyCode ) {
		switch ( keyCode ) {
			// arrow keys
			case -4:
			case -3:
			case -2:
			case -1:
				// Traversal runs first, and the key is still passed on to the focus component
				// afterwards.
				traverse( CanvasPeer.getGameAction( keyCode ) );
				break;
			default:
		}

		if ( fFocusComponent != null ) {
			return fFocusComponent.keyPressed( keyCode );
		}
		return false;
	}


	boolean keyRepeated( int keyCode ) {
		switch ( keyCode ) {
			// arrow keys
			case -4:
			case -3:
			case -2:
			case -1:
				traverse( CanvasPeer.getGameAction( keyCode ) );
				break;
			default:
		}

		if ( fFocusComponent != null ) {
			return fFocusComponent.keyRepeated( keyCode );
		}
		return false;
	}


	boolean keyReleased( int keyCode ) {
		if ( fFocusComponent != null ) {
			return fFocusComponent.keyReleased( keyCode );
		}
		return false;
	}


	Displayable getDisplayable() 
	{
		return null;
	}
}
