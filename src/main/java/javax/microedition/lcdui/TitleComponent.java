/*
 * Keeps a native window's caption in step with the displayable's title, from construction and on
 * every update.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.OS;

/**
 * The title of a displayable, shown as the text of its native window. It takes no room in the
 * window's layout. A full-screen canvas shows no title.
 */
class TitleComponent extends Widget {

	TitleComponent(DisplayablePeer parent) {
		super(parent);
		update();
	}

	void update() {
		DisplayablePeer parent = (DisplayablePeer)fParent;
		// A full-screen canvas gets an empty caption.
		final String title = parent.isFullScreenCanvasPeer() ? "" : parent.fDisplayable.getDisplayReadyTitle(); //$NON-NLS-1$
		// The title and handle are read on the calling thread; only the native SetWindowText call
		// goes through Device.syncExec.
		final int handle = getWindowHandle();
		Device.syncExec(new Runnable() {
			public void run() {
				OS.SetWindowText(handle, title);
			}
		});
	}
}
