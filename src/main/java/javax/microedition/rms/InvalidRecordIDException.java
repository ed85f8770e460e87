/*
 * Carries only an optional message; it is one kind of RecordStoreException.
 */
package javax.microedition.rms;

/**
 * Thrown when a record ID is not that of a record in the store.
 */
public class InvalidRecordIDException extends RecordStoreException {

	public InvalidRecordIDException() {
	}

	public InvalidRecordIDException(String message) {
		super(message);
	}
}
