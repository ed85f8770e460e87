package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.IMediaContainerListener;

/**
 * A Custom item is an item that provides a mechanism for MIDlets to implement their
 * own user interface appearance and interactions for an item. CustomItems are
 * manipulated in the same way as other items--they can be inserted into Forms and may
 * be associated with commands. However, CustomItem implements a graphical user interface
 * mechanism similar to the one used in Canvas.
 * <p>
 * The methods showNotify() and hideNotify() are called in this item when this item's
 * Screen is shown and hidden, respectively.
 * <p>
 * The method sizeChanged() is called when the size available to display the content
 * portion of the item changes.
 * <p>
 * In addition to the input events affecting traversal (traverse() and traverseOut()),
 * for each input event there are three event methods.
 * <ul>
 *		<li>pointerPressed (int x, int y)
 *		<li>pointerDragged (int x, int y)
 *		<li>pointerReleased (int x, int y)
 *		<li>keyPressed (int keyCode)
 *		<li>keyReleased (int keyCode)
 *		<li>keyRepeated (int keyCode)
 * </ul>
 * <p>
 * These methods are analogous to the corresponding low-level event handling methods
 * in Canvas. Unlike Canvas, however, CustomItem provides an additional method,
 * getInteractionModes(), which returns a bitfield of the device's ability to
 * support such events.
 */

public abstract class CustomItem extends Item
{

	/**
	* Interaction type flag which indicates that the custom item needs key press events
	* to be reported.
	*/
	protected static final int KEY_PRESS	= 0x0004;
	
	/**
	* Interaction type flag which indicates that the custom item needs key release events
	* to be reported.
	*/
	protected static final int KEY_RELEASE	= 0x0008;
	
	/**
	* Interaction type flag which indicates that the custom item needs key repeats events
	* to be reported.
	*/
	protected static final int KEY_REPEAT	= 0x0010;
	
	/**
	* Interaction type flag which indicates that the custom item needs pointer drag events
	* to be reported.
	*/
	protected static final int POINTER_DRAG		= 0x0080;
	
	/**
	* Interaction type flag which indicates that the custom item needs pointer press events
	* to be reported.
	*/
	protected static final int POINTER_PRESS	= 0x0020;
	
	/**
	* Interaction type flag which indicates that the custom item needs pointer release events
	* to be reported.
	*/
	protected static final int POINTER_RELEASE	= 0x0040;
	
	/**
	* Interaction type flag which indicates that the custom item traverses horizontally.
	*/
	protected static final int TRAVERSE_HORIZONTAL	= 0x0001;
	
	/**
	* Interaction type flag which indicates that the custom item traverses vertically.
	*/
	protected static final int TRAVERSE_VERTICAL	= 0x0002;

	
	/**
	* No traversal directions are indicated.
	*/
	protected static final int NONE	= 0x0000;

