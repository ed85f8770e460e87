/*
 * Volume control for a MIDIPlayer that reads the player's handle directly. While no handle is
 * open, a level is only stored in level, where -1 means unset, and it reaches the native player
 * once a handle exists.
 */
package com.ibm.media.midi;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MIDIVolumeControl implements VolumeControl {
	private boolean muted;
	private int level;
	private final MIDIPlayer player;

	public MIDIVolumeControl(final MIDIPlayer player) {
		level = -1;
		muted = false;
		this.player = player;
	}

	static native int	nativeGetLevel(final int handle);
	static native int	nativeSetLevel(final int handle, final int level);

	public int	getLevel() {
		return (-1 == level) && (player.getState() >= Player.REALIZED) && (0 != (player.handle)) ? nativeGetLevel(player.handle) : level;
	}

	public boolean	isMuted() {
		return muted;
	}

	public int	setLevel(int newLevel) {
		if(newLevel < 0) {
			newLevel = 0;
		} else if(newLevel > 100) {
			newLevel = 100;
		}

		if(muted) {
			level = newLevel;
		} else {
			level = 0 == player.handle ? newLevel : nativeSetLevel(player.handle, newLevel);
			player.postEvent("volumeChanged", this, false);
		}
		return level;
	}

	public void	setMute(final boolean mute) {
		// see if our state is already set correctly
		if((muted ^ mute) && (player.getState() >= Player.REALIZED)) {
			muted = mute;
			if(mute) {
				int l = getLevel();
				if(0 != player.handle) {
					nativeSetLevel(player.handle, 0);
				}
				// reset internal level
				level = l;
			} else {
				// update the level - we've already set internal level
				setLevel(level);
			}
		}
	}
}
