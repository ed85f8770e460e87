/*
 * Peer for Form screens that routes layout, resizing and focus to its FormContentComponent. update
 * applies pending content changes under the global displayable lock: it reconciles items, lays
 * out, restores focus to the Form's current item and repaints. resize rebuilds the content buffer
 * and keeps the selected item in view.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

class FormPeer extends DisplayablePeer {
	
	public FormPeer(Display display, Screen screen) {
		super(display, screen);
	}
	
	void setInitialFocus() {
		Form form = (Form)fDisplayable;
		// Applies only when the Form has a current item and focus is on the content component or
		// nowhere. That item is then traversed into focus with bounds of its own size at 0,0, and
		// scrolled into view.
		if (form.fCurrentItem != null && (fFocusComponent == fContentComponent || fFocusComponent == null)) {
			
			ItemComponent currentItemComponent = form.fCurrentItem.getItemComponent();
			if (currentItemComponent != null) {
				int[] bounds = new int[4];
				bounds[2] = currentItemComponent.fWidth;
				bounds[3] = currentItemComponent.fHeight;
				currentItemComponent.traverse(0, 0, 0, bounds, currentItemComponent.fContentComponent.fX, currentItemComponent.fContentComponent.fY);
				((FormContentComponent)fContentComponent).scrollSelectedItemIntoView();
				return;
			}
		}
		super.setInitialFocus();
	}
	
	public void hideNotify() {
		((FormContentComponent)fContentComponent).hideNotify();
	}
	
	public void resize(int width, int height) {
		if (isDisposed())
			return;
			
		((FormContentComponent)fContentComponent).clearCachedSizes();
		super.resize(width, height);
		((FormContentComponent)fContentComponent).createContentBuffer();
		((FormContentComponent)fContentComponent).scrollSelectedItemIntoView();
	}
	
	public void setCurrentItem(final Item item) {

		// The item must already have a component, since its width is read without a null check.
		Device.syncExec(new Runnable() {
			public void run() {
				ItemComponent currentItemComponent = item.getItemComponent();
				int[] bounds = new int[4];
				bounds[2] = currentItemComponent.fWidth;
				bounds[3] = currentItemComponent.fHeight;
				currentItemComponent.traverse(0, 0, 0, bounds, currentItemComponent.fContentComponent.fX, currentItemComponent.fContentComponent.fY);
				((FormContentComponent)fContentComponent).scrollSelectedItemIntoView();
			}
		});
	}
	
	public Item getSelectedItem() {
		ItemComponent currentItem = (ItemComponent)fContentComponent.getFocus();
		if (currentItem == null)
			return null;
		return currentItem.fItem;
	}
	
	void update() {
		if (!fUpdateScheduled) {
			return;
		}
		synchronized (Device.gDisplayableLock) {
			if (fDisposed)
				return;
			// the low four bits request a content update
			if ((fUpdateType & 0xf) != 0) {
				// fInvalidated is held true only while the items are reconciled. Layout, focus and
				// repaint follow once it is false again.
				fUpdateType &= ~0xf;
				fInvalidated = true;
				((FormContentComponent)fContentComponent).updateFormContent();
				fInvalidated = false;
				fContentComponent.layout();
				setInitialFocus();
				fContentComponent.repaint();
			}
			// Other update bits go to the superclass. fUpdateScheduled is cleared only when none
			// remain.
			if (fUpdateType != 0) {
				super.update();
			} else {
				fUpdateScheduled = false;
			}
		}
	}
}
