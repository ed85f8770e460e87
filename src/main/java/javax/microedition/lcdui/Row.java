/*
 * Collects components into a horizontal row until the next one does not fit or asks for another
 * alignment, and then places them. add fills the row and keeps fUsedWidth, which only decides
 * whether the next component fits. layoutHorizontally then fixes each component's x and width and
 * the row height fCurrentHeight. layoutVerically must run after it, because it places each
 * component within that height from a top y that the caller supplies. Every row made by
 * createNextRow uses the same fLayout, which supplies the horizontal spacing.
 */
package javax.microedition.lcdui;

/**
 * One row of a CompositeLayout, with the MIDP layout rules: a component takes its preferred size,
 * or its minimum size when it may shrink; the room left in the row first grows shrunk components
 * back toward their preferred width, then is shared by the components that may expand, and what
 * is still left places the row by its alignment. The row is as high as its tallest component
 * (minimum height for those that may shrink vertically); in that height a component that may
 * expand vertically fills the row, and the others sit at the top, centre or bottom (the default).
 */
class Row {
	CompositeLayout fLayout;
	int fX;
	int fY;
	int fWidth;
	/**
	 * Item.LAYOUT_LEFT, LAYOUT_RIGHT or LAYOUT_CENTER; 0 counts as left.
	 */
	int fAlignment;
	/**
	 * add doubles the array when it is full; only the first fComponentsLength entries are in use.
	 */
	Component[] fComponents = new Component[4];
	int fComponentsLength;
	/**
	 * Width taken by the components at their starting widths, with the spacing between them.
	 */
	int fUsedWidth;
	/**
	 * Starts at 0; layoutHorizontally raises it to the tallest starting height in the row.
	 */
	int fCurrentHeight;

	Row(CompositeLayout layout, int x, int y, int width, int alignment) {
		fLayout = layout;
		fX = x;
		fY = y;
		fWidth = width;
		fAlignment = alignment;
	}

	/**
	 * The next row keeps this row's x, y and width; layoutVerically later gives it its own y.
	 */
	Row createNextRow(int alignment) {
		return new Row(fLayout, fX, fY, fWidth, alignment);
	}

	/**
	 * A component that may shrink starts at its minimum width, and any other component at its
	 * preferred width.
	 */
	static int getStartWidth(Component c) {
		return c.canShrink() ? c.getMinimumWidth() : c.getPreferredWidth();
	}

	static int getStartHeight(Component c) {
		return c.canVShrink() ? c.getMinimumHeight() : c.getPreferredHeight();
	}

	/**
	 * A component goes into the row when it fits, or when the row is empty. A component aligned
	 * other than the row starts a new row.
	 */
	boolean add(Component c) {
		int alignment = c.getHAlignment();
		int width = getStartWidth(c);
		// Spacing counts only between components, so the first component is measured alone; an
		// empty row takes even a component wider than fWidth.
		if (fComponentsLength > 0) {
			// An alignment of 0 joins a row of any alignment.
			if (alignment != 0 && alignment != fAlignment) {
				return false;
			}
			// With fWidth 100, fUsedWidth 60 and spacing 2, a 40-pixel component needs 102 and is
			// refused, so the caller must start a new row.
			if (fUsedWidth + fLayout.fHSpacing + width > fWidth) {
				return false;
			}
			fUsedWidth += fLayout.fHSpacing;
		} else if (alignment != 0) {
			fAlignment = alignment;
		}
		fUsedWidth += width;
		// The array doubles in size, for example from 4 to 8, and the old entries are copied
		// across.
		if (fComponentsLength == fComponents.length) {
			Component[] components = new Component[fComponentsLength * 2];
			System.arraycopy(fComponents, 0, components, 0, fComponentsLength);
			fComponents = components;
		}
		fComponents[fComponentsLength++] = c;
		return true;
	}

