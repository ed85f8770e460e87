/*
 * Sets and reads a level and a mute flag separately; setLevel returns an int level.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * The output volume of a Player, 0 to 100, and its mute state.
 */
public interface VolumeControl extends Control {
	public void setMute(boolean mute);

	public boolean isMuted();

	public int setLevel(int level);

	public int getLevel();
}
