/*
 * Base class for buttons that carry a Command; text sets the size from the font, the border and
 * the margins.
 */
package javax.microedition.lcdui;

/**
 * A button that stands for a command. A button made with text is sized to it: the text sits
 * H_MARGIN and V_MARGIN inside the border, as PushButton draws it. A button without text is sized
 * by its owner.
 */
abstract class CommandButton extends ButtonWidget {
	static final int BORDER_WIDTH = gBorder.getWidth(Item.TYPE_BUTTON);
	static final int BORDER_HEIGHT = gBorder.getHeight(Item.TYPE_BUTTON);
	static final int TOTAL_BORDER_WIDTH = BORDER_WIDTH * 2;
	static final int TOTAL_BORDER_HEIGHT = BORDER_HEIGHT * 2;
	static final int H_MARGIN = 3;
	static final int V_MARGIN = 2;
	/**
	 * One line of text plus the top and bottom border plus a V_MARGIN above and below.
	 */
	static final int HEIGHT = FONT_HEIGHT + TOTAL_BORDER_HEIGHT + V_MARGIN * 2;

	Command fCommand;

	CommandButton(Composite parent, String text, Command command) {
		super(parent);
		fCommand = command;
		if (text != null) {
			setText(text);
			// Example: with text 30 pixels wide, the width is 30 + TOTAL_BORDER_WIDTH + 6.
			fWidth = gFont.getStringWidth(fText) + TOTAL_BORDER_WIDTH + H_MARGIN * 2;
			// Every text button has this same fixed height, whatever its text.
			fHeight = HEIGHT;
		}
	}
}
