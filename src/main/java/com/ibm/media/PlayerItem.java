/*
 * A form item that displays a native video control's output, taking its preferred size from the
 * control's source dimensions and forwarding the container's hide and show requests to that
 * control.
 */
package com.ibm.media;

import com.ibm.ive.midp.IMediaContainerListener;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

public class PlayerItem extends CustomItem implements IMediaContainerListener {
    private final NativeVideoControl control;

    protected PlayerItem(NativeVideoControl control) {
        super(null);
        this.control = control;
    }

    protected int getMinContentHeight() {
        return 0;
    }

    protected int getMinContentWidth() {
        return 0;
    }

    protected int getPrefContentHeight(int width) {
        return control.getSourceHeight();
    }

    protected int getPrefContentWidth(int height) {
        return control.getSourceWidth();
    }

    /**
     * Painting shows the media at the item's own origin, sized to the whole content area the item
     * was given.
     */
    protected void paint(Graphics g, int w, int h) {
        control.showMedia(0, 0, w, h);
    }

    public void hideMedia() {
        control.hideMedia();
    }

    public void showMedia(int x, int y, int w, int h) {
        control.showMedia(x, y, w, h);
    }
}
