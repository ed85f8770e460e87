/*
 * Draws a command button: a background fill inside the border, a border that reflects the
 * highlight, and text in the foreground or disabled colour. The text shifts one pixel right and
 * down while the button is pressed, and a dotted focus rectangle is drawn when highlighted. The
 * two-argument constructor passes a null Command.
 */
package javax.microedition.lcdui;

class PushButton extends CommandButton {

PushButton(Composite composite, String text) {
	this(composite, text, null);
}

PushButton(Composite composite, String text, Command c) {
	super(composite, text, c);
}

void paint(Graphics graphics) {
	graphics.setFont(gFont);

	// Draw the background.
	graphics.setColor(DisplayPeer.COLOR_MENU_BACKGROUND_RGB);
	graphics.fillRect(BORDER_WIDTH, BORDER_HEIGHT, 
		fWidth - TOTAL_BORDER_WIDTH, fHeight - TOTAL_BORDER_HEIGHT);

	// Draw the border.
	paintBorder(graphics, fHighlighted,
		0, 0, fWidth - 1, fHeight - 1);

	// Draw the label's text.
	if (fEnabled) {
		graphics.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
	} else {
		graphics.setColor(DisplayPeer.COLOR_MENU_DISABLED_TEXT);
	}
	
	 // The one-pixel offset in both directions makes the label appear pushed in while the button
	 // is pressed.
	 if (fPressed) {				
		 graphics.drawStringWithTabExpansion(
			 fText, BORDER_WIDTH + 3 + 1, BORDER_HEIGHT + 2 + 1, 20);
	} else {
		 graphics.drawStringWithTabExpansion(
			 fText, BORDER_WIDTH + 3, BORDER_HEIGHT + 2, 20);
	}
	
	// Indicate that the button has focus.
	if (fHighlighted) {
		graphics.setStrokeStyle(Graphics.DOTTED);
		graphics.drawRect(
			BORDER_WIDTH + 1, BORDER_HEIGHT + 1, 
			fWidth - TOTAL_BORDER_WIDTH - 2 - 1, fHeight - TOTAL_BORDER_HEIGHT - 2 - 1);
		// The stroke is reset to solid so later drawing on the same Graphics is not dotted.
		graphics.setStrokeStyle(Graphics.SOLID);
	}	
}

}
