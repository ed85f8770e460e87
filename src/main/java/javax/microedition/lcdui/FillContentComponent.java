package javax.microedition.lcdui;

/**
 * Scroll view holding a single child built from the parent window's displayable; the child is both
 * the content and the focus target.
 */
class FillContentComponent extends Scrollable {
	
	Component fComponent;
	FillContentComponent(Window w) {
		super(w);
		fFocusComponent = fComponent = createContents();
		// Both fields share the created component, so a null from createContents reaches this line
		// as a null reference.
		fFocusComponent.fLayoutData |= 0x6000;
		fExpandVertically = true;
	}
	/**
	 * Returns null if a component is not appropriate for this type of Displayable. Otherwise,
	 * it creates the component to correspond to the Displayable type of the parent Window
	 */
	Component createContents() {
		Component contents = null;
		switch (fParent.getType()) {

			// Type 4 wraps the TextBox's own TextImpl in a TextField, so edits land in the
			// TextBox's text.
			case 4 :
				TextImpl t = ((TextBox) fParent.getDisplayable()).fText;
				TextField textField = new TextField(null, t.getString(), t.getMaxSize(), t
						.getConstraints());
				textField.fText = t;
				textField.fScreen = (Screen) fParent.getDisplayable();
				contents = new ItemComponent(this, textField);
				break;
			default :
				break;
		}

		return contents;
	}
	
	Component getContents() {
		return fComponent;
	}

	boolean canScrollUp() {
		if (fScrollY > 0)
			return true;
		return false;
	}

	boolean canScrollDown() {
		// Example: fScrollY 10, fHeight 100, preferred height 150 gives 110 < 150, so more lies
		// below.
		if (fScrollY + fHeight < getContents().getPreferredHeight())
			return true;
		return false;
	}

	boolean isScrollable() {
		if (getContents().getPreferredHeight() > fHeight)
			return true;
		return false;
	}
	void ensureVisible(Component child, int rect[]) {
		// For type 4 the child is never scrolled into view here.
		if (fParent.getType() != 4) {
			super.ensureVisible(child, rect);
		}
	}
}
