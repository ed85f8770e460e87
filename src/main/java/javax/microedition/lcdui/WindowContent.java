package javax.microedition.lcdui;

/**
 * Virtual components that parent the components.
 */
abstract class WindowContent extends Composite 
{
		
	WindowContent( Composite panel )
	{
		super( panel );
		fLayoutData |= 0x7f00;				
	}
	
	
	// Gives us a chance to update our contained component's item values
	void updateItemValues()
	{
	}


	int getMinimumHeight()
	{
		return 20;
	}


	int getMinimumWidth()
	{
		return 20;
	}
	
	
	int getPreferredHeight() {
		// By default the content fills its parent's current size. The 20x20 minimum applies when
		// the parent is smaller.
		return  fParent.fHeight;
	}
	

	int getPreferredWidth() {
		return fParent.fWidth;
	}
	

	/**
	 * Resizing, scrolling and scroll bars do nothing here. Subclasses that support them override
	 * these methods.
	 */
	void resizeWithDeltas( int deltaX, int deltaY )
	{
	}
	
	
	void scrollTo( int x, int y )
	{
	}


	void createScrollBar()
	{
	}


}
