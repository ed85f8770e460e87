/*
 * Keeps a volume level for the native graph and forwards changes to it, posting volumeChanged
 * whenever a level is applied while not muted. level stays -1 until a level is set. Muting sets
 * the native level to 0 and keeps the earlier level to restore later.
 */
package com.ibm.media;

import javax.microedition.media.control.VolumeControl;

public class NativeVolumeControl implements VolumeControl {
	private final NativePlayer	player;
	private int									level = -1;
	private boolean							muted = false;

	public NativeVolumeControl(NativePlayer aPlayer) {
		player = aPlayer;
	}

	public int getLevel() {
		// With no stored level, the native level is read, but only once the player is REALIZED or
		// later and has a graph.
		return -1 == level &&
				(player.getState() >= PlayerImpl.REALIZED) &&
				0L != player.filterGraph
				? 
					getLevel(player.filterGraph)
					: level;
	}
	
	public boolean isMuted() {
		return muted;
	}
	
	public int setLevel(int aLevel) {
		// Levels are clamped to 0..100, so 150 gives 100 and -5 gives 0; while muted the level is
		// only stored.
		if (aLevel < 0) {
			aLevel = 0;
		} else if (aLevel > 100) {
			aLevel = 100;
		}
		if (muted){
			this.level = aLevel;
		} else {
			// The native setter's return value becomes the stored level; without a graph, the
			// clamped value is kept.
			this.level = 0L != player.filterGraph
				? setLevel(player.filterGraph, aLevel)
				: aLevel;
			player.postEvent("volumeChanged", this, false);
		}
		return this.level;
	}

	public void setMute(boolean aMuted) {
		// Acts only on a real change and only from REALIZED on. Unmuting re-applies the stored
		// level through setLevel, which also posts volumeChanged.
		if ((aMuted ^ muted) &&
			 (player.getState() >= PlayerImpl.REALIZED)) {
			muted = aMuted;
			if (aMuted) {
				int oldLevel = getLevel();
				
				if(0L != player.filterGraph)
					setLevel(player.filterGraph,0);
				this.level = oldLevel;
			} else setLevel(this.level);
		}
	}
	
	private native int	getLevel(long aHandle);
	private native int	setLevel(long aHandle, int aLevel);
}
