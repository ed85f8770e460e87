/*
 * Single method that a Player reads its clock from.
 */
package javax.microedition.media;

/**
 * A source of time in microseconds.
 */
public interface TimeBase {
	public long getTime();
}
