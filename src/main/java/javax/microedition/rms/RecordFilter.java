/*
 * Accepts or rejects one record by its raw data.
 */
package javax.microedition.rms;

/**
 * Chooses the records that a RecordEnumeration returns.
 */
public interface RecordFilter {

	public boolean matches(byte[] candidate);
}
