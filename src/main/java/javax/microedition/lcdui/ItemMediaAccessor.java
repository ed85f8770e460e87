/*
 * Gives media code a drawing surface for a CustomItem by registering itself with
 * MediaAccessManager under that item when constructed.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.IMediaAccessor;
import com.ibm.ive.midp.MediaAccessManager;

class ItemMediaAccessor implements IMediaAccessor {
	private CustomItem fItem;
	private Graphics fGraphics;
	
	public ItemMediaAccessor(CustomItem item) {
		if(item == null)
			throw new IllegalArgumentException();
			
		fItem = item;
		MediaAccessManager.addAccessor(item, this);
	}
	
	/**
	 * Each call disposes the Graphics returned before, so callers must not keep using an older
	 * one. Returns null while the item has no peer.
	 */
	public Graphics getGraphics() {
		if(fItem.fPeer == null)
			return null;

		// discard last graphics object
		if(fGraphics != null) 
			fGraphics.dispose();
			
		// get a new graphics object
		fGraphics = fItem.fPeer.getDisplayGraphics();
		return fGraphics;
	}

	public void flushGraphics(Graphics g) {		
		g.flush();
	}

	public void flushGraphics(Graphics g, int xOffset, int yOffset, int width, int height) {
		g.flush(xOffset, yOffset, width, height);
	}
	
}
