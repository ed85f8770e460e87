/*
 * Carries only an optional message; it is one kind of RecordStoreException.
 */
package javax.microedition.rms;

/**
 * Thrown when the named record store does not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException {

	public RecordStoreNotFoundException() {
	}

	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
