/*
 * Shows a Form's or Alert's items inside a native child window created under the form peer's
 * window, with one ItemComponent per item. It paints through an offscreen image and keeps a
 * vertical scroll offset that layout and scrolling keep within the content height. Native events
 * for the window go to dispatchEvent and dispatchPointerEvent. Each runs its handler through the
 * display entity's MemoryController, with the thread's entity switched for the call.
 * updateFormContent matches child components to the current item array, disposes obsolete ones and
 * moves focus if the focused one is removed.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.OS;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.lang.Returnable;

class FormContentComponent extends Scrollable implements IEventListener {

	FormPeer fFormPeer;
	Graphics fGraphics;
	Image fContentBuffer;
	
	int fHandle = 0;
	int fContentWidth = -1;
	boolean fMousePressed = false;
	static final int MARGIN = 2;
	
	FormContentComponent(FormPeer formPeer) {
		super(formPeer);
		fFormPeer = formPeer;
		// syncExec waits until the native child window exists, so fHandle is set before
		// addContentWindowEventListener registers this listener for it.
		Device.syncExec(new Runnable() {
			public void run() {
				fHandle = OS.CreateChildWindow(fFormPeer.getWindowHandle(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, getContentFlags());
			}
		});
		addContentWindowEventListener();
		formPeer.fContentComponent = this;
		
		Item[] items;
		int itemsLength;
		
		// displayable type 3 is an Alert
		if (fFormPeer.fDisplayable.getDisplayableType() == 3) {
			items = ((Alert)fFormPeer.fDisplayable).fItems;
			itemsLength = ((Alert)fFormPeer.fDisplayable).fItemsLength;
		} else {
			items = ((Form)fFormPeer.fDisplayable).fItems;
			itemsLength = ((Form)fFormPeer.fDisplayable).fItemsLength;
		}
		// Returning here skips createContentBuffer, leaving fContentBuffer and fGraphics null
		// until it is called later, as FormPeer.resize does.
		if (items == null)
			return;
			
		for (int i = 0; i < itemsLength; i++) {
			new ItemComponent(this, items[i]);
		}
		
		createContentBuffer();
		
	}
	
	Image getOffscreenBuffer() {
		return fContentBuffer;
	}
	
	
	int getOriginX() {
		return 0;
	}
	
	int getOriginY() {
		return 0;
	}
	
	/**
	 * Converts a child's layout position into window coordinates by subtracting the scroll offset:
	 * a child at fY 120 with fScrollY 50 is placed at y 70.
	 */
	int getOriginX(Component component) {
		return component.fX - fScrollX;
	}
	
	int getOriginY(Component component) {
		return component.fY - fScrollY;
	}
	
	Layout createLayout() {
		return new CompositeLayout(this, MARGIN, MARGIN, MARGIN, MARGIN, MARGIN);
	}
	
	boolean isScrollable() {
		if (fLayout.fLayoutHeight > fHeight) {
			return true;
		}
		return false;
	}
	
	boolean canScrollUp() {
		if (fScrollY > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * With layout height 300 and fHeight 200, scrolling down stays possible while fScrollY is
	 * below 100.
	 */
	boolean canScrollDown() {
		if (fScrollY + fHeight < fLayout.fLayoutHeight) {
			return true;
		}
		return false;

	}
	
	int getContentFlags() {
		// The or-ed constants do not include bit 0x100000, so clearing it leaves the result
		// 0x52000140.
		int flags = 0x52000000 | 0x140;
		flags &= ~0x100000;
		return flags;
	}
	
	public void addContentWindowEventListener() {
		Device.addEventListener(this, fHandle);
	}
	
	/**
	 * Every handled case, and the fallthrough, yields false, so this method always returns false.
	 * The thread's entity is restored after run, even when run throws, because the exception is
	 * caught and printed first.
	 */
	public boolean dispatchEvent(final Event e) {
		Returnable r = new Returnable() {
			public Object run() throws Exception {
				switch (e.fType) {

					// If the focused item's inner focus is a DateFieldPeer still in its null
					// state, this takes it out of that state and rebuilds its format strings.
					case -23: {
						if (fFocusComponent != null && fFocusComponent instanceof ItemComponent) {
							ItemComponent itemComponent = (ItemComponent)fFocusComponent;
							if (itemComponent.fFocusComponent != null && itemComponent.fFocusComponent instanceof DateFieldPeer) {
								DateFieldPeer dateField = (DateFieldPeer)itemComponent.fFocusComponent;
								if (dateField.fInNullState) {
									dateField.fInNullState = false;
									dateField.setFormatStrings();
								}
							}
						}
						return new Boolean(false);
					}
					
					// e.fX is used as the new width. Non-positive values are ignored. An unchanged
					// width clears cached sizes but skips relayout. Example: fContentWidth 176 and
					// e.fX 160 set both widths to 160, then relayout, update the scroll bar and
					// repaint.
					case -14: {
						if (e.fX <= 0) {
							return new Boolean(false);
						}
						
						clearCachedSizes();
						int newWidth = e.fX;
						if (newWidth == fContentWidth) 
							return new Boolean(false);
							
						fContentWidth = newWidth;
						fWidth = newWidth;
						fFormPeer.layout();
						updateScrollBar();
						fFormPeer.repaint();
					} break;
					
					case -17: {
						if (fFormPeer.isShown()) {
							// Passes the difference between the event's position and the current
							// offset, so position 90 with fScrollY 40 calls scroll(0, 50).
							int thumbPos = e.fScrollOrSelectionIndex - fScrollY;
							scroll(0, thumbPos);
						}
						return new Boolean(false);
					}
					
					case -16: {
						fFormPeer.getGraphics().flush();
						getGraphics().flush();
						return new Boolean(false);
					}
				}
				return new Boolean(false);
			}
		};
		
		boolean ret = false;
		MemoryController manager = ((Entity)fFormPeer.fDisplay.fEntity).getMemoryController();
		Entity previous = Entity.getCurrentEntity();
		Entity.setThreadsEntity(Thread.currentThread(), ((FormPeer)fFormPeer).fDisplay.fEntity);
		try {
			ret = ((Boolean)manager.run(r)).booleanValue();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Entity.setThreadsEntity(Thread.currentThread(), previous);
		return ret;
	}
	
	/**
	 * Uses the same entity-switching wrapper as dispatchEvent. A press sets fMousePressed, and
	 * where the pointer can be grabbed, it clears the entity's fCanUpdate until release. Drags are
	 * handled only between a press and its release.
	 */
	public boolean dispatchPointerEvent(final Event e) {

		Returnable r = new Returnable() {
			public Object run() throws Exception {
				switch (e.fType) {
					case -4: {
						fMousePressed = true;
						if (Device.canGrabPointer()) fFormPeer.fDisplay.fEntity.fCanUpdate = false;
						if (fFormPeer.isShown()) {
							return new Boolean(pointerPressed(e.fX, e.fY));
						}
						else {
							// When the form is not shown, the press goes to the display peer,
							// unless this form is its current window.
							DisplayPeer p = getDisplayPeer();
							if (p.fCurrentWindow != fFormPeer)
								return new Boolean(p.dispatchPointerEvent(e));
						}
						return new Boolean(false);
					}
	
					case -7: {
						if (fMousePressed) {
							if (fFormPeer.isShown()) {
								return new Boolean(pointerDragged(e.fX, e.fY));
							}
						}
						return new Boolean(false);
					}
	
					case -5: {
						fMousePressed = false;
						if (Device.canGrabPointer()) fFormPeer.fDisplay.fEntity.fCanUpdate = true;
						if (fFormPeer.isShown()) {
							return new Boolean(pointerReleased(e.fX, e.fY));
						}
						return new Boolean(false);
					}
				}
				return new Boolean(false);
			}
		};
		
		boolean ret = false;
		MemoryController manager = ((Entity)fFormPeer.fDisplay.fEntity).getMemoryController();
		Entity previous = Entity.getCurrentEntity();
		Entity.setThreadsEntity(Thread.currentThread(), ((FormPeer)fFormPeer).fDisplay.fEntity);
		try {
			ret = ((Boolean)manager.run(r)).booleanValue();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Entity.setThreadsEntity(Thread.currentThread(), previous);
		return ret;
	}
	
	public boolean getAllowMenuEvents() {
		return false;
	}
	
	/**
	 * The listener is removed while fHandle is still set. Window destruction is queued
	 * asynchronously and guarded by fHandle, which is then zeroed. Graphics and buffer are nulled,
	 * so repeated calls skip them.
	 */
	public void dispose() {
		super.dispose();
		Device.removeEventListener(this, fHandle);
		Device.asyncExec(new Runnable() {
			public void run() {
				if (fHandle != 0) {
					OS.DestroyWindow(fHandle);
					fHandle = 0;
				}
			}
		});
		if (fGraphics != null) {
			fGraphics.dispose();
			fGraphics = null;
		}
		if (fContentBuffer != null) {
			fContentBuffer.dispose();
			fContentBuffer = null;
		}
	}
	
	public void setVisible(boolean visible) {
		int showCmd = visible ? 5 : 0;
		OS.ShowWindow(fHandle, showCmd);
	}
	
	public Graphics getGraphics() {
		return fGraphics;
	}
	
	public int getClientAreaWidth() {
		// A zero handle means no native window, so the width is reported as 0.
		if (fHandle == 0)
			return 0;
		return OS.GetClientWidth(fHandle);
	}
	
	public void scrollSelectedItemIntoView() {
	
		// displayable type 2 is a Form
		if ((getDisplayablePeer().fDisplayable).getDisplayableType() == 2)  {
		
			// Content shorter than the view resets to the top. Otherwise the current item's layout
			// rectangle is passed to ensureVisible.
			if (fLayout.fLayoutHeight < fHeight) {
				fScrollY = 0;
				return;
			}
			Form form = (Form)fFormPeer.fDisplayable;
			Item currentItem = form.fCurrentItem;
			if (currentItem == null)
				return;
			Component itemComponent = currentItem.getItemComponent();
			int bounds[] = new int[4];
			bounds[0] = itemComponent.fX;
			bounds[1] = itemComponent.fY;
			bounds[2] = itemComponent.fWidth;
			bounds[3] = itemComponent.fHeight;
			ensureVisible(itemComponent, bounds);
		}
	}
	
	void paintComponents(Graphics g) {
		// Nothing is drawn while invalidated. Otherwise the full area is cleared to the background
		// colour before children paint, and the buffer's graphics are then flushed.
		if (isInvalidated()) {
			return;
		}
		g.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		g.fillRect(0, 0, fWidth, fHeight);
		super.paintComponents(g);
		fGraphics.flush();
	}
	
	void layout() {
		super.layout();
		// If the content below the offset no longer fills the view, the offset is pulled back. For
		// layout height 250, fHeight 200 and fScrollY 100, 150 < 200, so fScrollY becomes 50. A
		// view taller than the content gives 0.
		if (fLayout.fLayoutHeight - fScrollY < fHeight) {
			fScrollY = Math.max(0, fLayout.fLayoutHeight - fHeight);
		}
		Device.syncExec(new Runnable() {
			public void run() {
				OS.SetWindowPos(fHandle, 0, fX, fY, fWidth, fHeight, 0);
			}

		});
	}
	
	void updateItemValues() {
		int size = fComponents.size();
		for (int i = 0; i < size; i++) {
			((ItemComponent)fComponents.elementAt(i)).update();
		}
	}
	
	void hideNotify() {
		((CompositeLayout)fLayout).hideNotify();
	}
	
	boolean scroll(int scrollX, int scrollY) {
		// Only after a successful scroll is each item's content component repositioned; every
		// child is cast to ItemComponent.
		if (super.scroll(scrollX, scrollY)) {
			int size = fComponents.size();
			for (int i = 0; i < size; i++) {
				((ItemComponent)fComponents.elementAt(i)).fContentComponent.updatePosition();
			}
			return true;
		}
		return false;
	}
	
	int getWindowHandle() {
		return fHandle;
	}
	
	int getContentWidth() {
		// -1 means no width has come from a width event yet, so the component's own width is used.
		if (fContentWidth == -1) 
			return fWidth;
		return fContentWidth;
	}
	
	void setFocus(Component focusComponent) {
		// Comparing before super.setFocus means re-focusing the same component skips the Form's
		// current item and command manager update.
		boolean unchanged = focusComponent == fFocusComponent;
		super.setFocus(focusComponent);
		if (unchanged)
			return;
		Displayable displayable = getDisplayable();
		if (fFocusComponent instanceof ItemComponent && displayable instanceof Form) {
			Item itemToSelect = ((ItemComponent)fFocusComponent).fItem;
			Form form = (Form)displayable;
			form.fCurrentItem = itemToSelect;
			((FormPeer)form.fPeer).fCommandManager.focusChanged(fFocusComponent);
		}
	}
	
	
	void updateFormContent() {
		// fShown stays false while the child list is being rebuilt.
		fShown = false;
		Item[] items;
		int itemsLength;
		if (fFormPeer.fDisplayable.getDisplayableType() == 3) {
			items = ((Alert)fFormPeer.fDisplayable).fItems;
			itemsLength = ((Alert)fFormPeer.fDisplayable).fItemsLength;
		} else {
			items = ((Form)fFormPeer.fDisplayable).fItems;
			itemsLength = ((Form)fFormPeer.fDisplayable).fItemsLength;
		}
		
		ItemComponent[] currentVector = new ItemComponent[itemsLength];
		ItemComponent matchingComponent;
		Item nextItem;
	
		for (int i = 0; i < itemsLength; i++) {
			nextItem = items[i];
			matchingComponent = nextItem.getItemComponent();
			if (matchingComponent == null) {
				// A newly built component is removed from fComponents, so the disposal scan below
				// cannot treat it as obsolete. The list is rebuilt in item order afterwards.
				matchingComponent = new ItemComponent(this, nextItem);
				fComponents.removeElement(matchingComponent);
			}	
			currentVector[i] = matchingComponent;
		}
		
		int componentCount = fComponents.size();
		
		// Dispose of items that are no longer in the items[]
		boolean disposeCurrentItem = false;
		int disposedItemIndex = -1;
		
		// Scanning by old index keeps i at the removed focused component's former position, which
		// later chooses the replacement current item.
		for (int i = componentCount - 1; i >= 0; i--) {
			boolean disposeThisItem = true;
			Composite obsoleteItem = (ItemComponent)fComponents.elementAt(i);
			for (int j = 0; j < itemsLength; j++) {
				if (currentVector[j] == obsoleteItem) {
					disposeThisItem = false;
					break;
				}
			}
			if (disposeThisItem) {
				if (((FormPeer)fFormPeer).fCommandManager.fItemMenuItem == obsoleteItem) {
					((FormPeer)fFormPeer).fCommandManager.focusChanged(null);
				}
				if (obsoleteItem == fFocusComponent) {
					fFocusComponent = null;
					if (fFormPeer.fFocusComponent == this) {
						disposeCurrentItem = true;
						disposedItemIndex = i;
					}
				}
				obsoleteItem.dispose();
			}
		}
		
		fComponents.removeAllElements();
		
		for (int i = 0; i < itemsLength; i++)
			fComponents.addElement(currentVector[i]);
		
		// Example: the focused component was at old index 4 and 3 items remain, so the index falls
		// back to 0 and the first item becomes current. At old index 1, the item now at index 1 is
		// chosen.
		if (disposeCurrentItem && currentVector.length > 0) {
			Form form = (Form)getDisplayable();
			if (disposedItemIndex >= currentVector.length) {
				disposedItemIndex = 0;
			}
			form.fCurrentItem = currentVector[disposedItemIndex].fItem;
			fFormPeer.setInitialFocus();
		}
		
		
		fShown = true;
	}
	
	/**
	 * The buffer is square with side max(shellWidth, shellHeight), so a 240x320 shell gives
	 * 320x320, covering either orientation. The previous buffer is disposed first.
	 */
	public void createContentBuffer() {
		int shellWidth = Device.getShellWidth();
		int shellHeight = Device.getShellHeight();
		int max = Math.max(shellWidth, shellHeight);
		if (fContentBuffer != null)
			fContentBuffer.dispose();
		fContentBuffer = Image.createImage(max,max);
		fGraphics = new Graphics(this);
	}
}
