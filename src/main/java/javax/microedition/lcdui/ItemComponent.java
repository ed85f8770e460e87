package javax.microedition.lcdui;

/**
 * Wraps an Item in an optional bold label plus a content peer chosen by item type. It also listens
 * to its own ChoiceComponent, so selections reach the item.
 */
class ItemComponent extends Composite implements IChoiceListener {
	Item fItem;
	LabelComponent fLabelComponent;
	Component fContentComponent;
	Object fInternalFocus;

	ItemComponent(Composite parent, Item item) {
		this(parent, item, null);
		// Only this constructor copies the item's layout bits into fLayoutData.
		// ItemComponentLayout.willBreakAfterLabel compares that value against LAYOUT_DEFAULT.
		fLayoutData = item.fLayout;
	}

	Layout createLayout() {
		return new ItemComponentLayout(this);
	}

	ItemComponent(Composite parent, Item item, Component contentComponent) {
		super(parent);
		fItem = item;
		// An empty label gets no label component, the same as a null label.
		if(fItem.fLabel != null && fItem.fLabel.length() > 0) {
			fLabelComponent = createLabelComponent(item.fLabel);
		}
		fContentComponent = contentComponent == null ? createContents(item) : contentComponent;
	}

	LabelComponent createLabelComponent(String label) {
		return new LabelComponent(this, label);
	}

	Component createContents(Item item) {
		switch(item.getType()) {
		case 4:
			ChoiceGroup choice = (ChoiceGroup)item;

			// popup choices inside a window of type 2 use a popup button
			if(choice.fChoice.fType == Choice.POPUP && getWindow().getType() == 2) {
				return new PopupChoiceButton(this, choice);
			} else {
				return new ChoiceComponent(this, item, this); // IChoiceListener, itemSelected() notifies the item
			}
		case 3:
			return new CustomItemPeer(this, (CustomItem)item);
		case 5:
			return new DateFieldPeer(this, (DateField)item);
		case 7:
			return new GaugePeer(this, (Gauge)item);
		case 1:
			return new ImageItemPeer(this, (ImageItem)item);
		case 2:
			return new SpacerPeer(this, (Spacer)item);
		case 0:
			return new StringItemPeer(this, (StringItem)item);
		case 6:
   			if(item.fScreen.getDisplayableType() == 4) {
				return new TextPeer(this, (TextField)item, ((TextField) item).fText, 1);
 			} else {
				return new TextPeer(this, (TextField)item, ((TextField) item).fText, 0);
			}
		}
		// Unknown type codes give null content. hideNotify, showNotify, updateCommands and the
		// layout use the content without a null check.
		return null;
	}

	int getMaxContentWidth() {
		return ((CompositeLayout)getWindow().fContentComponent.fLayout).getMaxVisibleWidth();
	}

	int getMaxContentHeight() {
		return ((CompositeLayout)getWindow().fContentComponent.fLayout).getMaxVisibleHeight();
	}

	boolean newlineBefore() {
		if(super.newlineBefore()) {
			return true;
        }
		// items with labels always get a newline before
		if(fLabelComponent != null) {
			return true;
        }
		// the following item types always get newlines if LAYOUT_2 isn't specified 
		if((fItem.fLayout & Item.LAYOUT_2) == 0) {
			switch(fItem.getType()) {
			case 4:
			case 5:
			case 7:
			case 6:
				return true;
			}
		}

		// a StringItem gets a newline before if its text starts with
		// spaces followed by a newline
		if(fItem.getType() == 0) {
			String s = ((StringItem)fItem).fText;
			// nothing in the StringItem, so no newline
			if(s == null) {
				return false; 
			}
			int n = s.length();
			// Only leading spaces are skipped. "  \nabc" gives true, " a\nb" gives false.
			for(int i = 0; i < n; i++) {
				char c = s.charAt(i);
				if(c == '\n') {
					return true;
				}
				if(c != ' ')
					return false;
			}
			return false;
		}
		return false;
	}

	boolean newlineAfter() {
		if(super.newlineAfter()) {
			return true;
        }
        
		// the following item types always get newlines if LAYOUT_2 isn't specified 
		if((fItem.fLayout & Item.LAYOUT_2) == 0) {
			switch(fItem.getType()) {
			case 4:
			case 5:
			case 7:
			case 6:
				return true;
			}
		}

		// a StringItem gets a newline after if its text ends with
		// a newline followed by spaces
		if(fItem.getType() == 0) {
			String s = ((StringItem)fItem).fText;
			// nothing in the StringItem, so no newline
			if(s == null) {
				return false; 
			}
			// Scans backwards over trailing spaces. "abc\n  " gives true, "abc\n x" gives false.
			for(int i = s.length() - 1; i >= 0; i--) {
				char c = s.charAt(i);
				if(c == '\n') {
					return true;
				}
				if(c != ' ')
					return false;
			}
			return false;
		}
		return false;
	}

	void clearCachedSizes() {
		if(fLayout != null) {
			((ItemComponentLayout)fLayout).clearCachedSizes();
		}
		if(fContentComponent != null) {
			fContentComponent.clearCachedSizes();
		}
	}

	void invalidate() {
		// Cached sizes are cleared before super.invalidate, so any relayout it triggers measures
		// again.
		clearCachedSizes();
		super.invalidate();
	}

	void hideNotify() {
		fContentComponent.hideNotify();
	}

	void showNotify() {
		fContentComponent.showNotify();
	}

	void setLabel(String label) {
		// Unlike the constructor, an empty string here keeps or creates a label component. Only
		// null removes it.
		if(label == null) {
			if(fLabelComponent != null) {
				fLabelComponent.dispose();
				fLabelComponent = null;
			}
		} else {
			if(fLabelComponent == null) {
				fLabelComponent = createLabelComponent(label);
			} else {
				fLabelComponent.setText(label);
			}
		}
		invalidate();
	}

	/*
	 * A child item has changed its commands
	 */
	void updateCommands() {
		fContentComponent.updateCommands();
		getDisplayablePeer().fCommandManager.update();
	}

	void layoutChanged(Component child) {
		clearCachedSizes();
		super.layoutChanged(child);
	}

	/*
	 * Choice->IChoiceListener Implementation
	 */
	public void itemSelected(int id) {
		// The selected id is ignored; the item is only told that its state changed.
		fItem.notifyStateChanged();
	}
}
