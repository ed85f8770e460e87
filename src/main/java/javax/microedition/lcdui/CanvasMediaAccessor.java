/*
 * Lets media code draw onto a Canvas and track when it is shown or hidden. The constructor
 * registers the accessor with MediaAccessManager for its canvas. getGraphics hands out display
 * graphics from the canvas peer, keeping only the latest one, and showMedia and hideMedia relay
 * visibility to registered listeners. The listener list is created on first addListener and
 * guarded by its own monitor.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.IMediaCanvasAccessor;
import com.ibm.ive.midp.IMediaContainerListener;
import com.ibm.ive.midp.MediaAccessManager;

class CanvasMediaAccessor implements IMediaCanvasAccessor {
    private Canvas fCanvas;
    private FastVector fListeners;
    private Graphics fGraphics;

    CanvasMediaAccessor(Canvas c) {
        // A null canvas is rejected before registration.
        if (c == null) throw new IllegalArgumentException();
        fCanvas = c;
        MediaAccessManager.addAccessor(c, this);
    }

    /**
     * Returns null while the canvas has no peer; otherwise the previously handed-out Graphics is
     * disposed before a new one is taken, so only the latest stays active.
     */
    public Graphics getGraphics() {
        if (fCanvas.fPeer == null) {
           return null;
        }
        if (fGraphics != null) {
            fGraphics.dispose();
        }
        fGraphics = fCanvas.fPeer.getDisplayGraphics();
        return fGraphics;
    }

    public void flushGraphics(Graphics g) {
        g.flush();
    }

    public void flushGraphics(Graphics g, int x, int y, int width, int height) {
        g.flush(x, y, width, height);
    }

    /**
     * The list is created on first use, and a listener that is already present is not added again.
     */
    public void addListener(IMediaContainerListener l) {
        if (fListeners == null) {
            fListeners = new FastVector();
        }
        synchronized (fListeners) {
            if (!fListeners.contains(l)) {
                fListeners.addElement(l);
            }
        }
    }

    public void removeListener(IMediaContainerListener l) {
        if (fListeners == null) {
            return;
        }
        synchronized (fListeners) {
            if (fListeners.contains(l)) {
                fListeners.removeElement(l);
            }
        }
    }

    /**
     * Listeners are told in the order they were added, while the list lock is held.
     */
    void showMedia(int x, int y, int w, int h) {
        if (fListeners != null) {
            synchronized (fListeners) {
                for (int i = 0; i < fListeners.size(); i++) {
                    IMediaContainerListener l =
                        (IMediaContainerListener)fListeners.elementAt(i);
                    l.showMedia(x, y, w, h);
                }
            }
        }
    }

    /**
     * Disposes the handed-out Graphics first, then tells every listener to hide its media.
     */
    void hideMedia() {
        if (fGraphics != null) {
            fGraphics.dispose();
        }
        if (fListeners != null) {
            synchronized (fListeners) {
                for (int i = 0; i < fListeners.size(); i++) {
                    IMediaContainerListener l =
                        (IMediaContainerListener)fListeners.elementAt(i);
                    l.hideMedia();
                }
            }
        }
    }
}
