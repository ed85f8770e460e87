package javax.microedition.lcdui;

/**
 * Base for vertically scrolling content. fScrollY is kept between 0 and layout height minus frame
 * height.
 */
abstract class Scrollable extends WindowContent {

	int fScrollY;
	int fScrollX;
	boolean fScrolled = false;

	ScrollBarComponent fScrollBarComponent;
	int fContentWidth = -1;

Scrollable(Composite composite) {
	super(composite);
}

void dispose() {
	if (fScrollBarComponent != null) {
		fScrollBarComponent.hide();
	}
	super.dispose();
}

void createScrollBar(){
		fScrollBarComponent = new ScrollBarComponent(this);
}

int getOriginX(Component component) {
	return getOriginX() + component.fX - fScrollX;
}

int getOriginY(Component component) {
	return getOriginY() + component.fY - fScrollY;
}

int translateX(Component component, int x) {
	// Example: x 50, fX 10, fScrollX 0 and a child at fX 5 give 35.
	return x - fX + fScrollX - component.fX;
}

int translateY(Component component, int y) {
	return y - fY + fScrollY - component.fY;
}

int toChildX(Component component, int x) {
	return x - component.fX + fScrollX;
}

int toChildY(Component component, int y) {
	return y - component.fY + fScrollY;
}

/**
 * When the frame grows, fScrollY is pulled back if less than deltaY of content remains below. For
 * example, content 400, new height 250, deltaY 50 and fScrollY 150 leave 0 below, so fScrollY
 * drops to 100.
 */
void resizeWithDeltas(int deltaX, int deltaY) {
	super.resizeWithDeltas(deltaX, deltaY);

	// If we are scrolled and we are growing larger on the vertical, then we need to check
  // if our content height is still as big as our frame 
	if (deltaY > 0) { 
  	// If we are showing the end of the content (e.g., the bottom of the content)
  	// then decrement scrollY so we can continue showing the entire frame from
  	// the top of the scrollable to the bottom of the scrollable.
  	
		int contentHeight = getPreferredHeight();
  	int frameHeight = fHeight;
  
  	// Compute the content height remaining below the frame.
  	int visibleHeight = contentHeight - frameHeight - fScrollY;
  	
  	// If the scroll position is scrolled and less than deltaY of content remains below,
  	// then decrement what is being scrolled accordingly.
  	if (fScrollY > 0 && visibleHeight < deltaY) {
  		int diff = deltaY - visibleHeight;
  		fScrollY = Math.max(0, fScrollY - diff);
  	}
  }  

	updateScrollBar();
}

void scrollTo(int x, int y) {
	scroll(x - fScrollX, y - fScrollY);
}

boolean canScrollUp() {
	return false;
} 

boolean canScrollDown() {
	return false;
}

abstract boolean isScrollable();

void scrollContents() {}

boolean scrollToTop() {
	if (fScrollY == 0) {
		return false;
	}

	// Scroll all the way upward
	fScrollY = 0;

	// Force repaint.
	repaint();
	return true;
}

/**
 * Returns true only if fScrollY changed. dx is not used, and windows with fAllowScroll off never
 * scroll.
 */
boolean scroll(int dx, int dy) {
	if (!getWindow().fAllowScroll) {
		return false;
	}

	int previousScrollY = fScrollY;

	// If the layout height is less than the frame height, then 
	// there is no need to scroll Y.
	int layoutHeight = fLayout.fLayoutHeight;
	// Content shorter than the frame always goes back to the top.
	if (layoutHeight < fHeight) {
		fScrollY = 0;
	} else {
	  fScrollY += dy;
  	fScrollY = Math.max(0, fScrollY);
		// Example: layout 500, frame 200, fScrollY 250 and dy 100 clamp to 300.
		fScrollY = Math.min(layoutHeight-fHeight, fScrollY);
	}
	
	// If the scroll position changed, update. Otherwise, return false to indicate
	// no update has occurred.
	if (previousScrollY != fScrollY) {
		// Subclasses move their contents in scrollContents before the repaint.
		scrollContents();
		if (isShown()) {
			repaint();
		}
		if (fScrollBarComponent != null) {
			fScrollBarComponent.setValues(layoutHeight, fScrollY, fHeight);
		}
		return true;
	}
	
	return false;
}

ScrollBarComponent getScrollBar() {
	return fScrollBarComponent;
}

/**
 * Ensures that the rectangle indicated by rect (relative to component), is visible.
 * @param component component that the rectangle is with respect to.
 * @param rect rectangle to ensure visibility of.
 */
void ensureVisible(Component component, int[] rect) {
	// rect is {x, y, width, height}; only y and the height are used, with the height clamped to
	// 0..fHeight.
	int y = rect[1];
	int height = Math.min(fHeight, Math.max(0, rect[3]));	
	int visibleY;

	if (y < fScrollY) {
		visibleY = y - fScrollY;	
	} else {
		int bottomY = y + height;
		int frameBottomY = fScrollY + fHeight;
		if (bottomY > frameBottomY) {
			visibleY = bottomY - frameBottomY;	
		} else {
			// Rect is visible, no need to scroll.
			return;
		}
	}
	
	// Scroll a little further than strictly needed.
	if (visibleY > 0) {
		visibleY += 10;
	} else {
		visibleY -= 10;
	}
	scroll(0, visibleY);
}

/**
 * Returns the part of the child inside rect, in the child's own coordinates. rect's y is relative
 * to the frame, so fScrollY is added.
 */
int[] translateComponentRectToChildRect(Component component, int[] rect) {
	// Clip the child's bounds to the scrolled rectangle, relative to the child.
	int compY = rect[1] + fScrollY;
	int compHeight = rect[3];
	int low = compY;
	int high = compY + compHeight;
	int childY1 = component.fY;
	int childY2 = component.fY + component.fHeight;

	int contentX = 0;
	int contentY = 0;
	int contentWidth = component.fWidth;
	int contentHeight = component.fHeight;
	if (contentHeight > rect[3]) {
		contentHeight = rect[3];
	} else {
		if (childY1 < low) {
			contentHeight = childY2 - low;
		} else if (childY2 > high) {
			contentHeight = high - childY1;
		}
	}

	if (childY1 < low) {
		contentY = low - childY1;
	}
	int[] translatedRect = new int[4];
	translatedRect[0] = contentX;
	translatedRect[1] = contentY;
	translatedRect[2] = contentWidth;
	translatedRect[3] = contentHeight;	
	return translatedRect;
}

void translateChildRectToComponentRect(Component component, int[] rect, int width, int height, int[] destRect) {
	destRect[0] = rect[0] + component.fX;
	destRect[1] = rect[1] + component.fY;
	destRect[2] = Math.min(rect[2], width);
	destRect[3] = Math.min(rect[3], height);
	// Y needs to be offset by the scrolled position.
	destRect[1] -= fScrollY;
}

void updateScrollBar() {
	if (fScrollBarComponent == null){
		return;
	}
	
	fScrollBarComponent.setValues(fLayout.fLayoutHeight, fScrollY, fHeight);
}

void layout() {
	
	super.layout();

	// Ensure that we've scrolled to the proper position.
	if ((fLayout.fLayoutHeight - fScrollY) < fHeight) {			
		fScrollY = Math.max(0, fLayout.fLayoutHeight - fHeight);
	}
	
	  // Type 0 windows, or an always-visible scroll bar, skip adding and removing the bar.
	  if (getWindow().getType() == 0 || ScrollBarComponent.isAlwaysVisible()) return;

  	// Show scrollbar if the preferred height of our Scrollable is larger than our current height.
  	boolean needsScrollBar = isScrollable();
  
	if (needsScrollBar) {
		// Create scrollbar if not created yet.
		if (fScrollBarComponent == null) {
			createScrollBar();
		}
		// Update scroll bar values.
		updateScrollBar();
	} else if (!needsScrollBar && fScrollBarComponent != null) {
		// Remove scrollbar
		fScrollBarComponent.dispose();
		fScrollBarComponent = null;
	}
}

int getContentWidth() {
	if (fContentWidth == -1) {
		return fWidth;
	} else {
		return fContentWidth;
	}
}

/**
 * When scrolling is needed, the width is narrowed by the scroll bar and laid out again. Afterward
 * fContentWidth equals fWidth, so the next call does nothing.
 */
void setContentWidth() {
	if (fContentWidth != fWidth) {
		if (isScrollable()) {
			fContentWidth = fWidth - ScrollBarComponent.TOTAL_WIDTH;
			fWidth = fContentWidth;
			clearCachedSizes();
			layout();
		}
	}
}
}
