/*
 * Command button drawn with an image inside a border. paint fills the inner area with the menu
 * background and draws the border, then draws the image, shifted down and right one pixel while
 * pressed. When highlighted it adds a dotted rectangle in the enabled or disabled color and then
 * restores a solid stroke.
 */
package javax.microedition.lcdui;

class ImageButton extends CommandButton {
	Image fImage;
	
	ImageButton( Composite parent, Image image ) {
		// Delegates with no command before storing the image.
		this(parent, null, null);
		fImage = image;
	}

	ImageButton( Composite parent, Image image, Command command ) {
		super(parent, null, command);
		fImage = image;
	}
	
	void paint( Graphics g ) {
		g.setColor(DisplayPeer.COLOR_MENU_BACKGROUND_RGB);
		g.fillRect(BORDER_WIDTH, BORDER_HEIGHT,
				fWidth - TOTAL_BORDER_WIDTH,  fHeight - TOTAL_BORDER_HEIGHT);	
		paintBorder(g, fHighlighted, 0, 0, fWidth-1, fHeight-1);
		// The chosen color only shows in the dotted highlight rectangle, since drawImage does not
		// use it.
		if (fEnabled)
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		else
			g.setColor(DisplayPeer.COLOR_MENU_DISABLED_TEXT);
		if (fImage != null) {
			if (fPressed)
				g.drawImage( fImage, 4+ImageItemPeer.BORDER_WIDTH+1, 4+ImageItemPeer.BORDER_HEIGHT+1, Graphics.TOP | Graphics.LEFT);
			else
				g.drawImage( fImage, 4+ImageItemPeer.BORDER_WIDTH, 4+ImageItemPeer.BORDER_HEIGHT, Graphics.TOP | Graphics.LEFT);
		}
		if (fHighlighted) {
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawRect(BORDER_WIDTH+1, BORDER_HEIGHT+1,
				 fWidth - TOTAL_BORDER_WIDTH-2-1, fHeight - TOTAL_BORDER_HEIGHT-2-1);
			// Restores the solid stroke so later drawing with the same Graphics is not dotted.
			g.setStrokeStyle(Graphics.SOLID);
		}
	}	
}