	/**
	 * The peer that displays this item. The CustomItemPeer constructor sets it, and the peer's
	 * dispose clears it again. While it is null, repaint() and invalidate() have no effect. The
	 * peer calls every application hook in a try block and prints the stack trace of any
	 * Exception, so a failing subclass hook does not stop event handling. Coordinates passed to
	 * the pointer hooks and paint are relative to the content area inside the border.
	 */
	CustomItemPeer fPeer;
	
/**
 * Create a new, empty CustomItem with a label. Note that there is no
 * argument for specifying the contents of the item -- that is done
 * by subclasses of CustomItem.
 */
protected CustomItem(String label) {
	super(label);
	// A subclass that also implements IMediaContainerListener is marked as a media item. Its peer
	// then calls showMedia and hideMedia along with the show and hide notifications. The
	// ItemMediaAccessor is created with this item, and its reference is not kept here.
	if (this instanceof IMediaContainerListener) {
		new ItemMediaAccessor(this);
		fIsMediaItem = true;
	}
}

/**
 * Returns the game action indicated by the specified keyCode.
 * The keyCode must represent a valid physical key on the device.
 * The return value may represent
 * the result of a mapping defined by the MIDP implementation or
 * it may be the result of predefined mapping in Canvas.
 * Since this method might call into the application, care should
 * be taken regarding the thread it is called from.
 *
 * @throws  IllegalArgumentException is thrown if keyCode is
 *          not valid.
 * @see Canvas#getGameAction
 */
public int getGameAction(int keyCode) {
	// This is static in the peer class, so it works before the item has a peer.
	return CustomItemPeer.getGameAction(keyCode);
}

/**
 * Returns a bitmask indicating which subset of input
 * events are assumed by this CustomItem on the device.
 * This information can be used to adapt the
 * CustomItem's user interface to the native device's
 * supported modes. For example, a network browser CustomItem
 * supporting pointer events may display a link to a separate
 * screen for function selection on devices that do not
 * directly support pointer events.
 *
 * @return a bitmask of key constants for the supported subset of
 * abstract input events. See the various INTERACTION_TYPE constants.
 */
protected final int getInteractionModes() {
	// The peer computes the mask once and then reuses it. Key press and release are always
	// included, pointer and repeat bits depend on the device, and both traversal bits are set.
	return CustomItemPeer.getInteractionModes();
}

/**
 * Called by the system to obtain the minimum height of the
 * contents. The minimum size available for displaying the
 * contents may be greater -- or less -- than this value if a
 * layout directive was specified for this CustomItem.
 *
 * @return the minimum content height
 */
protected abstract int getMinContentHeight();

/**
 * Called by the system to obtain the minimum width of the
 * contents. The minimum size available for displaying the
 * contents may be greater -- or less -- than this value if a
 * layout directive was specified for this CustomItem.
 *
 * @return the minimum content width
 */
protected abstract int getMinContentWidth();

/**
 * Called by the system to obtain the preferred height of the
 * contents. The preferred size available for displaying the
 * contents may be greater -- or less -- than this value if a
 * layout directive was specified for this CustomItem. Subclasses
 * can implement this method to indicate the preferred height
 * given width as a hint.
 *
 * @param width a hint into the preferred height of the item.
 * @return an integer >= getMinContentHeight(); i.e., the item's
 * preferred height must be greater than or equal to it's
 * minimum height.
 */
protected abstract int getPrefContentHeight(int width);

/**
 * Called by the system to obtain the preferred width of the
 * contents. The preferred size available for displaying the
 * contents may be greater -- or less -- than this value if a
 * layout directive was specified for this CustomItem. Subclasses
 * can implement this method to indicate the preferred width
 * given height as a hint.
 *
 * @param height a hint into the preferred width of the item.
 * @return an integer >= getMinContentWidth(); i.e., the item's
 * preferred width must be greater than or equal to it's minimum
 * width.
 */
protected abstract int getPrefContentWidth(int height);

/**
 * Called when this item's Screen is not visible;
 * the Screen is not necessarily in the transition periods of
 * being shown and hidden.
 * <p>
 * If the item is still visible but the current screen
 * is switched to a different screen, this method will
 * not be called.
 */
protected void hideNotify() {
}

/**
 * Signals that the size of the contents may have changed. The peer
 * of this item is invalidated asynchronously, if there is one.
 */
protected final void invalidate() {
	// The peer is invalidated later through Device.asyncExec, so the caller does not wait. fPeer
	// is read when the runnable runs, not when it is queued, so an item whose peer was disposed in
	// the meantime is skipped.
	Device.asyncExec(new Runnable() {
		public void run() {
			if (fPeer != null)
				fPeer.invalidate();
		}
	}
	);
}

/**
 * Called when a key is pressed.
 *
 * @param keyCode the key code of the key that has been pressed
 */
protected void keyPressed(int keyCode) {
}

/**
 * Called when a key is released.
 *
 * @param keyCode the key code of the key that has been released
 */
protected void keyReleased(int keyCode) {
}

/**
 * Called when a key is repeated (held down).
 *
 * @param keyCode the key code of the key that has been repeated
 */
protected void keyRepeated(int keyCode) {
}

/**
 * Renders the contents of this item.
 *
 * @param g the Graphics object to be used for rendering the CustomItem
 * @param w the width of the area to be rendered available within the item
 * @param h the height of the area to be rendered available within the item
 */
protected abstract void paint(Graphics g, int w, int h);

/**
 * Called when the pointer is dragged (moved with the button pressed).
 *
 * @param x the x-coordinate of the pointer location
 * @param y the y-coordinate of the pointer location
 */
protected void pointerDragged(int x, int y) {
}

/**
 * Called when the pointer is pressed.
 *
 * @param x the x-coordinate of the pointer location
 * @param y the y-coordinate of the pointer location
 */
protected void pointerPressed(int x, int y) {
}

/**
 * Called when the pointer is released.
 *
 * @param x the x-coordinate of the pointer location
 * @param y the y-coordinate of the pointer location
 */
protected void pointerReleased(int x, int y) {
}

/**
 * Requests a repaint of the entire CustomItem. Can be called by subclasses in
 * response to internal state changes.
 */
protected final void repaint() {
	// Without a peer, this request is dropped rather than queued.
	if (fPeer != null)
		fPeer.repaint();
}

/**
 * Requests a repaint of a region of the CustomItem. Can be called by subclasses
 * in response to internal state changes.
 *
 * @param x the x-coordinate of the region's upper-left corner
 * @param y the y-coordinate of the region's upper-left corner
 * @param w the width of the region
 * @param h the height of the region
 */
protected final void repaint(int x, int y, int w, int h) {
	// The region is given in content coordinates. The peer shifts it by the border size before
	// repainting.
	if (fPeer != null)
		fPeer.scheduleRepaint(x, y, w, h);
}

/**
 * Called when this item's Screen becomes visible;
 * the Screen is not necessarily in the transition periods of
 * being shown and hidden.
 *<p>
 * If the item is visible but the current screen being
 * shown is switched to a different screen, this method will
 * not be called.
 */
protected void showNotify() {
}

/**
 * Called by the implementation to notify the CustomItem that
 * it has been assigned a new size for rendering the contents
 * of the item.
 *
 * @param w the new width of the item
 * @param h the new height of the item
 *
 */
protected void sizeChanged(int w, int h) {
}

// ----- Traversal methods and events ---------------------------------------------------------------------

/**
 * Called by the system when traversal into the CustomItem is performed.
 * The traversal direction is indicated by the <code>dir</code> parameter.
 *
 * @param dir the direction of traversal
 * @param viewportWidth the width of the visible portion of the Form's contents
 * @param viewportHeight the height of the visible portion of the Form's contents
 * @param visRect_inout a four-element array which on entry contains the values
 *                       x, y, width, height and on exit contains values for where the
 *                       "traversed" content rectangle of this CustomItem lies within
 *                       the Form's contents rectangle.
 * @return true if this item has accepted the traverse and is thus traversed internally;
 *         false if this item wants to return traversal out of the item into the Form.
 */
protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
	// By default the item never keeps traversal for itself. The peer still keeps the focus on
	// first entry, so one traversal step is used to enter the item.
	return false;
}

/**
 * Called by the system to inform that item that traversal out of CustomItem
 * has occurred. The item should remove any visual indication of focus; for example,
 * by removing highlight.
 */
protected void traverseOut() {
}


/**
 * This matches the value returned by CustomItemPeer.getType.
 */
int getType() {
	return 3;
}

/**
 * A custom item has no inner items, so it is its own selection.
 */
Item getSelectedItem() {
	return this;
}

ItemComponent getItemComponent() {
	if (fPeer == null) return null;
	// The component is the peer's parent widget. This cast requires the peer to be a Widget.
	return (ItemComponent)((Widget)fPeer).fParent;
}

}
