package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;

/**
 * Arranges the shown components of the composite into rows, breaking a row when a component does
 * not fit or asks for a line break, then places the rows top to bottom.
 */
class CompositeLayout extends Layout {
	
	/** The Rows of components formed from the list of components. */
	Row [] fRows = new Row[20];	// initial size is arbitrary
	/**
	 * Only the first fRowsLength entries of fRows are current. A new layout resets the count but
	 * leaves the old entries in the array.
	 */
	int fRowsLength = 0;
	
	/** The top and bottom margin in pixels. */
	int fVMargin = 0;
	/** The left margin in pixels. */
	int fHMarginLeft = 0;
	/** The right margin in pixels. */
	int fHMarginRight = 0;
	/** The vertical spacing in pixels. */
	int fVSpacing = 0;
	/** The horizontal spacing in pixels. */
	int fHSpacing = 0;
	
	/** The initial layout direction for the rows. The direction may be altered by components. */
	static int INITIAL_LAYOUT_DIRECTION = 1;

/**
 * Create a CompositeLayout given the Composite the layout is associated with.
 */
CompositeLayout(Composite composite) {
	fComposite = composite;
}	
	
/**
 * Create a CompositeLayout given the Composite and margins and spacing.
 */
CompositeLayout(Composite composite, int hLeftMargin, int hRightMargin, int vMargin, int hSpacing, int vSpacing) {
	fComposite = composite;
	fHMarginLeft = hLeftMargin;
	fHMarginRight = hRightMargin;
	fVMargin = vMargin;
	fHSpacing = hSpacing;
	fVSpacing = vSpacing;
}
/**
* Add a row.
*/
void addRow(Row r) {
	// The array doubles when it is full, for example from 20 to 40 slots. The existing rows are
	// copied across in order.
	if (fRowsLength == fRows.length) {
		// grow array
		Row[] newRows = new Row[fRows.length * 2];
		System.arraycopy(fRows, 0, newRows, 0, fRows.length);
		fRows = newRows;
	}
	fRows[fRowsLength++] = r;
	// The row's height is only known after its horizontal layout, so this must run before the
	// height is added below.
	r.layoutHorizontally();			// set the height of the row
	// Every row adds its height plus one vertical spacing, so the total includes a spacing after
	// the last row. layoutVertical recomputes this total later.
	fLayoutHeight += r.fCurrentHeight + fVSpacing;		// add in vertical spaceing
}
	
/**
 * An empty row, for example from two line breaks in a row, gets one font height so the blank line
 * still takes space. The next row keeps the alignment of the row being closed.
 */
Row breakRow(Row cr, Component c) {
	// set the height of an empty row
	if (cr.fComponentsLength == 0) {
		cr.fCurrentHeight = Component.FONT_HEIGHT;
	}
	addRow(cr);
	return cr.createNextRow(cr.fAlignment);
}
	
/**
* Return the row at a given location.
*/
Row getRowAt(int x, int y) {
	for (int i = 0; i < fRowsLength; i++) {
		Row r = fRows[i];
		// Both row edges count as inside, so a y value on a shared edge matches the upper row
		// first. A y value in a margin or spacing gap returns null.
		if (y >= r.fY && y <= r.fY + r.fCurrentHeight) {
			return r;
		}
	}
	return null;
}
	
/**
 * Layout the composite details owned by this CompositeLayout.
 * May be called initially, and later the content width may change.
 */
void layout() {
	FastVector components = fComposite.fComponents;
	int componentsCount = components.size();
	
	// remove existing content
	fRowsLength = 0;
	// Both counters are reset before the early return, so an empty composite ends with no rows and
	// a layout height of 0.
	fLayoutHeight = 0;
	
	if (componentsCount == 0) return;
	
	int contentWidth = fComposite.getContentWidth();
	// For example, a content width of 240 with margins of 4 and 6 leaves 230 pixels for each row.
	int width = contentWidth - (fHMarginLeft + fHMarginRight);
	Row currentRow = new Row(this, fHMarginLeft, fVMargin, width, INITIAL_LAYOUT_DIRECTION);
	for (int i = 0; i < componentsCount; i++) {
		Component c = (Component) components.elementAt(i);
		
		// avoid doing all the work for invisible components
		if (!c.fShown) continue;
		
		// add a line break before the component?
		if (c.newlineBefore() && currentRow.fComponentsLength > 0)	// only make new row when row size positive
			currentRow = breakRow(currentRow, c);
		
		// try to add the component to the current row
		boolean added = currentRow.add(c);
		if (!added) {
			// add a line break
			addRow(currentRow);
			// When the component does not fit, the current row is closed and a new row starts with
			// the component's own alignment. The result of the second add is not checked.
			currentRow = currentRow.createNextRow(c.getHAlignment());
			currentRow.add(c);
		}
		
		// add a line break after the component?
		if (c.newlineAfter())
			currentRow = breakRow(currentRow, c);
	}
	
	// add the last row
	if (currentRow.fComponentsLength > 0)	// only add raw when row size positive
		addRow(currentRow);
	
	// do vertical layout
	layoutVertical();
}

void layoutVertical() {
	// do dynamic layout if allowed
	if (fComposite.expandContentsVertically() && fComposite.fHeight > fLayoutHeight) {
		// count the expandable rows
		int expandableRowCount = getExpandableRowCount();
		// distribute the extra space among the expandable rows
		if (expandableRowCount > 0) {
			// The margins are subtracted here, but not in the condition above. For example, height
			// 300, margins 5 and layout height 200 leave 90 spare pixels. With 4 expandable rows
			// each gets 22, and the last one gets the 2 left over, so 24.
			int vExtraSpc = (fComposite.fHeight - 2 * fVMargin) - fLayoutHeight;
			int vExtraSpcPerRow = vExtraSpc / expandableRowCount;
			int vLeftOverPixels = vExtraSpc % expandableRowCount;
			int expandedRows = 0;
			for (int i = 0; i < fRowsLength; i++) {
				Row row = fRows[i];
				if (row.canVExpand()) {
					expandedRows++;
					// add any left over pixels to the last expandable component
					if (expandedRows == expandableRowCount) {
						row.fCurrentHeight += vExtraSpcPerRow + vLeftOverPixels;
						break;
					} else {
						row.fCurrentHeight += vExtraSpcPerRow;
					}
				}
			}
		}
	}
	
	// do actual vertical layout of Rows and how the Components inside them
	int yTop = fVMargin;
	for (int j = 0; j < fRowsLength; j++) {
		fRows[j].layoutVerically(yTop);
		yTop += fRows[j].fCurrentHeight + fVSpacing;
	}
	// The layout height becomes the top margin plus each row height and spacing, without the
	// bottom margin. For example, margin 5, rows 20 and 30 and spacing 2 give 5 + 22 + 32 = 59.
	fLayoutHeight = yTop;
}

/**
 * Returns the number of rows that can be expanded.
 */
int getExpandableRowCount() {
	int count = 0;
	for (int i = 0; i < fRowsLength; i++) {
		if (fRows[i].canVExpand()) {
			count++;
		}
	}
	return count;
}

/**
 * Return the (row, col) index of a component by searching the
 * rows and column until a match is found.
 * @param [out] rowAndCol      An array filled with the row index
 *                             of the component.
 * @param [out] pos            An array filled with the column index
 *                             of the component within its row.
 * @return true if the index was found and the arrays were filled,
 *              false otherwise.
 */
boolean locateItem(Component item, int[] rowAndCol, int[] pos) {
	// The first row containing the item wins. When the item is not found, the output arrays are
	// left unchanged.
	for (int i = 0; i < fRowsLength; i++) {
		Row row = fRows[i];
		if (row.contains(item)) {
			rowAndCol[0] = i;
			pos[0] = row.getIndex(item);
			return true;
		}
	}
	return false;
}

/**
 * Return the component that is next to the one given or
 * the first component found if the one given is null.
 */
Component getNextComponent(Component component, int rightDirection) {
	// handle aspect where first component is asked
	if (component == null) {
		switch (rightDirection) {
			case Canvas.DOWN:
			case Canvas.RIGHT:
				if (fRowsLength == 0) return null;
				// get first component in first row
				Row row = fRows[0];
				if (row.fComponentsLength == 0) return null;
				return row.fComponents[0];
				
			case Canvas.UP:
			case Canvas.LEFT:
				// get last component in last row
				if (fRowsLength == 0) return null;
				row = fRows[fRowsLength - 1];
				if (row.fComponentsLength == 0) return null;
				return row.fComponents[row.fComponentsLength - 1];
		}
	}
	
	Component nextComponent = null;
	int rowAndCol[] = new int[1];
	int pos[] = new int[1];
	
	// get index of given component
	locateItem(component, rowAndCol, pos);
	// When locateItem fails, these stay 0, so navigation proceeds as if from the first column of
	// the first row.
	int currentRow = rowAndCol[0];
	int currentColumn = pos[0];
	
	// compute next component
	switch (rightDirection) {
		// go 1 up, return last component of row or null if there is none
		case Canvas.UP:
			// for the aspect where first component is asked
			if (component == null && fRowsLength > 0) {
				if (fRows[currentRow].fComponentsLength > 0)
					nextComponent = fRows[currentRow].fComponents[0];
				break;
			}
			// Up ignores the column. It goes to the last component of the nearest earlier row that
			// has components, or returns null in the first row.
			while (currentRow > 0) {
				Row row = fRows[--currentRow];
				nextComponent = row.fComponentsLength > 0? row.fComponents[row.fComponentsLength - 1] : null;
				if (nextComponent != null) break;
			}
			break;
		// go 1 left, find in the list itself
		case Canvas.LEFT:
			// Left moves within the row first, then wraps to the last component of the nearest
			// earlier non-empty row.
			if (currentColumn > 0) {
				nextComponent = fRows[currentRow].fComponents[--currentColumn];
			} else {
				// go 1 up, return last component of row or null if there is none
				while (currentRow > 0) {
					Row row = fRows[--currentRow];
					if (row.fComponentsLength > 0) {
						nextComponent = row.fComponents[row.fComponentsLength - 1];
						break;
					}
				}
			}
			break;
		// go 1 right, if at end of row, return fist component of next row
		case Canvas.RIGHT:
		{
			Row row = fRows[currentRow];
			if (row == null) break;
			// Right moves within the row first, then wraps to the first component of the next
			// non-empty row. It returns null past the last row.
			if (currentColumn + 1 < row.fComponentsLength) {
				nextComponent = row.fComponents[++currentColumn];
			} else {
				// loop thru until we find a row with at least one component
				while (currentRow + 1 < fRowsLength) {
					row = fRows[++currentRow];
					if (row.fComponentsLength > 0) {
						nextComponent = row.fComponents[0];
						break;
					}
				}
			}
			break;
		}
		// go 1down, return first component of next row or null if there is none
		case Canvas.DOWN:
			// for the aspect where first component is asked
			if (component == null && fRowsLength > 0) {
				if (fRows[currentRow].fComponentsLength > 0)
					nextComponent = fRows[currentRow].fComponents[0];
				break;
			}
			while (currentRow + 1 < fRowsLength) {
				Row row = fRows[++currentRow];
				nextComponent = row.fComponents[0];
				if (nextComponent != null) break;
			}
			break;
	}
	return nextComponent;
}

int getMinimumWidth() {
	return 0;
}

int getMinimumHeight() {
	return 0;
}
	
int getPreferredWidth() {
	return fComposite.fWidth;
}

int getPreferredHeight() {
	return fLayoutHeight;
}

/**
 * Rows may use the content width minus both horizontal margins.
 */
int getMaxVisibleWidth() {
	return fComposite.getContentWidth() - fHMarginLeft - fHMarginRight;
}

int getMaxVisibleHeight() {
	// The vertical margin applies at both top and bottom.
	return fComposite.fHeight - fVMargin - fVMargin;
}

void hideNotify() {
	int count = fRowsLength;
	Row[] rows = fRows;
	for (int i = 0; i < count; i++) {
		rows[i].hideNotify();
	}
}

}
