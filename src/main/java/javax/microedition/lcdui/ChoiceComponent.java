package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

import java.util.Enumeration;

class ChoiceComponent extends Composite implements	IChoicePeer, IButtonListener {
	static final int H_MARGIN = 2;
	static final int V_MARGIN = 2;
	static final int TOTAL_H_MARGIN = H_MARGIN * 2;
	static final int TOTAL_V_MARGIN = V_MARGIN * 2;
	static final int BORDER_WIDTH = gBorder.getWidth(4);
	static final int BORDER_HEIGHT = gBorder.getHeight(4);
	static final int TOTAL_BORDER_WIDTH = BORDER_WIDTH * 2;
	static final int TOTAL_BORDER_HEIGHT = BORDER_HEIGHT * 2;
	static final int TOTAL_BORDER_MARGIN_WIDTH = TOTAL_BORDER_WIDTH + TOTAL_H_MARGIN;
	static final int IMAGE_MARGIN_WIDTH = ChoiceElement.IMAGE_WIDTH + H_MARGIN;
	/**
	 * Minimum width fits borders, margins and "W..." plus 10 pixels.
	 */
	static final int MIN_CONTENT_WIDTH = TOTAL_BORDER_MARGIN_WIDTH + Font.getDefaultFont().getStringWidth("W...") + 10;

	ChoiceImpl fChoice;
	IChoiceListener fListener;
	Item fItem;
	int fPrefContentHeight = -1; // can be cached since it doesn't depend on width.
	int fPrefContentWidth = -1;
	int fParentDisplayableType = -1;
	int fCachedWidth = -1;
	int fCachedHeight = -1;
	boolean fHasImage;
	boolean fFirePressed;

	ChoiceComponent(Composite parent, Item item, IChoiceListener listener) {
		this(parent, ((ChoiceGroup)item).fChoice);
		fItem = item;
		setListener(listener);
	}
	ChoiceComponent(Composite parent, ChoiceImpl choice, IChoiceListener listener) {
		this(parent, choice);
		setListener(listener);		
	}
	ChoiceComponent(Composite parent, ChoiceImpl choice) {
		this(parent, choice, Device.getDisplayWidth());
	}
	
	ChoiceComponent(Composite parent, ChoiceImpl choice, int width) {
		super(parent);
		fChoice = choice;
		fParentDisplayableType = parent.fParent.getType();
		// With a parent of type 8 this component never becomes the choice's peer; dispose mirrors
		// this rule.
		if (fParentDisplayableType != 8) {
			fChoice.fPeer = this;
		}
		fWidth = width;
		create();
	}
	void setListener(IChoiceListener listener) {
		fListener = listener;
	}
	void notifyListener(int selectedIndex) {
		if (fListener != null) {
			fListener.itemSelected(selectedIndex);
		}
	}

	/* IButtonListener */

	public void buttonFired(ButtonWidget button) {
		int index = fComponents.indexOf(button);
		int selectedIndex = fChoice.fSelectedIndex;
		int type = fChoice.fType;
		// Firing the already selected element: POPUP notifies and stops, EXCLUSIVE and MULTIPLE
		// stop silently, and IMPLICIT falls through to reselect and notify again.
		if (index == selectedIndex) {
			if (type == Choice.POPUP) {
				notifyListener(index);
			}
			if (type != Choice.IMPLICIT) {
				// Only IMPLICIT goes on when the already selected button fires
				return;
			}
		}
		// Change selection state
		if (type == Choice.MULTIPLE) {
			fChoice.updateSelectionList(index, !fChoice.isSelectedImpl(index));
		} else {
			fChoice.updateSelectionIndex(index);
			// The previously selected element is repainted so its old selected state is cleared.
			if (selectedIndex != index) {
				((Component)fComponents.elementAt(selectedIndex)).repaint();
			}
		}
		((Component)fComponents.elementAt(index)).repaint();
		notifyListener(index);
    }

	/* Overidden methods*/
	
	/**
	 * @see javax.microedition.lcdui.Widget#create
	 */
	void create() {
		disposeComponents();
		// With no strings the component is left with no elements.
		if (fChoice.fStrings == null) {
			return;
		}
		createElements();

		// Parents of type 9 and 10 neither focus nor highlight the selected element.
		if (fParentDisplayableType != 9 &&
			fParentDisplayableType != 10 &&
			fChoice.fSelectedIndex != -1)
		{
			fFocusComponent = (Component)fComponents.elementAt(fChoice.fSelectedIndex);
		}		
	}
	
