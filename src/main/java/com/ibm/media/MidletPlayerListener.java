/*
 * Wraps a PlayerListener so that its callbacks go through the MIDlet entity that created the
 * wrapper, when there is one.
 */
package com.ibm.media;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class MidletPlayerListener implements PlayerListener { 
	PlayerListener listener;
	MidletEntity midletEntity;


	public MidletPlayerListener(PlayerListener newListener) {
		// The entity is captured when the wrapper is built; outside a MIDlet entity it stays null.
		Entity currentEntity = Entity.getCurrentEntity();
		if ((Object) currentEntity instanceof MidletEntity) {
			midletEntity = (MidletEntity) (Object) currentEntity;
		}
		listener = newListener;		
	}
	
	public void playerUpdate(final Player player, final String event, final Object eventData) {

		if (midletEntity == null) {
			listener.playerUpdate(player, event, eventData);
			return;
		}
		
		// Updates are queued on the MIDlet entity with postRunnable instead of being called on the
		// notifying thread.
		midletEntity.postRunnable(new Runnable(){
			public void run() {
				listener.playerUpdate(player,event,eventData);
			}
		});
		
	}
	
	/**
	 * Equality follows the wrapped listener, so two wrappers around the same listener are equal.
	 */
	public boolean equals(Object aObject) {
		if (aObject instanceof MidletPlayerListener) {
		  	return ((MidletPlayerListener) aObject).listener.equals(listener);
		} else {
			return false;
		}
	}	
}
