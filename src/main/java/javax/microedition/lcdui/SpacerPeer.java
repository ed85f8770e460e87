/*
 * Draws a Spacer as a plain background area and reports the Spacer's stored minimums as its own
 * size. The constructor links the Spacer to this peer, so later Spacer.setMinimumSize calls reach
 * it.
 */
package javax.microedition.lcdui;

class SpacerPeer extends Component {

	Spacer fSpacer;
	
	SpacerPeer(Composite composite, Spacer spacer) {
		super(composite);
		fSpacer = spacer;
		fSpacer.fPeer = this;
	}

	void setMinimumSize(int minWidth, int minHeight) {
		// Only values above the parent item's maximum content size are lowered to that maximum;
		// smaller values stay as the Spacer stored them.
		ItemComponent item = (ItemComponent) fParent;
		int WidthMax = item.getMaxContentWidth();
		int HeightMax = item.getMaxContentHeight();
		if (minWidth > WidthMax) { 
			fSpacer.fMinWidth = WidthMax;
		}
		if (minHeight > HeightMax) {
			fSpacer.fMinHeight = HeightMax;
		}			
		invalidate();
	}
	
	void paint(Graphics g) {
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
	}

	int getMinimumHeight() {
		return fSpacer.fMinHeight;
	}

	int getMinimumWidth() {
		return fSpacer.fMinWidth;
	}

	boolean isEditable() {
		return false;
	}
}
