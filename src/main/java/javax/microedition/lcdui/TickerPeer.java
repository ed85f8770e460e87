package javax.microedition.lcdui;

// Ticker peer
class TickerPeer extends Component implements Runnable
{
	static final int V_PADDING = 2;
	static final int SCROLL_INCREMENT = 5;
	static final int TOTAL_V_PADDING = V_PADDING * 2;
	/**
	 * Reserves V_PADDING pixels above and below one line of gFont. paint() draws the text at y =
	 * V_PADDING to match.
	 */
	static final int TICKER_MIN_HEIGHT = gFont.getHeight() + TOTAL_V_PADDING;
	
	// When fScrollOffset gets below this value we reset it to fWidth
	int fThreshold;
	Ticker fTicker;
	Animator fAnimator;
	String fText;

	
	// CTOR
	public TickerPeer( DisplayablePeer parent ) 
	{
		super( parent );
		// Attaches to the displayable's ticker immediately, so a new peer starts registered or
		// hidden.
		update();
		fLayoutData |= 0x4a00;
	}

	
	// Runnable
	public void run()
	{
		// Moves the text 5 pixels left on each animator tick.
		fTicker.fScrollOffset -= SCROLL_INCREMENT;
		// See if we have scrolled past the left edge
		if ( fTicker.fScrollOffset < fThreshold )
		{
			// Restarts at the right edge only once the whole string is off the left edge. Example:
			// fWidth 100 and text width 60 give offsets 100, 95, ..., -60, -65, and then 100
			// again.
			fTicker.fScrollOffset = fWidth;
		}
		repaint();
	}
	
	
	private void computeThreshold()
	{
		fThreshold = -getTextWidth();
		// An offset of 0 is taken to mean "not started", so the text enters from the right. A
		// ticker that happens to sit at exactly 0 also jumps back to the right edge.
		if ( fTicker.fScrollOffset == 0 )
		{
			fTicker.fScrollOffset = fWidth;
		}
	}

	
	int getTextWidth()
	{
		return gFont.getStringWidth( fText );
	}
	
	
	void layout()
	{
		computeThreshold();
	}
	
	
	int getMinimumHeight()
	{
		return TICKER_MIN_HEIGHT;
	}


	int getMinimumWidth()
	{
		return 0;
	}


	void paint( Graphics g )
	{
		g.setColor( DisplayPeer.COLOR_TICKER_BACKGROUND_RGB );
		g.fillRect( 0, 0, fWidth, fHeight );
		g.setColor( DisplayPeer.COLOR_TICKER_FOREGROUND_RGB );
		g.setFont( gFont );
		g.drawStringWithTabExpansion( fText, fTicker.fScrollOffset, V_PADDING, 0 );
	}


	void update() 
	{
		// If the ticker belongs to a canvas in full screen mode, then we don't have a ticker.
		DisplayablePeer parent = ( DisplayablePeer )fParent;
		boolean oldShown = fShown;
		// A full-screen canvas never shows a ticker, even when its displayable has one.
		boolean noTicker = parent.isFullScreenCanvasPeer() || parent.fDisplayable.fTicker == null;
		if ( noTicker ) 
		{
			hide();
			deregister();
		}
		else
		{
			fTicker = getDisplayable().fTicker;
			fTicker.fPeer = this;
			fText = fTicker.getFormattedString();
			computeThreshold();
			// Make sure the animator has us in it's list
			if ( fAnimator == null )
			{
				// The null check keeps this peer from being added to the animator twice across
				// repeated update() calls.
				fAnimator = Animator.getAnimator( getDisplay() );
				fAnimator.add( this );
			}
			// Make sure we are visible
			show();
		}
		// Relayout is needed only when visibility changed, because that is when the ticker's row
		// is gained or lost.
		if ( oldShown != fShown )
		{
			invalidate();
		}
	}


	// Detaches this peer from its ticker and from the animator
	void deregister() 
	{
		if ( fTicker != null )
		{
			fTicker.fPeer = null;
		}
		if ( fAnimator != null )
		{
			fAnimator.remove( this );
		}
		// Clearing both references lets a later update() register again.
		fTicker = null;
		fAnimator = null;
	}

	
	void dispose()
	{
		deregister();
		super.dispose();
	}
}
