/*
 * Contract every media player keeps: state changes, timing, looping and listeners, with controls
 * inherited from Controllable.
 */
package javax.microedition.media;

/**
 * Plays one piece of media. It goes UNREALIZED, REALIZED, PREFETCHED, STARTED, and CLOSED at the
 * end; times are in microseconds.
 */
public interface Player extends Controllable {
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;
	/**
	 * CLOSED is 0, below every other state, while the live states rise in steps of 100 in the
	 * order a player passes through them.
	 */
	public static final int CLOSED = 0;
	/**
	 * Returned for a duration or media time the player cannot tell.
	 */
	public static final long TIME_UNKNOWN = -1;

	public void realize() throws MediaException;

	public void prefetch() throws MediaException;

	public void start() throws MediaException;

	public void stop() throws MediaException;

	public void deallocate();

	public void close();

	public void setTimeBase(TimeBase master) throws MediaException;

	public TimeBase getTimeBase();

	public long setMediaTime(long now) throws MediaException;

	public long getMediaTime();

	public int getState();

	public long getDuration();

	public String getContentType();

	public void setLoopCount(int count);

	public void addPlayerListener(PlayerListener playerListener);

	public void removePlayerListener(PlayerListener playerListener);
}
