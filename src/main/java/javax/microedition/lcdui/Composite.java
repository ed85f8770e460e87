package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.Rectangle;

import java.util.Enumeration;

/** 
 * Composite is aggregate of Components. 
 * One instance of Composite has one instance of Layout which is resposible for
 * geometry managements.
*/

abstract class Composite extends Component {

	// Composite data
	FastVector fComponents;
	Layout fLayout;

	// Who has focus
	Component fFocusComponent;

	boolean fExpandVertically = false;

	/**
	 * fComponents is created only after super() has registered this with its parent, so children
	 * can be added only once this returns. createLayout() runs before any subclass field
	 * initializers.
	 */
	Composite(Composite parent) {
		super(parent);
		fComponents = new FastVector(10);
		fLayout = createLayout();
	}
	/**
	 * Create layout used for a particular composite 
	 * Is used in constructor. By default CompositeLayout is 
     * used.
	 * @return Layout
	 */

	Layout createLayout() {
		return new CompositeLayout(this);
	}

	boolean expandContentsVertically() {
		return fExpandVertically;
	}

	/**
	 * Layout of the Composite is requested to recalculate itself, then
	 * each shown subcomponent is laid out.
	 */
	void layout() {
		int i;
		// Let the layout manager recalculate
		fLayout.layout();
		//Call layout for all children
		for (i = 0; i < fComponents.size(); i++) {
			Component component = (Component)fComponents.elementAt(i);
			if (component.fShown) {
				component.layout();
			}
		}
	}
	/**
	 * Informs composite that the layout of a component is invalid.
	 * The request is passed up to the parent.
	 */
	void layoutChanged(Component affectedComponent) {
		if (fParent == null) {
			return;
		}
		fParent.layoutChanged(affectedComponent);
	}

	/**
	 * Child offsets are summed up the chain and the root adds its own fX. A root at 2, a composite
	 * at 10 and a child at 5 give 17.
	 */
	int getOriginX(Component component) {
		if (fParent == null) {
			return fX + component.fX;
		} else {
			return fParent.getOriginX(this) + component.fX;
		}
	}
	int getOriginY(Component component) {
		if (fParent == null) {
			return fY + component.fY;
		} else {
            return fParent.getOriginY(this) + component.fY;
        }
	}

	/**
	 * The offsets of each component below the root are subtracted, so x is taken relative to the
	 * root.
	 */
	int translateX(Component component, int x) {
		if (fParent == null) {
			return x - component.fX;
		} else {
			return fParent.translateX(this,x) - component.fX;
		}
	}
	int translateY(Component component, int y) {
		if (fParent == null) {
			return y - component.fY;
		} else {
			return fParent.translateY(this,y) - component.fY;
		}
	}
	int toChildX(Component component, int x) {
		return x - component.fX;
	}

	int toChildY(Component component, int y) {
		return y - component.fY;
	}
	/**
	 * The first child in list order containing the point wins. Hidden children are not excluded,
	 * and null means no child contains the point.
	 */
	Component getComponentAt(int x, int y) {
        for (Enumeration keys = fComponents.elements(); keys.hasMoreElements();) {
            Component component = (Component) keys.nextElement();
            if(component.contains(toChildX(component, x), toChildY(component, y))){
                return component;
            }
        }
        return null;
	}
	void paint(Graphics g) {
		paintComponents(g);
	}
	/**
	 * Children paint in list order, so later children paint over earlier ones.
	 */
	void paintComponents(Graphics g) {
		Enumeration enumeration = fComponents.elements();
		while (enumeration.hasMoreElements()) {
			Component component = (Component)enumeration.nextElement();
			if (component.isShown()) {
				component.paint();
			}
		}
	}
	/**
	 * Disposes this component and all of its children. If component had a parent
	 * then it is removed from the parent's "children".
	 */
	
	void dispose() {
		// Propagate events in deleting order 
 		hide();
		disposeComponents();

		// Now remove ourselves from parent area 
		if (fParent != null) {
			// Possibly remove focus if component is being disposed
			if (hasFocus()) {
				fParent.setFocus(null);	
			}
		fParent.fComponents.removeElement(this);
		}
	}

