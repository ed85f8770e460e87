/*
 * Places an item's optional label and its content component inside the item's bounds, either side
 * by side or with the content below the label, and answers size and focus-traversal queries for
 * the item. willBreakAfterLabel picks between the two arrangements, and both layout and every size
 * getter consult it, so they agree with each other. The four sizes are cached in fields where -1
 * means not yet computed. clearCachedSizes must run whenever the label, the content or the window
 * width changes, or stale sizes are returned.
 */
package javax.microedition.lcdui;

class ItemComponentLayout extends Layout {
	/**
	 * Horizontal gap in pixels between label and content when they sit side by side; it is also
	 * added into the side-by-side width sums.
	 */
	static final int LABEL_RIGHT_MARGIN = 3;

	ItemComponent fItemComponent;
	/**
	 * -1 marks a cached size that has not been computed yet.
	 */
	int fPreferredHeight = -1;
	int fPreferredWidth = -1;
	int fMinimumHeight = -1;
	int fMinimumWidth = -1;

	ItemComponentLayout(ItemComponent item) {
		fItemComponent = item;
	}

	/**
	 * True only when a label exists and either label width plus content preferred width plus the
	 * margin exceeds the window content width, or the item's layout data is not LAYOUT_DEFAULT.
	 * For example, label 40 + content 100 + 3 = 143 > 120 gives a break. Because it is false
	 * without a label, callers that test it first may use fLabelComponent without a null check.
	 */
	boolean willBreakAfterLabel() {
        if(fItemComponent.fLabelComponent != null &&
                (  fItemComponent.fLabelComponent.fWidth 
                  + fItemComponent.fContentComponent.getPreferredWidth() + LABEL_RIGHT_MARGIN 
                    > fItemComponent.getWindow().fContentComponent.fWidth
                  || fItemComponent.fLayoutData != Item.LAYOUT_DEFAULT)) {
            return true;
		}
        return false;
	}

	void layout() {
		int x, y, width, height;
		x = y = 0;
		width = fItemComponent.fWidth;
		height = fItemComponent.fHeight;
		
		LabelComponent labelComponent = fItemComponent.fLabelComponent;
		Component contentComponent = fItemComponent.fContentComponent;

		if(labelComponent != null) {
			labelComponent.sizeChanged(width, height);
			labelComponent.fX = 0;
			labelComponent.fY = 0;
            // Stacked: content starts below the label and loses the label's height. Side by side:
            // content is shifted right and narrowed by the label width plus the margin.
            if(willBreakAfterLabel()) {
				y += labelComponent.fHeight;
				height -= labelComponent.fHeight;
			} else {
				x += labelComponent.fWidth + LABEL_RIGHT_MARGIN;
				width -= labelComponent.fWidth + LABEL_RIGHT_MARGIN;
            }
		}
		contentComponent.fX = x;
		contentComponent.fY = y;
		contentComponent.fWidth = width;
		contentComponent.fHeight = height;
		// Bounds are set directly first, so sizeChanged and layout see the final area and the
		// content can reflow to it.
		contentComponent.sizeChanged(contentComponent.fWidth, contentComponent.fHeight);
		contentComponent.layout();
	}

	Component getNextComponent(Component focused, int direction) {
		// get the first traversal component
		if(focused == null) {
			switch(direction) {
				// if going up or left, go to content first
				case Canvas.UP:
				case Canvas.LEFT:
					return fItemComponent.fContentComponent;

				// if going down or right, go to label first, or to content if there is no label
				case Canvas.DOWN:
				case Canvas.RIGHT:
					if(fItemComponent.fLabelComponent != null)
						return fItemComponent.fLabelComponent;
					return fItemComponent.fContentComponent;
			}
			return null;
		}
		// Inside the item, up/left moves from content to label and down/right from label to
		// content. Every other case returns null, which lets traversal leave the item; with no
		// label, up from content also returns null.
		switch(direction) {
		case Canvas.UP:
		case Canvas.LEFT:
			if(focused == fItemComponent.fContentComponent)
				return fItemComponent.fLabelComponent;
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			if(focused == fItemComponent.fLabelComponent)
				return fItemComponent.fContentComponent;
			break;
		}
		return null;
	}

	int getMinimumWidth() {
		if(fMinimumWidth == -1) {
			fMinimumWidth = fItemComponent.fContentComponent.getMinimumWidth();
            // The label width is added only in the side-by-side arrangement; when stacked, the
            // minimum width is the content's alone.
            if(!willBreakAfterLabel() && fItemComponent.fLabelComponent != null) {
				fMinimumWidth += fItemComponent.fLabelComponent.fWidth + LABEL_RIGHT_MARGIN;
			}
		}
		return fMinimumWidth;
	}

	int getMinimumHeight() {
		if(fMinimumHeight == -1) {
			fMinimumHeight = fItemComponent.fContentComponent.getMinimumHeight();
            // Stacked heights add up, while side-by-side takes the taller of the two.
            if(willBreakAfterLabel()) {
				fMinimumHeight += fItemComponent.fLabelComponent.getMinimumHeight();
            } else if(fItemComponent.fLabelComponent != null) {
				fMinimumHeight = Math.max(fMinimumHeight, fItemComponent.fLabelComponent.getMinimumHeight());
			}
		}
		return fMinimumHeight;
	}

	int getPreferredWidth() {
		if(fPreferredWidth == -1) {
			// -1 means the item has no preferred width of its own. A set width is raised to the
			// content's minimum, e.g. 20 against a minimum of 50 gives 50.
			int width = fItemComponent.fItem.fPreferredWidth;
			if(width == -1) {
				fPreferredWidth = fItemComponent.fContentComponent.getPreferredWidth();
			} else {
				int minWidth = fItemComponent.fContentComponent.getMinimumWidth();
				fPreferredWidth = width > minWidth ? width : minWidth;
			}
            if(fItemComponent.fLabelComponent != null) {
				if(willBreakAfterLabel()) {
					fPreferredWidth = Math.max(fPreferredWidth, fItemComponent.fLabelComponent.getPreferredWidth());
				} else {
					fPreferredWidth += fItemComponent.fLabelComponent.getPreferredWidth() + LABEL_RIGHT_MARGIN;
				}
			}
		}
		return fPreferredWidth;
	}

	int getPreferredHeight() {
		if(fPreferredHeight == -1) {
			int height = fItemComponent.fItem.fPreferredHeight;
			if(height == -1) {
				fPreferredHeight = fItemComponent.fContentComponent.getPreferredHeight();
			} else {
				int minHeight = fItemComponent.fContentComponent.getMinimumHeight();
				fPreferredHeight = height > minHeight ? height : minHeight;
			}
            if(willBreakAfterLabel()) {
				fPreferredHeight += fItemComponent.fLabelComponent.getPreferredHeight();
            } else if(fItemComponent.fLabelComponent != null) {
				fPreferredHeight = Math.max(fPreferredHeight, fItemComponent.fLabelComponent.getPreferredHeight());
			}
		}
		return fPreferredHeight;
	}

	/**
	 * Reached through ItemComponent.clearCachedSizes on invalidate and layoutChanged, so the next
	 * size query recomputes.
	 */
	void clearCachedSizes() {
		fPreferredWidth = -1;
		fPreferredHeight = -1;
		fMinimumWidth = -1;
		fMinimumHeight = -1;
	}
}