	/**
	 * Sets the x and width of each component and the height of the row. A height set before (an
	 * empty row's) is kept if it is larger.
	 */
	void layoutHorizontally() {
		int[] widths = new int[fComponentsLength];
		int used = 0;
		int expandable = 0;
		// The starting widths are worked out again here, so later changes to a component's sizes
		// after add are taken into account.
		for (int i = 0; i < fComponentsLength; i++) {
			Component c = fComponents[i];
			widths[i] = getStartWidth(c);
			used += widths[i];
			if (c.canExpand()) {
				expandable++;
			}
			fCurrentHeight = Math.max(fCurrentHeight, getStartHeight(c));
		}
		if (fComponentsLength > 1) {
			used += fLayout.fHSpacing * (fComponentsLength - 1);
		}
		int free = fWidth - used;
		// Shrunk components grow back in row order, so the earlier ones take the free room first.
		for (int i = 0; i < fComponentsLength && free > 0; i++) {
			Component c = fComponents[i];
			if (c.canShrink()) {
				// With 15 pixels free and a component at minimum 40 and preferred 50, it grows by
				// 10 and leaves 5 for the rest.
				int grow = Math.min(free, c.getPreferredWidth() - widths[i]);
				if (grow > 0) {
					widths[i] += grow;
					free -= grow;
				}
			}
		}
		if (free > 0 && expandable > 0) {
			// the last expandable component also takes the pixels that do not divide evenly
			int share = free / expandable;
			int left = free % expandable;
			for (int i = 0; i < fComponentsLength; i++) {
				if (fComponents[i].canExpand()) {
					widths[i] += share;
					if (--expandable == 0) {
						widths[i] += left;
					}
				}
			}
			free = 0;
		}
		int x = fX;
		// Room is left only when no component could expand. With 20 free pixels, a centred row
		// starts 10 to the right and a right-aligned row starts 20 to the right.
		if (free > 0) {
			if (fAlignment == Item.LAYOUT_CENTER) {
				x += free / 2;
			} else if (fAlignment == Item.LAYOUT_RIGHT) {
				x += free;
			}
		}
		for (int i = 0; i < fComponentsLength; i++) {
			Component c = fComponents[i];
			c.fX = x;
			// A component wider than the row is cut to the row width. Only a component that is
			// alone in its row can be that wide.
			c.fWidth = Math.min(widths[i], fWidth);
			x += c.fWidth + fLayout.fHSpacing;
		}
	}

	/**
	 * Depends on fCurrentHeight from layoutHorizontally; yTop becomes the row's y.
	 */
	void layoutVerically(int yTop) {
		fY = yTop;
		for (int i = 0; i < fComponentsLength; i++) {
			Component c = fComponents[i];
			int height;
			if (c.canVExpand()) {
				height = fCurrentHeight;
			} else {
				// A component that may not stretch takes its preferred height, but never more than
				// the row is high.
				height = Math.min(fCurrentHeight, c.getPreferredHeight());
				if (c.canVShrink()) {
					height = Math.max(height, c.getMinimumHeight());
				}
			}
			int y = yTop;
			int alignment = c.getVAlignment();
			if (alignment == Item.LAYOUT_VCENTER) {
				y += (fCurrentHeight - height) / 2;
			} else if (alignment != Item.LAYOUT_TOP) {
				y += fCurrentHeight - height;
			}
			c.fY = y;
			c.fHeight = height;
		}
	}

	/**
	 * One vertically expandable component is enough for the whole row to answer true.
	 */
	boolean canVExpand() {
		for (int i = 0; i < fComponentsLength; i++) {
			if (fComponents[i].canVExpand()) {
				return true;
			}
		}
		return false;
	}

	boolean contains(Component c) {
		return getIndex(c) != -1;
	}

	int getIndex(Component c) {
		for (int i = 0; i < fComponentsLength; i++) {
			if (fComponents[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passes the notification to each component in the row.
	 */
	void hideNotify() {
		for (int i = 0; i < fComponentsLength; i++) {
			fComponents[i].hideNotify();
		}
	}
}
