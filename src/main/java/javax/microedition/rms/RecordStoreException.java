/*
 * Base of the record store exceptions; carries only an optional message.
 */
package javax.microedition.rms;

/**
 * Thrown when a record store operation fails.
 */
public class RecordStoreException extends Exception {

	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
