/*
 * Content component that hosts an application Canvas inside its peer window. It forwards paint,
 * pointer and key events to the Canvas, printing any exception so application errors do not escape
 * into event handling, and every handler returns true so the event counts as consumed. For a
 * GameCanvas peer, game keys first update key state through callHiddenKeyDown and may be kept from
 * the normal callbacks. RepaintRunnable takes and clears the dirty rectangle under fRepaintLock,
 * then paints under fEntityRepaintLock and marks the entity as needing a flush. One Graphics is
 * created with the component and reused until dispose.
 */
package javax.microedition.lcdui;

class CanvasComponent extends WindowContent {
    Canvas fCanvas;
    CanvasPeer fCanvasPeer;
    Graphics fGraphics;

    class RepaintRunnable implements Runnable {
        Component fComponent;

        RepaintRunnable(Component c) {
            fComponent = c;
        }

        /**
         * The dirty rectangle is copied and fDirty cleared under fRepaintLock, so each dirty
         * region is taken once; painting then happens outside that lock.
         */
        public void run() {

            // Paint the dirty region while holding the entity repaint lock.
            synchronized (fEntityRepaintLock) {
                int x;
                int y;
                int w;
                int h;
                
                synchronized (fRepaintLock) {
                    if (!fDirty) {
                        return;
                    }
                    x = fDirtyX;
                    y = fDirtyY;
                    w = fDirtyW;
                    h = fDirtyH;
                    fDirty = false;
                }
                // If the canvas is not shown or the entity has no flush runnable, the taken region
                // is dropped unpainted.
                if (!isShown() || fEntity.fCanvasFlushRunnable == null) {
                    return;
                }
                Graphics g = getGraphics();
                g.activate();
                setOriginAndClip(g, x, y, w, h);
                paint(g);
                // Tells the entity that a display flush is needed after this paint.
                fEntity.fCanvasFlushNeeded = true;
            }
        }
    }

    public CanvasComponent(CanvasPeer p) {
        super(p);
        fCanvas = (Canvas)p.fDisplayable;
        fCanvasPeer = p;
        fGraphics = new Graphics(this);
    }

    boolean getShowsFocus() {
        return false;
    }

    void paint(Graphics g) {
        // Each application paint starts with the default font and black, whatever the previous
        // paint left behind.
        g.setFont(Font.getDefaultFont());
        g.setColor(0x00000000);
        try {
            ((Canvas)getDisplayable()).paint(g);
            
        } catch (Exception e) {            
            e.printStackTrace();
        }
        // The stroke style is reset to SOLID after the paint, so a dotted style does not carry
        // into later drawing.
        if (g.fData.fStrokeStyle != Graphics.SOLID) {
            g.setStrokeStyle(Graphics.SOLID);
        }
    }

    boolean pointerDragged(int x, int y) {
        try {
            fCanvas.pointerDragged(x, y);    
        } catch (Exception e) {           
            e.printStackTrace();
        }
        return true;
    }

    boolean pointerPressed(int x, int y) {
        try {
            fCanvas.pointerPressed(x, y);    
        } catch (Exception e) {            
            e.printStackTrace();
        }
        return true;
    }
    
    boolean pointerReleased(int x, int y) {
        try {
            fCanvas.pointerReleased(x, y);    
        } catch (Exception e) {          
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Always keeps focus inside the canvas.
     */
    boolean traverse(int direction, int width, int height, int[] visRect,
                     int inDevX, int inDevY) {
        return true;
    }
    
    boolean isScrollable() {
        return false;
    }

    void traverseOut() {
    }

    boolean keyPressed(int keyCode) {
        // For a game key on a GameCanvas the key state is updated first; with suppression on, the
        // application's keyPressed is skipped, otherwise it runs as well.
        if (fCanvasPeer.fIsGameCanvas
                && fCanvasPeer.isGameKey(keyCode)) {
            fCanvas.callHiddenKeyDown(fCanvasPeer.fGameCanvas, keyCode);
            if (fCanvasPeer.fSuppressGameKeys) {
                return true;
            }
        }
        try {
            fCanvas.keyPressed(keyCode);   
        } catch (Exception e) {           
            e.printStackTrace();
        }
        return true;
    }

    boolean keyReleased(int keyCode) {
        // Release does not update game key state; a suppressed game key simply skips the
        // application's keyReleased.
        if (fCanvasPeer.fIsGameCanvas
                && fCanvasPeer.fSuppressGameKeys
                && fCanvasPeer.isGameKey(keyCode)) {
            return true;
        }
        try {
            fCanvas.keyReleased(keyCode);    
        } catch (Exception e) {           
            e.printStackTrace();
        }
        return true;
    }

    boolean keyRepeated(int keyCode) {
        // Repeats are handled like presses: game key state is updated and the callback skipped
        // when suppression is on.
        if (fCanvasPeer.fIsGameCanvas
                && fCanvasPeer.isGameKey(keyCode)) {
            fCanvas.callHiddenKeyDown(fCanvasPeer.fGameCanvas, keyCode);
            if (fCanvasPeer.fSuppressGameKeys) {
                return true;
            }
        }
        try {
            fCanvas.keyRepeated(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each call returns a new runnable bound to this component.
     */
    Runnable getRepaintRunnable() {
        return new RepaintRunnable(this);
    }

    Graphics getGraphics() {
        return fGraphics;
    }

    /**
     * Frees the Graphics after the base disposal and nulls it.
     */
    void dispose() {
        super.dispose();
        if (fGraphics != null) {
            fGraphics.dispose();
            fGraphics = null;
        }
    }

}
