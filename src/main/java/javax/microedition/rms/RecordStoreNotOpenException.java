/*
 * Carries only an optional message; it is one kind of RecordStoreException.
 */
package javax.microedition.rms;

/**
 * Thrown when an operation is tried on a closed record store.
 */
public class RecordStoreNotOpenException extends RecordStoreException {

	public RecordStoreNotOpenException() {
	}

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}
