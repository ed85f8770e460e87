/*
 * Content connection whose data length can be asked for before reading.
 */
package javax.microedition.io;

/**
 * A stream connection whose content has a known length, or -1 when it is unknown.
 */
public interface ContentConnection extends StreamConnection {
	public long getLength();
}
