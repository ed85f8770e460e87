/*
 * Lays out and paints the text of a StringItem through a TextComponent, which holds the stripped
 * text and the lines broken for the current width. setText and setFont reach this peer through the
 * item's back link. Both clear fParsedWidth and invalidate the peer, and the lines are broken
 * again lazily by parse, which sizeChanged and paint call. The size queries measure the unbroken
 * text plus the margin and border. Key, pointer and traversal handlers fire the item's default
 * command only while isInteractive holds.
 */
package javax.microedition.lcdui;

/**
 * Draws the text of a StringItem, wrapped to the peer's width. A HYPERLINK is drawn in the
 * hyperlink colour and a BUTTON inside a border. With a default command and a command listener
 * the item is interactive: it takes the focus, and FIRE or a pointer release on it fires the
 * default command.
 */
class StringItemPeer extends Component {
	/**
	 * Blank pixels between the border, or the edge, and the text on each side.
	 */
	static final int MARGIN = 2;

	StringItem fStringItem;
	TextComponent fTextComponent;
	/**
	 * Set when traversal enters an interactive item and cleared by traverseOut; it selects the
	 * highlighted border and hyperlink colours.
	 */
	boolean fHighlighted;
	/**
	 * The width the lines were broken for, -1 when they must be broken again.
	 */
	int fParsedWidth = -1;

	StringItemPeer(ItemComponent parent, StringItem item) {
		super(parent);
		fStringItem = item;
		// back link for setText, setFont and getItemComponent; dispose clears it
		fStringItem.fPeer = this;
		fTextComponent = new TextComponent(Item.TYPE_STRING, item._getFont());
		fTextComponent.setText(item.fText, true);
	}

	void dispose() {
		super.dispose();
		fStringItem.fPeer = null;
	}

	void setText(String text) {
		fTextComponent.setText(text, true);
		fParsedWidth = -1;
		invalidate();
	}

	void setFont(Font font) {
		fTextComponent.fFont = fStringItem._getFont();
		fParsedWidth = -1;
		invalidate();
	}

	boolean isInteractive() {
		return fStringItem.fDefaultCommand != null && fStringItem.fCommandListener != null;
	}

	int getBorderWidth() {
		return fStringItem.fAppearanceMode == Item.BUTTON ? gBorder.getWidth(Item.TYPE_BUTTON) : 0;
	}

	int getBorderHeight() {
		return fStringItem.fAppearanceMode == Item.BUTTON ? gBorder.getHeight(Item.TYPE_BUTTON) : 0;
	}

	/**
	 * Margin and border on both sides: a one-pixel button border gives (2 + 1) * 2 = 6, and no
	 * border gives 4.
	 */
	int getInsetWidth() {
		return (MARGIN + getBorderWidth()) * 2;
	}

	int getInsetHeight() {
		return (MARGIN + getBorderHeight()) * 2;
	}

	/**
	 * The widest line of the unbroken text, within the width the form gives its items.
	 */
	int getPreferredWidth() {
		int width = 0;
		String text = fTextComponent.fStrippedText;
		if (text != null) {
			int start = 0;
			// Using <= lets the last segment after the final newline be measured too. For "ab\ncd"
			// the widths of "ab" and "cd" are compared, and the loop ends once start passes the
			// length.
			while (start <= text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				width = Math.max(width, fTextComponent.fFont.getStringWidth(text.substring(start, end)));
				start = end + 1;
			}
		}
		// The result never exceeds the width the parent ItemComponent allows for content.
		return Math.min(width + getInsetWidth(), ((ItemComponent)fParent).getMaxContentWidth());
	}

	/**
	 * The minimum equals the preferred width, so a row never narrows this item below its text.
	 */
	int getMinimumWidth() {
		return getPreferredWidth();
	}

	int getMinimumHeight() {
		// Lines are counted at the preferred width, so 3 lines of a 12-pixel font plus 4 of margin
		// give 40.
		int lines = fTextComponent.getNumberOfLines(getPreferredWidth() - getInsetWidth(), Item.TYPE_STRING, false);
		return lines * fTextComponent.fFont._getHeight() + getInsetHeight();
	}

	void sizeChanged(int width, int height) {
		parse();
	}

	void parse() {
		// Breaking is skipped while the width is unchanged; -1 forces it again after a change of
		// text or font.
		if (fParsedWidth != fWidth) {
			fParsedWidth = fWidth;
			// The text width is the peer's width less the insets, and -1 means no limit on the
			// number of lines.
			fTextComponent.parse(fWidth, fWidth - getInsetWidth(), -1, false);
		}
	}

	void paint(Graphics g) {
		parse();
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
		if (fStringItem.fAppearanceMode == Item.BUTTON) {
			// Uses the size minus one because the border rectangle draws one pixel past its width
			// and height.
			paintBorder(g, fHighlighted, 0, 0, fWidth - 1, fHeight - 1);
		}
		if (fStringItem.fAppearanceMode == Item.HYPERLINK) {
			g.setColor(fHighlighted ? DisplayPeer.COLOR_HIGHLIGHTED_HYPERLINK_RGB : DisplayPeer.COLOR_HYPERLINK_RGB);
		} else {
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}
		Font font = fTextComponent.fFont;
		g.setFont(font);
		int x = MARGIN + getBorderWidth();
		int y = MARGIN + getBorderHeight();
		// Draws only the current lines, top down, one font height apart.
		for (int i = 0; i < fTextComponent.fFormattedTextLength; i++) {
			g.drawStringWithTabExpansion(fTextComponent.fFormattedText[i], x, y, 0);
			y += font._getHeight();
		}
	}

	boolean keyPressed(int keyCode) {
		// Only the FIRE game action fires the command; other keys are left to the caller.
		if (isInteractive() && CanvasPeer.getGameAction(keyCode) == Canvas.FIRE) {
			fStringItem.fireCommand(fStringItem.fDefaultCommand);
			return true;
		}
		return false;
	}

	boolean pointerPressed(int x, int y) {
		// Claims the press only for an interactive item; the command is fired on the release.
		return isInteractive();
	}

	boolean pointerReleased(int x, int y) {
		// A release outside the item fires nothing, so sliding off the item before releasing
		// cancels it.
		if (isInteractive() && contains(x, y)) {
			fStringItem.fireCommand(fStringItem.fDefaultCommand);
			return true;
		}
		return false;
	}

	/**
	 * An interactive item takes the focus when it has not got it. Other text only asks to be
	 * scrolled into view while part of it is hidden, as LabelComponent does.
	 */
	boolean traverse(int direction, int viewportWidth, int viewportHeight, int[] visRect, int x, int y) {
		if (isInteractive()) {
			// Direction 0 comes from a pointer, and the item is entered when x and y fall inside
			// it. A key traversal enters only while the item lacks focus, so a second traversal
			// returns false. In both cases the whole item is asked to be visible.
			boolean entering = direction == 0 ? contains(x, y) : !hasFocus();
			if (entering) {
				fHighlighted = true;
				repaint();
			}
			visRect[0] = 0;
			visRect[1] = 0;
			visRect[2] = fWidth;
			visRect[3] = fHeight;
			return entering;
		}
		// When the visible rectangle is narrower or shorter than the viewport, it is widened to
		// the viewport, and true asks for scrolling.
		if (visRect[2] < viewportWidth || visRect[3] < viewportHeight) {
			visRect[0] = 0;
			visRect[1] = 0;
			visRect[2] = viewportWidth;
			visRect[3] = viewportHeight;
			return true;
		}
		return false;
	}

	void traverseOut() {
		fHighlighted = false;
		super.traverseOut();
	}
}