	/**
	 * Each child's dispose() removes it from fComponents. Walking backwards keeps the remaining
	 * indices valid, while walking forwards would skip every other child.
	 */
	void disposeComponents() {
		// Dispose components in reverse order
        for (int i = (fComponents.size() - 1); i >= 0; i--) {
	        Component component = (Component)fComponents.elementAt(i);
	        component.dispose();
        }
	}
	void showNotify() {
		// Delegate to each component
		for (int i = 0; i < fComponents.size(); i++) {
			((Component)fComponents.elementAt(i)).showNotify();
		}
	}
	void hideNotify() {
		// Delegate to each component
		for (int i = 0; i < fComponents.size(); i++) {
			((Component)fComponents.elementAt(i)).hideNotify();
		}
	}
	// Just delegate to a focussed Component
	boolean pointerDragged(int x, int y) {
		if (fFocusComponent != null) {
			return fFocusComponent.pointerDragged(toChildX(fFocusComponent, x), toChildY(fFocusComponent, y));
		}
		return false;
	}
	// Get a component that contains a point clicked
	// and change focus to it.
	// Delegate contained event to that component.
	boolean pointerPressed(int x, int y) {
		Component newFocusComponent = getComponentAt(x, y);	// may be null
		// possibly change focus
		if (newFocusComponent != null) {
			// Note order of asking.. ask component that is going to take focus
			if (!hasFocus() || fFocusComponent != newFocusComponent) {
				if (newFocusComponent.traverse(0, // no direction
							newFocusComponent.fWidth, 
							newFocusComponent.fHeight, getVisibleRect(newFocusComponent), 
							toChildX(newFocusComponent, x), toChildY(newFocusComponent, y))) {
					setFocus(newFocusComponent);
				}
			}
		}
		// if something has focus and it was the component clicked, delegate the event
		if (fFocusComponent != null) {
			if (fFocusComponent == newFocusComponent) {
				return fFocusComponent.pointerPressed(toChildX(fFocusComponent, x), toChildY(fFocusComponent, y));
			} else {
				setFocus(null);
			}
		}
		return false;
	}
	boolean pointerReleased(int x, int y) {
		if (fFocusComponent != null) {
			return fFocusComponent.pointerReleased(toChildX(fFocusComponent, x), toChildY(fFocusComponent, y));
		}
		return false;
	}

	/** This event is delegated deeper into tree to a component that has 
	 * focus.
	 */
	boolean keyPressed(int keyCode) {
		if (fFocusComponent != null) {
			return fFocusComponent.keyPressed(keyCode);
		}
		return false;
	}

	boolean keyReleased(int keyCode) {
		if (fFocusComponent != null) {
			return fFocusComponent.keyReleased(keyCode);
		}
		return false;
	}

	boolean keyRepeated(int keyCode) {
		if (fFocusComponent != null) {
			return fFocusComponent.keyRepeated(keyCode);
		}
		return false;
	}

	/**
	 * Returns {x, y, width, height} of the visible part, relative to the component's own origin.
	 */
	int [] getVisibleRect(Component component) {
		Rectangle bounds = component.getVisibleBounds();
		int visBounds[] = new int[4];
		visBounds[0] = bounds.x - component.getOriginX();
		visBounds[1] = bounds.y - component.getOriginY();
		visBounds[2] = bounds.width;
		visBounds[3] = bounds.height;

		return visBounds;
	}

	void ensureVisible(Component component, int dest[]) {
	}

	boolean traverse(int direction) {
        int visBounds[] = getVisibleRect(this);

		return traverse(direction, fWidth, fHeight, visBounds, 0, 0);
	}
	/**
	 * By default component will traverse out if pointer is pressed in some
	 * other component
	 */
	void traverseOut() {
		// The focused child traverses out first, then this composite repaints itself.
		if (fFocusComponent != null) {
			fFocusComponent.traverseOut();
		}
		super.traverseOut();
	}
	Widget getFocus() {
		return fFocusComponent;
	}
	/**
	 * Focus is propagated upward so each ancestor records the path to the focused component. The
	 * old focus is traversed out before it is replaced.
	 */
	void setFocus(Component newFocusComponent) {
		if (!hasFocus() || newFocusComponent != fFocusComponent) {
			if (newFocusComponent != fFocusComponent) {
				if (fFocusComponent != null)
					fFocusComponent.traverseOut();
				fFocusComponent = newFocusComponent;
			}
			if (fParent != null) 
				fParent.setFocus(this);
		}
	}
	int getContentWidth() {
		return fWidth;
	}
	int getMinimumHeight() {
		return fLayout.getMinimumHeight();
	}
	int getMinimumWidth() {
		return fLayout.getMinimumWidth();
	}
	int getPreferredHeight() {
		return fLayout.getPreferredHeight();
	}
	int getPreferredWidth() {
		return fLayout.getPreferredWidth();
	}

