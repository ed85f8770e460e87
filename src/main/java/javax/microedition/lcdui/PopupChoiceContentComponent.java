/*
 * Provides the scrollable content area of a popup choice window. It creates a native child window
 * under the parent window and fills it with a ChoiceComponent built from the parent's Choice. It
 * paints through a Graphics backed by a square offscreen image. dispatchEvent and
 * dispatchPointerEvent run the handling under the entity that owns that component, then restore
 * the thread's previous entity. A resize event relays out this component and the parent, updates
 * the scroll bar and repaints. dispose removes the listener, then destroys the native window and
 * releases the graphics and buffer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.OS;
import com.ibm.ive.midp.Rectangle;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.lang.Returnable;

class PopupChoiceContentComponent extends Scrollable implements IEventListener {

	Component fComponent;
	Graphics fGraphics;
	Image fContentBuffer;

	/**
	 * Native window handle. It is zero until the window is created and again after dispose;
	 * layout, setVisible and getWindowHandle pass it to native calls.
	 */
	int fHandle = 0;
	/**
	 * -1 means no resize event has set a width yet, so getContentWidth falls back to the parent's
	 * width.
	 */
	int fContentWidth = -1;
	boolean fMousePressed = false;

	static final int MARGIN = 2;

	PopupChoiceContentComponent(Window parent) {
		super(parent);
		Device.syncExec(new Runnable() {
			public void run() {
				fHandle = OS.CreateChildWindow(parent.getWindowHandle(), Integer.MIN_VALUE, Integer.MIN_VALUE,
						Integer.MIN_VALUE, Integer.MIN_VALUE, getContentFlags());
			}
		});
		// The listener registration reads fHandle, so it must come after the window-creation block
		// above.
		addContentWindowEventListener();

		// Register with parent.
		parent.fContentComponent = this;

		// The created component takes the focus and is also the component queried for isShown,
		// preferred height and entity by the other methods.
		fFocusComponent = fComponent = createContents();
		fFocusComponent.fLayoutData |= 0x6000;

		// Fill vertically.
		fExpandVertically = true;

		// The buffer is square, with a side equal to the larger shell dimension, so it covers the
		// shell in either orientation; for example, a 240x320 shell gives a 320x320 image.
		int max = Math.max(Device.getShellWidth(), Device.getShellHeight());
		fContentBuffer = Image.createImage(max, max);
		fGraphics = new Graphics(this);
	}

	Component createContents() {
		return new ChoiceComponent(this, ((PopupChoice) getWindow()).getChoice());
	}

	/**
	 * Returns the bounds in which this component is displayed.
	 */
	Rectangle getVisibleBounds() {
		// The bounds use this component's origin but the parent's size, because only the parent's
		// frame is visible, not the full content height.
		return new Rectangle(fX, fY, fParent.fWidth, fParent.fHeight);
	}

	Image getOffscreenBuffer() {
		return fContentBuffer;
	}

	int getOriginX() {
		return fX;
	}

	int getOriginY() {
		return fY;
	}

	int getOriginX(Component component) {
		// The child's origin is its offset within the content minus the scroll offset; for
		// example, a child at y 50 with fScrollY 20 maps to 30.
		return component.fX - fScrollX;
	}

	int getOriginY(Component component) {
		return component.fY - fScrollY;
	}

	Layout createLayout() {
		return new CompositeLayout(this, MARGIN, MARGIN, MARGIN, 0, 0);
	}

	boolean isScrollable() {
		// Scrolling is needed only when the choice's preferred height strictly exceeds the
		// parent's height; equal heights do not scroll.
		if (fComponent.getPreferredHeight() > fParent.fHeight) {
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

	boolean canScrollDown() {
		// For example, with a preferred height of 300 and a parent height of 200, scrolling down
		// is allowed while fScrollY is below 100.
		if (fScrollY + fParent.fHeight < fComponent.getPreferredHeight()) {
			return true;
		}
		return false;
	}

	int getContentFlags() {
		return 0x54800000 | 0x2000000;
	}

	/**
	 * Adds an event listener to the content's window handle.
	 */
	public void addContentWindowEventListener() {
		Device.addEventListener(this, fHandle);
	}

	public boolean dispatchEvent(final Event e) {
		Returnable action = new Returnable() {
			public Object run() throws Exception {
				switch (e.fType) {
				case -17: {
					if (fComponent.isShown()) {
						// The event carries an absolute position but scroll takes a relative
						// amount; for example, a position of 40 with fScrollY at 10 scrolls by 30.
						int scrollDelta = e.fScrollOrSelectionIndex - fScrollY;
						scroll(0, scrollDelta);
					}
					return new Boolean(false);
				}
				case -14: {
                                        if (e.fX <= 0)
						return new Boolean(false);

					// Cached sizes are cleared even when the width turns out to be unchanged
					// below.
					clearCachedSizes();

					int newWidth = e.fX;
					if (newWidth == fContentWidth)
						return new Boolean(false);

					fContentWidth = newWidth;
					fWidth = fContentWidth;
					// This component is laid out at the new width before the parent is resized and
					// laid out, and the scroll bar then uses the resulting layout height.
					layout();

					fParent.sizeChanged(e.fX, e.fY);
					fParent.layout();

					updateScrollBar();

					paintComponents(fGraphics);
					return new Boolean(false);
				}
				case -16:
					paintComponents(fGraphics);
					return new Boolean(false);
				default:
					return new Boolean(false);
				}
			}
		};

		boolean result = false;
		// The action runs under the entity owning fComponent, using that entity's memory
		// controller. Exceptions are caught and printed, so the previous entity is still restored
		// and false is returned.
		MemoryController memoryController = ((Entity) fComponent.fEntity).getMemoryController();
		Entity currentEntity = Entity.getCurrentEntity();
		Entity.setThreadsEntity(Thread.currentThread(), fComponent.fEntity);
		try {
			result = ((Boolean) memoryController.run(action)).booleanValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Entity.setThreadsEntity(Thread.currentThread(), currentEntity);
		return result;
	}

	public boolean dispatchPointerEvent(final Event e) {
		Returnable action = new Returnable() {
			public Object run() throws Exception {
				switch (e.fType) {
				case -4:
					// The recorded press lets drag events (-7) be ignored unless a press came
					// first.
					fMousePressed = true;
					// When the pointer can be grabbed, display updates are suspended from press
					// until release.
					if (Device.canGrabPointer()) {
						((Window) fParent).fDisplay.fEntity.fCanUpdate = false;
					}
					if (fComponent.isShown()) {
						return new Boolean(pointerPressed(e.fX, e.fY));
					}
					return new Boolean(false);
				case -5:
					fMousePressed = false;
					if (Device.canGrabPointer()) {
						((Window) fParent).fDisplay.fEntity.fCanUpdate = true;
					}
					if (fComponent.isShown()) {
						return new Boolean(pointerReleased(e.fX, e.fY));
					}
					return new Boolean(false);
				case -7:
					if (!fMousePressed) {
						return new Boolean(false);
					}
					if (fComponent.isShown()) {
						return new Boolean(pointerDragged(e.fX, e.fY));
					}
					return new Boolean(false);
				default:
					return new Boolean(false);
				}
			}
		};

		boolean result = false;
		MemoryController memoryController = ((Entity) fComponent.fEntity).getMemoryController();
		Entity currentEntity = Entity.getCurrentEntity();
		Entity.setThreadsEntity(Thread.currentThread(), fComponent.fEntity);
		try {
			result = ((Boolean) memoryController.run(action)).booleanValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Entity.setThreadsEntity(Thread.currentThread(), currentEntity);
		return result;
	}

	public boolean getAllowMenuEvents() {
		return false;
	}

	public void dispose() {
		super.dispose();

		Device.removeEventListener(this, fHandle);

		Device.syncExec(new Runnable() {
			public void run() {
				// The guard keeps a repeated dispose from destroying a zero handle.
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
		// A visible window maps to show command 5, a hidden one to 0.
		int showCommand = visible ? 5 : 0;
		OS.ShowWindow(fHandle, showCommand);
	}

	public Graphics getGraphics() {
		return fGraphics;
	}

	public GraphicsThreadsafe getDisplayGraphics() {
		// The one-element array lets the Runnable pass back the GraphicsThreadsafe built inside
		// Device.syncExec.
		final GraphicsThreadsafe[] holder = new GraphicsThreadsafe[1];
		Device.syncExec(new Runnable() {
			public void run() {
				holder[0] = new GraphicsThreadsafe(PopupChoiceContentComponent.this);
			}
		});
		return holder[0];
	}

	void paintComponents(Graphics graphics) {
		// The whole parent frame is filled first, so areas the children do not cover lose their
		// old pixels; flush then pushes the result out.
		graphics.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
		graphics.fillRect(0, 0, fParent.fWidth, fParent.fHeight);
		super.paintComponents(graphics);

		graphics.flush();
	}

	/*
	 * Lays out the contents and moves the native window over the parent's bounds.
	 */
	void layout() {
		super.layout();

		// Ensure that we've scrolled to the proper position.
		if ((fLayout.fLayoutHeight - fScrollY) < fHeight) {
			// The scroll position is clamped when the content shrinks; for example, a layout
			// height of 300, fScrollY of 250 and height of 200 give 50 < 200, so fScrollY becomes
			// 100.
			fScrollY = Math.max(0, fLayout.fLayoutHeight - fHeight);
		}

		Device.syncExec(new Runnable() {
			public void run() {
				// The native window is placed at the parent's bounds, not at this component's own
				// position.
				OS.SetWindowPos(fHandle, 0, fParent.fX, fParent.fY, fParent.fWidth, fParent.fHeight, 0);
			}
		});
	}

	void hideNotify() {
		// Tell the CompositeLayout.
		((CompositeLayout) fLayout).hideNotify();
	}

	int getWindowHandle() {
		return fHandle;
	}

	int getContentWidth() {
		if (fContentWidth == -1) {
			return fParent.fWidth;
		} else {
			return fContentWidth;
		}
	}
}
