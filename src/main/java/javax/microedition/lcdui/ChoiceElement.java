/*
 * Draws and lays out one entry of a choice as a button widget. The constructor reads the entry's
 * image, font and string at its index from the shared ChoiceImpl, then setText works out the
 * formatted lines and fHeight. paint draws, left to right, the selection indicator (only for modes
 * other than IMPLICIT and POPUP), the image clipped to the icon size, a background whose colour
 * depends on highlight or soft focus, and the text lines. Button events go to the parent, which
 * must implement IButtonListener. In IMPLICIT mode, moving focus onto an element also selects it.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

import javax.microedition.lcdui.game.Sprite;

class ChoiceElement extends ButtonWidget {
	ChoiceImpl fChoice;
	Image fImage;
	Font fFont;
	int fIndex;
	int fLineHeight;
	/**
	 * Holds the formatted lines that paint draws; setText fills fFormattedText and
	 * fFormattedTextLength.
	 */
	TextComponent fTextComponent;
	static final int INDENT = 15;
	static final int SELECTION_INDICATOR_WIDTH = 10;
	static final int SELECTION_INDICATOR_HEIGHT = 10;
	/**
	 * Width taken from the wrap width when a selection indicator is shown.
	 */
	static final int MARGIN_WITH_INDICATOR = 14;
	static final int IMAGE_WIDTH = Device.getIconWidth();
	static final int IMAGE_HEIGHT = Device.getIconHeight();
	static final int IMAGE_HALF_WIDTH = IMAGE_WIDTH / 2;
	static final int IMAGE_HALF_HEIGHT = IMAGE_HEIGHT / 2;
	static final int V_SPACING = 1;
	static final int TOTAL_V_SPACING = V_SPACING * 2;
	ChoiceElement(Composite parent, ChoiceImpl choice, int index, int width) {
		super(parent);
		fChoice = choice;
		fIndex = index;
		// The parent is cast without a check, so a parent that is not an IButtonListener fails
		// here.
		fButtonListener = (IButtonListener)parent;
		fImage = (Image)fChoice.fImageSnapshots.elementAt(index);
		fFont = fChoice.getFont(fIndex);
		fTextComponent = new TextComponent(4, fFont);
		fLineHeight = fFont._getHeight();
		fWidth = width;
		// setText uses fImage, fLineHeight and fWidth, so it must run after they are set.
		setText((String)fChoice.fStrings.elementAt(index), width, choice.fFitPolicy);
	}

	/**
	 * Sums the margins, the indicator, the image and the text width. Example: MULTIPLE, no image,
	 * text 40 wide gives 4 + (10 + 2) + (2 + 40) = 58. An image adds IMAGE_MARGIN_WIDTH plus
	 * IMAGE_WIDTH.
	 */
	int _getPreferredWidth() {
		int width = ChoiceComponent.TOTAL_H_MARGIN;
		if (fChoice.fType != Choice.IMPLICIT && fChoice.fType != Choice.POPUP) {
			width += SELECTION_INDICATOR_WIDTH + ChoiceComponent.H_MARGIN;
		}
		if (fImage != null) {
			width += ChoiceComponent.IMAGE_MARGIN_WIDTH + IMAGE_WIDTH;
		}
		if (fText != null) {
			width += ChoiceComponent.H_MARGIN + fFont.getStringWidth(fText);
		}
		return width;
	}

	// Line wrap
	void setText(String text, int width, int fitPolicy) {
		fText = text;
		// Null text returns before fHeight is set, so the height keeps its earlier value.
		if (fText == null ) {
			return;
		}
		if (fText.length() == 0) {
			// An empty string still takes one line, so the element keeps a line height plus
			// spacing.
			fTextComponent.fFormattedTextLength = 1;
			fTextComponent.fFormattedText[0] = text;
			fHeight = fLineHeight + TOTAL_V_SPACING;
			return;
		}

		if (fImage != null) {
			width -= ChoiceComponent.IMAGE_MARGIN_WIDTH;
		}
		// The wrap width is reduced for the image and for any indicator before the text is
		// formatted.
		boolean setIndentation = fChoice.fType != Choice.IMPLICIT && fChoice.fType != Choice.POPUP;
		if (setIndentation) {
			width -= MARGIN_WITH_INDICATOR;
		}
		if (fitPolicy == Choice.TEXT_WRAP_OFF) {
			fTextComponent.fFormattedTextLength = 1;
			// With wrapping off, newlines are stripped and the text is formatted to a single line.
			fTextComponent.fFormattedText[0] = Widget.format(Widget.stripNewlines(fText), width, fFont);
			fHeight = fLineHeight + TOTAL_V_SPACING;
		} else {
			// Use shared TextComponent to wrap the line
			fTextComponent.setText(fText, false);
			fTextComponent.parse(fWidth, width, -1, setIndentation);
			// Height is line count times line height plus spacing: 3 lines at 12 px give 3 * 12 +
			// 2 = 38.
			fHeight = fTextComponent.fFormattedTextLength * fLineHeight + TOTAL_V_SPACING;
		}
		// In case of large font, the height may be less than image's one
		if (fImage != null) {
			// An image caps at IMAGE_HEIGHT but can raise the element above the text height.
			fHeight = Math.max(fHeight, Math.min(IMAGE_HEIGHT, fImage._getHeight()) + TOTAL_V_SPACING);
		}
	}

	// returns left text position
	int drawSelection(Graphics g, int left, int top, boolean selected, int selectionMode) {
		// IMPLICIT and POPUP elements do not display "selected"/"unselected" state indicators.
		if (selectionMode == Choice.IMPLICIT) {
			// Returns the x where the next content starts; IMPLICIT and POPUP draw no indicator,
			// so left comes back unchanged.
			return left;
		}
		if (selectionMode == Choice.POPUP) {
			return left;
		}
		// Centres the 10-pixel indicator on the first line: a line height of 16 moves it down 3.
		top += (fLineHeight - SELECTION_INDICATOR_HEIGHT) / 2;
		switch (selectionMode) {
			case Choice.EXCLUSIVE:
				// Erase background (fill inner rect with background color)
				g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
				// Radio style: an 8-square background inside a 9-square round outline; when
				// selected, a 4-square dot is filled at offset 3.
				int rw = SELECTION_INDICATOR_WIDTH - 2;
				int rh = rw;
				g._fillRoundRect(left + 1, top + 1, rw, rh, rw + 2, rh + 2);
				// Draw rectangle
				g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
				g._drawRoundRect(left, top, rw + 1, rh + 1, rw + 2, rh + 2);
				// If select, fill the inner rect
				if (selected) {
					rw = rw - 3;
					rh = rh - 3;
					g._fillRoundRect(left + 3, top + 3, rw - 1, rh - 1, rw, rh);
				}
				left = left + SELECTION_INDICATOR_WIDTH + ChoiceComponent.H_MARGIN;
				break;
			default:
				// Erase background (fill inner rect with background color)
				g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
				// Check-box style for the other modes: a 10-square background, a 9-square outline,
				// and six short lines drawn when selected.
				g.fillRect(left, top, SELECTION_INDICATOR_WIDTH, SELECTION_INDICATOR_HEIGHT);
				// Draw rectangle and cross if selected
				g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
				g.drawRect(left, top, SELECTION_INDICATOR_WIDTH - 1, SELECTION_INDICATOR_HEIGHT - 1);
				// If selected draw a cross
				if (selected) {
					g.drawLine(left + 2,  top + 4, left + 4, top + 6);
					g.drawLine(left + 2,  top + 5, left + 4, top + 7);
					g.drawLine(left + 2,  top + 6, left + 4, top + 8);
					g.drawLine(left + 4,  top + 6, left + 8, top + 2);
					g.drawLine(left + 4,  top + 7, left + 8, top + 3);
					g.drawLine(left + 4,  top + 8, left + 8, top + 4);
				}
				// Either style moves the text start by the indicator width plus H_MARGIN, 12
				// pixels.
				left = left + SELECTION_INDICATOR_WIDTH + ChoiceComponent.H_MARGIN;
				break;
		}
		return left;
	}
	
	
	// returns left text position
	int drawImage(Graphics g, int left, int top) {
		if (fImage == null) {
			return left;
		}
		
		// The caller's clip is saved here and restored after drawing, so later drawing is
		// unaffected.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		int imageWidth = fImage._getWidth();
		int imageHeight = fImage._getHeight();
		int limeImageDrawWidth = Math.min(imageWidth, IMAGE_WIDTH);
		int limeImageDrawHeight = Math.min(imageHeight, IMAGE_HEIGHT);
		int y = top + (fHeight - limeImageDrawHeight) / 2;
		
		g.setClip(left, y, IMAGE_WIDTH, IMAGE_HEIGHT);
		// An oversized image shows its central region: for a 40x40 image and a 16x16 icon size,
		// the region starts at (12, 12) and is 16x16.
		if (imageWidth > IMAGE_WIDTH || imageHeight > IMAGE_HEIGHT) {
			// Draw region
			int x = imageWidth / 2 - IMAGE_HALF_WIDTH;
			if (x < 0) x = 0;
			y = imageHeight / 2 - IMAGE_HALF_HEIGHT;
			if (y < 0) y = 0;
			g.drawRegion(fImage, x, y, limeImageDrawWidth, limeImageDrawHeight, Sprite.TRANS_NONE, left, top + (fHeight - limeImageDrawHeight) / 2, 0);
		} else {
			// Draw whole image
			g.drawImage(fImage, left, top + (fHeight - imageHeight) / 2, 0);
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		// Advances by the drawn width, so an image narrower than IMAGE_WIDTH shifts the text less.
		return left + limeImageDrawWidth;
	}
	
	// all graphics instructions are from 0,0
	void paint(Graphics g) {
		int top = V_SPACING;
		int left = 0;
		int type = fChoice.fType;
		boolean selected = fChoice.isSelected(fIndex);

		// Soft focus applies only in IMPLICIT mode, when this element is the parent's focus
		// component but the parent itself lacks focus.
		boolean softFocused = this == fParent.fFocusComponent && !fParent.hasFocus() && type == Choice.IMPLICIT;
		
		// highlight and selection indicators
		int imageLeft = drawSelection(g, left, top, selected, type);
		int textLeft = drawImage(g, imageLeft, top);
		// Fill background.
		if (softFocused) {
			g.setColor(DisplayPeer.COLOR_LIST_SOFT_HIGHLIGHTED_BACKGROUND_RGB);
		} else if (fHighlighted) {
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
		} else {
			g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
		}
		// The background runs from the text start past fWidth by TOTAL_H_MARGIN, for the full
		// element height.
		g.fillRect(textLeft,0,fWidth - textLeft + ChoiceComponent.TOTAL_H_MARGIN ,fHeight);
		if (softFocused) {
			g.setColor(DisplayPeer.COLOR_LIST_SOFT_HIGHLIGHTED_FOREGROUND_RGB);
		} else if (fHighlighted) {
			g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
		} else {
			g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		}
		textLeft +=ChoiceComponent.H_MARGIN;
		g.setFont(fFont);
		// text
		if (type == Choice.IMPLICIT || type == Choice.POPUP) {
			// Continuation lines are indented
			g.drawStringWithTabExpansion(fTextComponent.fFormattedText[0], textLeft,  top, 0);
			// Continuation lines are drawn INDENT pixels to the right of the first line.
			textLeft += INDENT;
			for (int i = 1; i < fTextComponent.fFormattedTextLength; i++) {
				top += fLineHeight;
				g.drawStringWithTabExpansion(fTextComponent.fFormattedText[i], textLeft,  top, 0);
			}
		}
		else {
			for (int i = 0; i < fTextComponent.fFormattedTextLength; i++) {
				g.drawStringWithTabExpansion(fTextComponent.fFormattedText[i], textLeft,  top, 0);
				top += fLineHeight;
			}
		}
	}
	boolean traverse(int dir, int viewportWidth, int viewportHeight, int visRect[], int inner, int outer) {
		// Selection changes only when the superclass traversal moved focus onto this element.
		boolean b = super.traverse(dir, viewportWidth, viewportHeight, visRect, inner, outer);
		if (b) {
			// In implicit mode move to selected state immediately
			if (fChoice.fType == Choice.IMPLICIT) {
				// In IMPLICIT mode the selection follows focus, so traversing onto an element
				// selects its index.
				fChoice.updateSelectionIndex(fIndex);
			}
		}
		return b;
	}
}
