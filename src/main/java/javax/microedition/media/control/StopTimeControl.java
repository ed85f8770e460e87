/*
 * Gets and sets one stop time for a Player, with RESET clearing it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * The media time at which a Player stops by itself; RESET means none.
 */
public interface StopTimeControl extends Control {
	public static final long RESET = Long.MAX_VALUE;

	public void setStopTime(long stopTime);

	public long getStopTime();
}
