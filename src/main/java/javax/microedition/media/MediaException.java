/*
 * Carries only an optional reason message; it adds no fields of its own.
 */
package javax.microedition.media;

/**
 * Thrown when a Player cannot be created or cannot do what is asked of it.
 */
public class MediaException extends Exception {
	public MediaException() {
		super();
	}

	public MediaException(String reason) {
		super(reason);
	}
}
