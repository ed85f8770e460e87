package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/*
 * This component is paint only.  The label and content are layed
 * out with the parent ItemComponent.  The parent is responsible
 * for notifying this component to perform word wrapping after a
 * new size is set.
 */
class LabelComponent extends Component {
	/**
	 * Border sizes come from gBorder at index 0. The totals count both sides.
	 */
	static final int BORDER_HEIGHT = gBorder.getHeight(0);
	static final int TOTAL_BORDER_HEIGHT = BORDER_HEIGHT * 2;
	static final int BORDER_WIDTH = gBorder.getWidth(0);
	static final int TOTAL_BORDER_WIDTH = BORDER_WIDTH * 2;
	static final int MARGIN_HEIGHT = 2;

	TextComponent fTextComponent;

	boolean fInvalidParsedStrings = false;
	int fTotalMarginHeight;
	int fMinContentWidth;
	int fCachedWidth;
	int fCachedHeight;
	int fLineHeight;
	static final Font BOLD_FONT = Font.getFont(0, Font.STYLE_BOLD, 0);

	LabelComponent(Composite parent, String label) {
		super(parent);
		// The 11 passed here is passed again to getNumberOfLines; keep the two values the same.
		fTextComponent = new TextComponent(11, BOLD_FONT);
		fLineHeight = BOLD_FONT._getHeight();
		setText(label);
	}

	// This is more of an estimate.  The actual height is determined by the
	// layout and word wrapping algorithm of TextComponent.
	int getMinimumHeight() {
		// Each row includes MARGIN_HEIGHT. For example, 2 lines at font height 12 with borders of
		// 1 give 2 * 14 + 2 = 30.
		int lines = fTextComponent.getNumberOfLines(getPreferredWidth() - TOTAL_BORDER_WIDTH, 11, false);
		return lines * getDrawnRowHeight() + TOTAL_BORDER_HEIGHT;
	}

	// This is more of an estimate.  The actual width is determined by the
	// layout and word wrapping algorithm of TextComponent.
	int getMinimumWidth() {
		// setText resets this to -1 to force a recompute.
		if(fMinContentWidth == -1) {
			int w = Device.getDisplayWidth();
			if(fTextComponent.fStrippedText == null) {
				fMinContentWidth = 0;
			} else if(fTextComponent.fStrippedText.indexOf("\n") != -1) {
				fMinContentWidth = w;
			} else {
				fMinContentWidth = BOLD_FONT.getStringWidth(fTextComponent.fStrippedText) + TOTAL_BORDER_WIDTH;
				if(fMinContentWidth > w)
					fMinContentWidth = w;
			}
		}
		return fMinContentWidth;
	}

	public void setText(String text) {
		fTextComponent.setText(text, true);
		// Both values are reset before getMinimumHeight and getMinimumWidth below, so those calls
		// recompute them.
		fMinContentWidth = -1;
		fTotalMarginHeight = -1;
		fInvalidParsedStrings = true;

		// this is only done to resize the parent components
		fHeight = getMinimumHeight();
		fWidth = getMinimumWidth();

		addText();
	}

	void sizeChanged(int width, int height) {
		// Reparse only when the offered size differs from the last one. setText forces a reparse
		// on its own.
		if(width != fCachedWidth || height != fCachedHeight) {
			fInvalidParsedStrings = true;
			fCachedWidth = width;
			fCachedHeight = height;
		}
		// The width only shrinks to fit here; it never grows.
		fWidth = Math.min(fWidth, width);
		addText();
	}

	void addText() {
		if(fInvalidParsedStrings) {
			fInvalidParsedStrings = false;
			int width = fWidth - TOTAL_BORDER_WIDTH;
			// By now fTotalMarginHeight has been set by getDrawnRowHeight. For example, height 30,
			// margin 2, borders 2 and line height 12 give 26 / 12 = 2 lines.
			int lines = (fHeight - fTotalMarginHeight - TOTAL_BORDER_HEIGHT) / fLineHeight;

			fTextComponent.parse(fWidth, width, lines, false);
		}
	}

	protected void paint(Graphics g) {
		int edge = BORDER_WIDTH;
		int y = BORDER_HEIGHT;
		int inset = 0;

		g.setFont(BOLD_FONT);

		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
		g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
		// A single line is centred vertically.
		if(fTextComponent.fFormattedTextLength == 1) {
			y = BORDER_HEIGHT + (fHeight - fLineHeight - TOTAL_BORDER_HEIGHT) / 2;
		}

		for(int i = 0; i < fTextComponent.fFormattedTextLength; i++) {
			g.drawStringWithTabExpansion(fTextComponent.fFormattedText[i], edge, y, inset);
			y += fLineHeight + MARGIN_HEIGHT;
		}
	}

	boolean traverse(int traverseOut, int viewportWidth, int viewportHeight, int[] visibleWidth, int rowsTraversed, int direction) {
		// we can never traverse inside a label component - it is completely viewable.
		if(visibleWidth[2] < viewportWidth || visibleWidth[3] < viewportHeight) {
			visibleWidth[0] = 0;
			visibleWidth[1] = 0;
			visibleWidth[2] = viewportWidth;
			visibleWidth[3] = viewportHeight;
			return true;
		}
		return false;
	}

	int getDrawnRowHeight() {
		if(fTotalMarginHeight == -1)
			fTotalMarginHeight = MARGIN_HEIGHT;
		return fLineHeight + fTotalMarginHeight;
	}
}
