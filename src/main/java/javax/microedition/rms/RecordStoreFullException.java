/*
 * Carries only an optional message; it is one kind of RecordStoreException.
 */
package javax.microedition.rms;

/**
 * Thrown when a record store has no room for the data written.
 */
public class RecordStoreFullException extends RecordStoreException {

	public RecordStoreFullException() {
	}

	public RecordStoreFullException(String message) {
		super(message);
	}
}