	/**
	 * The source rectangle, in this composite's coordinates, is clipped to the child and expressed
	 * in child coordinates, with size clamped at 0. Source {0,0,100,50} and a 200x100 child at
	 * (10,20) give {0,0,90,30}.
	 */
	int[] translateComponentRectToChildRect(Component component, int sourceBounds[]) {
		int destBounds[] = new int[4];

		// Check geometry
		int srcEndX = sourceBounds[0] + sourceBounds[2];
		int srcEndY = sourceBounds[1] + sourceBounds[3];
		int compEndX =  component.fX + component.fWidth;
		int compEndY =  component.fY + component.fHeight;
		int endX = compEndX < srcEndX ? compEndX : srcEndX;
		int endY = compEndY < srcEndY ? compEndY : srcEndY;
        
		// Compute rectangle in a coordinates of visible portion 
		destBounds[0] = sourceBounds[0] > component.fX ? sourceBounds[0] - component.fX : 0;
		destBounds[1] = sourceBounds[1] > component.fY ? sourceBounds[1] - component.fY : 0;
		int newWidth = endX - component.fX - destBounds[0];
		int newHeight = endY - component.fY - destBounds[1];
		destBounds[2] = newWidth < 0 ? 0 : newWidth;
		destBounds[3] = newHeight < 0 ? 0 : newHeight;

		return destBounds;
	}
	void translateChildRectToComponentRect (Component component, int[] sourceBounds, int [] dest) {
		dest[0] = sourceBounds[0] + component.fX;
		dest[1] = sourceBounds[1] + component.fY;
		dest[2] = sourceBounds[2];
		dest[3] = sourceBounds[3];
	}

	/**
	 * Width and height are capped to the child's size. On success the child's adjusted rectangle
	 * is written back into the caller's sourceBounds array.
	 */
	boolean traverseComponent(Component component, int type, int width, int height, int sourceBounds[], 
									int insideX, int insideY) {

		int destBounds[] = translateComponentRectToChildRect(component, sourceBounds);
		if (component.traverse(type, width > component.fWidth ? component.fWidth : width, 
								height > component.fHeight ? component.fHeight : height, 
						destBounds, toChildX(component,insideX), toChildY(component, insideY))) {
			setFocus(component);
			translateChildRectToComponentRect(component, destBounds, sourceBounds);
			ensureVisible(this, sourceBounds);
			return true;
		}
		return false;
	}

	/** Depending on a type of traversal, direction of traversal and bounds
	 * of the context we find a child component that accepts the focus.
	 * @parameter type (0 for a pointer traversal)
	 * @parameter width
	 * @parameter height
	 * @parameter sourceBounds (the bounds of the visible portion of the container)
	 * @parameter insideX
	 * @parameter insideY
	 * @return boolean denoting whether a child was entered successfully
	 */
	boolean traverse(int type, int width, int height, int sourceBounds[], 
									int insideX, int insideY) {
		Component component = null;	// use it also as initialization value
		// A pointer traversal, type 0, tries only the component under the point and never falls
		// back to another.
		if (type == 0) {
			component = getComponentAt(insideX, insideY);
		} else {
			if (fFocusComponent == null) {	
				component = fLayout.getNextComponent(component, type);	// Entering layout
			} else {
				component = fFocusComponent;	// Very simple cases (order traversal)
			}
		}
		if (component == null) {
			return false;
		}
		int keyInMyLayout = type;
		while (!traverseComponent(component, type, width, height, sourceBounds, insideX, insideY)) {
			if (type == 0) {
				return false;
			}
			// The first retry follows the original direction. Later retries use LEFT for UP and
			// RIGHT for DOWN.
			component = fLayout.getNextComponent(component, keyInMyLayout);
			if (component == null) {
				return false;
			}
			if (type == Canvas.UP) {
				keyInMyLayout = Canvas.LEFT;
			} else if (type == Canvas.DOWN) {
				keyInMyLayout = Canvas.RIGHT;
			}
		};
		return true;
	}
    void clearCachedSizes() {
        // Delegate to child components
        for (int i = 0; i < fComponents.size(); i++) {
            ((Component)fComponents.elementAt(i)).clearCachedSizes();
        }
    }
    // Update all components
    void update() {
        for (int i = 0; i < fComponents.size(); i++) {
            // Delegate update to children
            ((Component)fComponents.elementAt(i)).update();
        }
    }
}