	void createElements() {
		fHasImage = false;
		int numElements = fChoice.fStrings.size();
		// Elements get the width minus both side margins. Example: fWidth 100 gives 96.
		int width = fWidth - H_MARGIN * 2;
		fPrefContentWidth = 0;
		for (int i = 0; i < numElements; i++) {
			// create a button of appropriate height depending on string length
			Image icon = (Image)fChoice.fImageSnapshots.elementAt(i);
			// If any element has an image, getMinimumWidth reserves room for it.
			fHasImage = fHasImage || icon != null;
			ChoiceElement button = new ChoiceElement(this, fChoice, i, width);			
			fPrefContentWidth = Math.max(fPrefContentWidth, button._getPreferredWidth());
		}
		if (fParentDisplayableType != 9 &&
			fParentDisplayableType != 10 &&
			fChoice.fSelectedIndex >= 0)
		{
				((ButtonWidget)fComponents.elementAt(fChoice.fSelectedIndex)).fHighlighted = true;
		}
	}

	/**
	 * @see javax.microedition.lcdui.Widget#createLayout
	 */
	Layout createLayout() {
		return new CompositeLayout(this, H_MARGIN, V_MARGIN, 2, 0, 0);
	}

	/**
	 * @see javax.microedition.lcdui.Widget#layout
	 */
	void layout() {
		fLayout.layout();
		if (fItem != null) {
			// We are inside of ChoiceGroup so should handle layout
			int h = 0;
			for (int i = 0; i < fComponents.size(); i++) {
				h += ((ChoiceElement)fComponents.elementAt(i)).getHeight();
			}
			int offset = 0;
			// VCENTER shares its bits with TOP and BOTTOM, so it must be tested by equality and
			// before BOTTOM. Example: fHeight 50 and elements totalling 30 give offset 10 when
			// centred and 20 at the bottom.
			if ((fItem.fLayout & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER) {
				offset = (fHeight - h) / 2;
			}
			else if ((fItem.fLayout & Item.LAYOUT_BOTTOM) > 0) {
				offset = fHeight - h;
			}
			for (int i = 0; i < fComponents.size(); i++) {
				((ChoiceElement)fComponents.elementAt(i)).fY += offset;
			}
		}
	}

	/**
	 * @see javax.microedition.lcdui.Widget#dispose
	 */
	void dispose() {
		super.dispose();
		if (fParentDisplayableType != 8) {
			fChoice.fPeer = null;
		}
	}

	// Update methods
	public void delete(int elementNum) {
		//!! We can reuse button that is not affected!!!
		invalidate();
	}	
	public void deleteAll() {
		//!! We can reuse button that is not affected!!!
		invalidate();
	}
	/**
	 * Every update rebuilds all elements, and the cached sizes are cleared first so they are
	 * recomputed.
	 */
	void invalidate() {
		fPrefContentWidth = -1;
		fPrefContentHeight = -1;
		create();
		super.invalidate();
	}
	
	public void insert(int elementNum, String stringPart, Image imagePart) {
		//!! We can reuse button that is not affected!!!
		invalidate();
	}
	public void set(int elementNum, String stringPart, Image imagePart) {
		//!! We can reuse button that is not affected!!!
		invalidate();
	}
	public void setFont(int elementNum,	Font font) {
		//!! We can reuse button that is not affected!!!
		invalidate();
	}
	public void setSelectedIndex(int elementNum, boolean selected) {
		invalidate();
	}

	/**
	 * @see javax.microedition.lcdui.IChoicePeer#getPreferredWidth
	 */
	int getPreferredWidth() {
		// all internal text or image elements occupy as much space as they can, so screen width is returned
		return Device.getDisplayWidth();
	}

	/**
	 * @see javax.microedition.lcdui.IChoicePeer#getMinimumHeight
	 */
	int getMinimumHeight() {
		// The result is cached until invalidate. Example: three elements of height 14 give 4 + 42
		// = 46.
		if (fPrefContentHeight == -1) {
			int h = TOTAL_V_MARGIN;
			for (Enumeration enumeration = fComponents.elements(); enumeration.hasMoreElements();) {
				h += ((ChoiceElement)enumeration.nextElement()).getHeight();
			}
			fPrefContentHeight = h;
		}
		return fPrefContentHeight;
	}
	
	int getPreferredHeight() {
		return getMinimumHeight();
	}
	
	/**
	 * @see javax.microedition.lcdui.IChoicePeer#getMinimumWidth
	 */
	int getMinimumWidth() {
		int width = MIN_CONTENT_WIDTH;
		if (fHasImage) {
			width += IMAGE_MARGIN_WIDTH;
		}
		return width;
	}
	/**
	 * @see javax.microedition.lcdui.Widget#getType
	 */
	int getType() {
		return 4;
	}

	/**
	 * @see javax.microedition.lcdui.Widget#sizeChanged
	 */
	void sizeChanged(int w, int h) {
		// Rebuilding is costly, so it happens only when the size really changes.
		if (fCachedWidth != w || fCachedHeight != h) {
			fCachedWidth = w;
			fCachedHeight = h;
			// Invalidate the cached preferred size since the dimensions have changed
			invalidate();
		}
	}
}
