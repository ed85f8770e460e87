/*
 * Single callback through which a Player reports each event, with the event name given as one of
 * these constants.
 */
package javax.microedition.media;

/**
 * Receives the events of a Player. The players compare event names by identity, so these
 * constants are the names they post.
 */
public interface PlayerListener {
	/**
	 * Pass these constants themselves: an equal string built elsewhere is a different object and
	 * would not match.
	 */
	public static final String STARTED = "started"; //$NON-NLS-1$
	public static final String STOPPED = "stopped"; //$NON-NLS-1$
	public static final String STOPPED_AT_TIME = "stoppedAtTime"; //$NON-NLS-1$
	public static final String END_OF_MEDIA = "endOfMedia"; //$NON-NLS-1$
	public static final String VOLUME_CHANGED = "volumeChanged"; //$NON-NLS-1$
	public static final String CLOSED = "closed"; //$NON-NLS-1$

	public void playerUpdate(Player player, String event, Object eventData);
}
