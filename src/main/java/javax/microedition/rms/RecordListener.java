/*
 * Three callbacks, each given the store and the id of the record concerned.
 */
package javax.microedition.rms;

/**
 * Told of each change to a record store it was added to.
 */
public interface RecordListener {

	public void recordAdded(RecordStore recordStore, int recordId);

	public void recordChanged(RecordStore recordStore, int recordId);

	public void recordDeleted(RecordStore recordStore, int recordId);
}
