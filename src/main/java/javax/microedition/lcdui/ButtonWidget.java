/*
 * Base for push-button components that turns pointer and FIRE-key input into a button-fired event.
 * fEnabled gates every input handler, fPressed tracks whether the press is still active, and
 * fHighlighted marks focus. A pointer press sets pressed, a drag keeps it true only while the
 * point stays inside, and a release fires only if it is still pressed. The FIRE key fires on
 * press. Listener calls are posted to the entity instead of being made inline. traverse decides
 * whether focus enters and always asks for the whole widget to be visible.
 */
package javax.microedition.lcdui;

abstract class ButtonWidget extends Component {
    /**
     * When false, every input handler returns false, so the event is not consumed here.
     */
    boolean fEnabled = true;
    /**
     * Drives the pressed look and decides whether a pointer release fires the listener.
     */
    boolean fPressed;
    boolean fHighlighted;
    String fText;
    IButtonListener fButtonListener;

    ButtonWidget(Composite parent) {
        super(parent);
    }

    void setText(String text) {
        // The label is kept on a single line.
        fText = Widget.stripNewlines(text);
    }

    void setEnabled(boolean enabled) {
        fEnabled = enabled;
        repaint();
    }

    void setListener(IButtonListener listener) {
        fButtonListener = listener;
    }

    void notifyListener() {
        // The listener runs later through the entity; the listener field is read when the runnable
        // runs, so a listener cleared after posting gets no call.
        fEntity.postRunnable(new Runnable() {
            public void run() {
                if (fButtonListener != null) {
                    try {
                        fButtonListener.buttonFired(ButtonWidget.this);                        
                    } catch (Throwable e) {	
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    boolean pointerPressed(int x, int y) {
        if (!fEnabled) {
            return false;
        }
        fHighlighted = true;
        fPressed = true;
        repaint();
        return true;
    }

    boolean pointerReleased(int x, int y) {
         if (!fEnabled) {
            return false;
        }
        // A press that was dragged out of bounds has fPressed false, so the release repaints but
        // does not fire.
        if (fPressed) {
            notifyListener();
            fPressed = false;
        }
        repaint();
        return true;
    }
    
    boolean pointerDragged(int x, int y) {
         if (!fEnabled) {
            return false;
        }
         boolean contains = contains(x, y);
         // Repaints only when the pressed state flips as the pointer crosses the widget's edge.
         if (fPressed != contains) {
             repaint();
         }
         fPressed = contains;
         return true;
    }
    
    boolean keyPressed(int keyCode) {
        if (!fEnabled) {
            return false;
        }
        int gameAction = CanvasPeer.getGameAction(keyCode);
        // FIRE fires on press, not on release; keyReleased only clears the pressed look.
        if (gameAction == Canvas.FIRE) {
            fPressed = true;
            repaint();
            notifyListener();
            return true;
        }
        return false;
    }

    boolean keyReleased(int keyCode) {
        if (!fEnabled) {
            return false;
        }
        int gameAction = CanvasPeer.getGameAction(keyCode);
        if (gameAction == Canvas.FIRE) {
            fPressed = false;
            repaint();
            return true;
        }
        return false;
    }

    /**
     * Minimum size is the current size.
     */
    int getMinimumHeight() {
        return fHeight;
    }

    int getMinimumWidth() {
        return fWidth;
    }

    /**
     * visRect holds x, y, width, height. A disabled button returns false once the viewport shows
     * it whole, so traversal moves on. Otherwise it requests the full rectangle and returns true
     * so scrolling can bring it into view: a 60x20 button with visRect width 50 gets 0,0,60,20 and
     * true.
     */
    boolean traverse(int direction, int viewportWidth, int viewportHeight,
                     int[] visRect, int w, int h) {
        if (!fEnabled) {
            if (visRect[2] >= fWidth && visRect[3] >= fHeight) {
                return false;
            }
            visRect[0] = 0;
            visRect[1] = 0;
            visRect[2] = fWidth;
            visRect[3] = fHeight;
            return true;
        }
        boolean entering = false;
        switch (direction) {
        // Here w and h carry the point that was hit.
        case 0: // entered at a point
            entering = contains(w, h);
            break;
        case Canvas.UP:
        case Canvas.LEFT:
        case Canvas.RIGHT:
        case Canvas.DOWN:
            // A directional key enters only when focus is elsewhere; when focus is already here it
            // returns false, so traversal leaves.
            entering = !hasFocus();
            break;
        default:
            break;
        }
        if (entering) {
            fHighlighted = true;
        }
        visRect[0] = 0;
        visRect[1] = 0;
        visRect[2] = fWidth;
        visRect[3] = fHeight;
        repaint();
        return entering;
    }
    
    /**
     * Leaving focus drops both the highlight and any pressed state before the base handling.
     */
    void traverseOut() {
        fHighlighted = false;
        fPressed = false;
        super.traverseOut();
    }
}
