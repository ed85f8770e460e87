/*
 * Exposes the native graph's stop time as a standard stop-time control, translating between the
 * native value -1 and StopTimeControl.RESET.
 */
package com.ibm.media;

import javax.microedition.media.control.StopTimeControl;

class NativeStopTimeControl implements StopTimeControl {
	private final NativePlayer	player;

	public NativeStopTimeControl(NativePlayer aPlayer) {
		player = aPlayer;
	}

	public long getStopTime() {
		long time = player.nativeGetStopTime(player.filterGraph);

		// A stop time of -1, or one equal to the duration, is reported as RESET.
		if (
				-1 != time &&
				player.getDuration() != time) {
			return time;
		}
		return StopTimeControl.RESET;
	}
	
	public void setStopTime(long aTime) {
		// A stop time cannot be changed while the player is STARTED and a stop time is already
		// set.
		if (
				(PlayerImpl.STARTED ==
				 player.getState()) &&
				(StopTimeControl.RESET !=	getStopTime())){
			throw new IllegalStateException();
		}
		// RESET becomes the native -1; other values must be non-negative and, when the duration is
		// known, no later than the duration.
		if (StopTimeControl.RESET == aTime) {
			aTime = -1;
		} else if (
				aTime < 0 ||
				(player.getDuration() >= 0 &&
				 aTime > player.getDuration())) {
			throw new IllegalArgumentException();
		}
		player.nativeSetStopTime(player.filterGraph, aTime);
	}
}
