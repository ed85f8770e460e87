/*
 * Moves over records in both directions, by data or by id, and can be reset, rebuilt, kept updated
 * or destroyed.
 */
package javax.microedition.rms;

/**
 * A two-way walk over the records of a store, as RecordStore.enumerateRecords made it.
 */
public interface RecordEnumeration {

	public int numRecords();

	public byte[] nextRecord()
		throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

	public int nextRecordId() throws InvalidRecordIDException;

	public byte[] previousRecord()
		throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

	public int previousRecordId() throws InvalidRecordIDException;

	public boolean hasNextElement();

	public boolean hasPreviousElement();

	public void reset();

	/**
	 * Reads the store again so the list reflects changes made since it was built.
	 */
	public void rebuild();

	public void keepUpdated(boolean keepUpdated);

	public boolean isKeptUpdated();

	public void destroy();
}
