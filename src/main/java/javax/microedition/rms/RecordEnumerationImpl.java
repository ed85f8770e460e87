/*
 * Listens to its own store: when kept updated, each added, changed or deleted record triggers a
 * full rebuild. Navigation only moves fIndex over the id array, and record data is fetched from
 * the store only when asked for. destroy cuts the link to the store, so every later call throws.
 */
package javax.microedition.rms;

import java.util.Vector;

/**
 * The enumeration that RecordStore.enumerateRecords returns. It holds the IDs of the records that
 * the filter accepts, in the comparator's order (else in the store's own order), taken from the
 * store's record index. fIndex is the position of the record last returned; -1 means none yet, so
 * the first next gives the first record and the first previous gives the last. Kept updated, it
 * rebuilds on every change to the store.
 */
class RecordEnumerationImpl implements RecordEnumeration, RecordListener {
	private RecordStore fStore;
	private RecordFilter fFilter;
	private RecordComparator fComparator;
	private boolean fKeepUpdated;
	private int[] fIds;
	private int fIndex = -1;

	RecordEnumerationImpl(RecordStore store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
		fStore = store;
		fFilter = filter;
		fComparator = comparator;
		// keepUpdated(true) already rebuilds, so the constructor rebuilds itself only in the other
		// case; either way fIds is set before any use.
		keepUpdated(keepUpdated);
		if (!keepUpdated)
			rebuild();
	}

	public int numRecords() {
		checkDestroyed();
		return fIds.length;
	}

	public byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		// The id is taken and the position moved before getRecord, so a failing read still leaves
		// the position advanced.
		return fStore.getRecord(nextRecordId());
	}

	public int nextRecordId() throws InvalidRecordIDException {
		if (!hasNextElement())
			throw new InvalidRecordIDException();
		return fIds[++fIndex];
	}

	public byte[] previousRecord() throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		return fStore.getRecord(previousRecordId());
	}

	public int previousRecordId() throws InvalidRecordIDException {
		if (!hasPreviousElement())
			throw new InvalidRecordIDException();
		// From the start, previous wraps to the last id: with three ids, -1 becomes 2.
		fIndex = (fIndex == -1 ? fIds.length : fIndex) - 1;
		return fIds[fIndex];
	}

	public boolean hasNextElement() {
		checkDestroyed();
		return fIndex + 1 < fIds.length;
	}

	public boolean hasPreviousElement() {
		checkDestroyed();
		return fIndex == -1 ? fIds.length > 0 : fIndex > 0;
	}

	public void reset() {
		checkDestroyed();
		fIndex = -1;
	}

	/**
	 * Reads the index again. The position stays on the record last returned; if that record has
	 * gone, on the one before it, so that next gives the one that followed.
	 */
	public void rebuild() {
		checkDestroyed();
		int current = fIndex >= 0 ? fIds[fIndex] : 0;
		Vector ids = new Vector();
		Vector records = new Vector();
		synchronized (RecordStore.lock) {
			try {
				int[] all = fStore.getBaseRecordIndexImplement();
				for (int i = 0; i < all.length; i++) {
					// Record data is read only when a filter or comparator needs it; with neither,
					// each record stays null.
					byte[] record = fFilter == null && fComparator == null ? null : fStore.getRecord(all[i]);
					if (fFilter != null && !fFilter.matches(record))
						continue;
					int at = ids.size();
					// insertion sort: a record moves before each one that FOLLOWS it, so equivalent
					// records keep the store's order
					while (fComparator != null && at > 0
						&& fComparator.compare((byte[]) records.elementAt(at - 1), record) > 0)
						at--;
					ids.insertElementAt(new Integer(all[i]), at);
					records.insertElementAt(record, at);
				}
			} catch (RecordStoreException e) {
				// a closed store enumerates nothing
			}
		}
		// Looks for the remembered id in the new list. For example, ids 4, 7, 9 at position 1 (id
		// 7) become 4, 9 after 7 is deleted; no match is found, so the fallback sets the position
		// to min(1, 2) - 1 = 0, and next gives 9.
		int oldIndex = fIndex;
		fIds = new int[ids.size()];
		fIndex = -1;
		for (int i = 0; i < fIds.length; i++) {
			fIds[i] = ((Integer) ids.elementAt(i)).intValue();
			if (fIds[i] == current)
				fIndex = i;
		}
		if (oldIndex >= 0 && fIndex == -1)
			fIndex = Math.min(oldIndex, fIds.length) - 1;
	}

	public void keepUpdated(boolean keepUpdated) {
		checkDestroyed();
		fKeepUpdated = keepUpdated;
		if (keepUpdated) {
			// The listener is added first, then the list is rebuilt so that it starts out current.
			fStore.addRecordListener(this);
			rebuild();
		} else {
			fStore.removeRecordListener(this);
		}
	}

	public boolean isKeptUpdated() {
		checkDestroyed();
		return fKeepUpdated;
	}

	public void destroy() {
		checkDestroyed();
		fStore.removeRecordListener(this);
		// A null store marks the enumeration destroyed; checkDestroyed then throws
		// IllegalStateException from every method, including a second destroy.
		fStore = null;
	}

	public void recordAdded(RecordStore recordStore, int recordId) {
		rebuild();
	}

	public void recordChanged(RecordStore recordStore, int recordId) {
		rebuild();
	}

	public void recordDeleted(RecordStore recordStore, int recordId) {
		rebuild();
	}

	private void checkDestroyed() {
		if (fStore == null)
			throw new IllegalStateException();
	}
}
