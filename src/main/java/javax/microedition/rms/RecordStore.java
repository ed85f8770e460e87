package javax.microedition.rms;

import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.util.Msg;
import com.ibm.oti.util.Util;
import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Defines a record store to manage persistent record store
 * The following implementation is an extention to the MIDP RMS
 * specification.  It allows for people to share RecordStores between
 * MIDlet suites.    In order to do so, the permissions on the RecordStore
 * must be concurrence.  If every one is allowed or no ones are allowed to
 * get at it and if writable is set to true.  Since RecordStore operations
 * can be agressive with the number of file operations, we put a
 * synchronized lock on static methods and the lowest method calls.
 */
public class RecordStore {
	/**
	 * This is an integer signifying a record store authorize everyone.
	 * This is used when setting the mode of access.
	 *
	 */
	public static final int AUTHMODE_ANY = 1;
	/**
	 * This is an integer signifying a record store to be private.
	 * This is used when setting the mode of access.
	 */
	public static final int AUTHMODE_PRIVATE = 0;

	/**
	 * Runs at VM shutdown. Each store gets only one closeRecordStore call, so a store that is open
	 * more than once only has its count lowered. A failure is ignored so that the remaining stores
	 * are still visited.
	 */
	private static Runnable shutdownClass() {
		return new Runnable() {
			public void run() {
				Enumeration records = openStores.elements();
				RecordStore temp;
				while (records.hasMoreElements()) {
					temp = (RecordStore) records.nextElement();
					try {
						if (temp.openCount > 0) {
							temp.closeRecordStore();
						}
					} catch (RecordStoreException ex) {
						// we are done anyway
					}
				}
			}
		};
	}
	/**
	 * Both flags start true and only the cross-suite open clears owner and reads writable from the
	 * store's flags. The authmode and writable passed to the four-argument openRecordStore go to
	 * the stored flags only, never to these fields, so a store opened by its own suite is always
	 * writable here.
	 */
	private boolean writable = true, owner = true;
	static Hashtable openStores;
	static Object lock;

	Vector listeners = new Vector();
	/**
	 * Counts opens not yet matched by a close. All opens with the same suite and name share this
	 * one instance, and a value of 0 means closed for every public method.
	 */
	short openCount = 0;
	String name;
	int nextRecordID = 1;
	//When opening another MidletSuite's RecordStore then this value is not
	//the same as the current MidletSuite
	private MidletSuiteId midletSuiteId;
	private Resource resourceWrapper;

	/**
	 * Native call fields
	 */
	int storeVersion, storeNumRecords;

	static {
		VM.addShutdownClass(shutdownClass());
		// The instance is created and discarded. The only visible effect is that the exception
		// class is loaded and initialised here rather than at its first throw.
		new RecordStoreFullException();
		openStores = new Hashtable();
		lock = new Object();
	}

	/**
	 * The resource wrapper lets the ResourceManager reclaim this store. It closes with force set,
	 * which skips the freeResource call.
	 */
	private RecordStore(MidletSuiteId suiteName) {
		midletSuiteId = suiteName;
		resourceWrapper = new Resource() {
			public void forceFree() {
				try {
					closeStore(true);
				} catch (RecordStoreException ex) {
					//Ignore at this poinr
				}
			}
		};
	}

	/**
	 * Adds a new record to the record store.
	 * A record cannot be added if the record's size would make the
	 * RecordStore exceed the maximum pool size, as determined by Runtime
	 * Class
	 *
	 * @param data data to add
	 * @param offset offset into the given data
	 * @param numBytes size of bytes that are to be used
	 * @throws RecordStoreNotOpenException Record Store is closed
	 * @throws RecordStoreFullException Record Store is full
	 * @throws RecordStoreException A record store has a severe error
	 */
	public int addRecord(byte[] data, int offset, int numBytes)
		throws RecordStoreException, RecordStoreNotOpenException,
		RecordStoreFullException {
		int addRecordID;
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			if (!writable)
				throw new SecurityException();
			// The quota is charged before the native write, so a write that would go over the
			// limit is refused before the store changes.
			ResourceManager.getDefault().checkWrite(
				resourceWrapper,
				1,
				numBytes);

			addRecordID = addRecordImplement(data, offset, numBytes);
			// nextRecordID starts at 1 and changes only here, to one past the ID just assigned.
			// For example, an add that returns ID 7 leaves it at 8.
			nextRecordID = addRecordID + 1;
			// Listeners run while lock is held. Callbacks from the same thread may re-enter the
			// store because the monitor is reentrant, while other threads block until every
			// listener returns.
			if (listeners.size() > 0) {
				Enumeration elemEnum = listeners.elements();
				while (elemEnum.hasMoreElements()) {
					((RecordListener) elemEnum.nextElement()).recordAdded(
						this,
						addRecordID);
				}
			}
		}
		return addRecordID;
	}

	/**
	 * Adds a RecordListener
	 * @param listener a new Record Listener to add
	 */
	public void addRecordListener(RecordListener listener) {
		// This synchronizes on the listener vector rather than on lock. A listener that is already
		// registered is not added a second time.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	/**
	 * Closes the record store
	 * @throws RecordStoreNotOpenException The RecordStore is closed
	 * @throws RecordStoreException A record store had a severe error
	 */
	public void closeRecordStore()
		throws RecordStoreNotOpenException, RecordStoreException {
		closeStore(false);
	}

	/**
	 * Closes the RecordStore
	 * @param force Whether to force the closing of the RecordStore
	 * @throws RecordStoreNotOpenException The RecordStore is closed
	 * @throws RecordStoreException A record store had a severe error
	 */
	private void closeStore(boolean force)
		throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			// The finally block decrements openCount even if the native close throws, so the store
			// still counts as closed. The key is removed from openStores before the native close,
			// so a failing close still lets a later open build a fresh instance.
			try {
				// Only the last close releases the native store and drops the listeners. For
				// example, three opens followed by one close only lower openCount from 3 to 2.
				if (openCount == 1) {
					// When the ResourceManager forces the close through forceFree, it already
					// knows the resource is going, so freeResource is not called back into it.
					if (!force) {
						//notify the ResourceManager unless it forced the close
						ResourceManager.getDefault().freeResource(
							resourceWrapper,
							1);
					}
					OpenStoresKey tempKey =
						new OpenStoresKey(midletSuiteId, name);
					openStores.remove(tempKey);
					closeRecordStoreImplement();

					listeners.removeAllElements();
				}
			} finally {
				openCount--;
			}
		}
	}

	/**
	 * Deletes a record from the record store
	 * @param recordId record to delete
	 * @throws RecordStoreNotOpenException Record store is closed
	 * @throws InvalidRecordIDException Invalid Record ID
	 * @throws RecordStoreException A record store had a severe error
	 */
	public void deleteRecord(int recordId)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			if (!writable)
				throw new SecurityException();

			// The size must be read before the record is deleted, because it cannot be read
			// afterwards. An invalid ID throws here, before anything is changed.
			int size = getRecordSizeImplement(recordId);
			deleteRecordImplement(recordId);
			// A negative amount credits the quota with the bytes the deleted record took.
			ResourceManager.getDefault().checkWrite(
				resourceWrapper,
				1,
				-size);

			if (listeners.size() > 0) {
				Enumeration elemEnum = listeners.elements();
				while (elemEnum.hasMoreElements()) {
					((RecordListener) elemEnum.nextElement()).recordDeleted(
						this,
						recordId);
				}
			}
		}
	}

	/**
	 * Deletes a record store
	 * @param recordStoreName record store to delete
	 * @throws RecordStoreException A record store had a severe error
	 * @throws RecordStoreNotFoundException Cannot find a Record Store
	 */
	public static void deleteRecordStore(String recordStoreName)
		throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (lock) {
			RecordStore tempStore;
			// Check to see if we have the store open
			MidletSuiteId midletSuiteId = MidletLoader.getMidletSuiteId();
			tempStore =
				(RecordStore) openStores.get(
					new OpenStoresKey(midletSuiteId, recordStoreName));
			// Only a store opened under the caller's own suite blocks the delete; an open store
			// must be closed first.
			if (tempStore != null)
				//You can't delete a store if it exists and is open
				throw new RecordStoreException();
			deleteRecordStoreImplement(midletSuiteId, recordStoreName);
		}
	}

	/**
	 * Returns an enumeration of the records
	 * @param filter what Record Filter to use
	 * @param comparator which Record Comparator to use
	 * @param keepUpdated Whether to keep the RecordEnumeration updated
	 * @return RecordEnumeration record enumeration
	 * @throws RecordStoreNotOpenException RecordStore is closed
	 */
	public RecordEnumeration enumerateRecords(
		RecordFilter filter,
		RecordComparator comparator,
		boolean keepUpdated)
		throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return new RecordEnumerationImpl(
				this,
				filter,
				comparator,
				keepUpdated);
		}
	}

	/**
	 * Returns the Record Store's last modified time
	 * This method should be used in conjunction with the version to determine
	 * if you need to set up your database again.
	 *
	 * @return long last modified time of the record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public long getLastModified() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getLastModifiedImplement();
		}
	}

	/**
	 * Returns a record store's name
	 * @return String name of record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public String getName() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return name;
		}
	}

	/**
	 * Returns the next recordID that will be assigned to the record store
	 * @return int next record ID in the record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public int getNextRecordID()
		throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return nextRecordID;
		}
	}

	/**
	 * returns the number of records currently in the record store
	 * @return int Number of records in the record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public int getNumRecords() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getNumRecordsImplement();
		}
	}

	/**
	 * Gets the Record store's nth record, where n is the given record
	 * @param recordId which record to get
	 * @return byte[] data for the requested record
	 * @throws RecordStoreNotOpenException Record Store is closed
	 * @throws RecordStoreException A record store has a severe error
	 * @throws InvalidRecordIDException Invalid record ID
	 */
	public byte[] getRecord(int recordId)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getRecordImplement(recordId);
		}
	}

	/**
	 * Sets the given byte buffer to the nth record, where n is the given record
	 * @param recordId which record to get
	 * @param buffer byte buffer to set the data to
	 * @param offset offset into the byte buffer where we should start filling
	 * @throws RecordStoreNotOpenException Record Store is closed
	 * @throws InvalidRecordIDException Invalid Record ID
	 * @throws RecordStoreException A record store had a severe error
	 * @throws ArrayIndexOutofBoundsException buffer cannot accomodate the data
	 * @return int length of the data copied
	 */
	public int getRecord(int recordId, byte[] buffer, int offset)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getRecordImplement(recordId, buffer, offset);
		}
	}

	/**
	 * Gets the size of the record in the database
	 * @param recordId integer record ID number
	 * @return int size of the record
	 * @throws RecordStoreNotOpenException
	 * @throws InvalidRecordIDException
	 * @throws RecordStoreException
	 */
	public int getRecordSize(int recordId)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException(name);
			return getRecordSizeImplement(recordId);
		}
	}

	/**
	 * Gets the current size of all the records in the database.  It will
	 * not return the size available.
	 *
	 * @return int number of bytes in the record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public int getSize() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getSizeImplement();
		}
	}

	/**
	 * Gets the total size available
	 * @return int number of bytes still available to the record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public int getSizeAvailable() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getSizeAvailableImplement();
		}
	}

	/**
	 * Gets the version of the Record Store.  This version is changed
	 * when there are changes in the record store.  It can be used as
	 * a way to determine if the data creation should be called at all
	 *
	 * @return int version of the record store
	 * @throws RecordStoreNotOpenException Record Store is closed
	 */
	public int getVersion() throws RecordStoreNotOpenException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			return getVersionImplement();
		}
	}

	/**
	 * Lists all record stores currently in the RMS.
	 * @return String[] returns an array of names of the record stores
	 */
	public static String[] listRecordStores() {
		synchronized (lock) {
			String[] recs = listRecordStoresImplement();
			return recs;
		}
	}

	/**
	 * Method which should be used to open a record store.
	 * @param recordStoreName  name of the record store
	 * @param createIfNecessary create record store if it doesn't exist
	 * @return RecordStore an instance of the record store
	 * @throws IllegalArgumentException Record Store name is too long
	 * @throws RecordStoreException A record store had a severe error
	 * @throws RecordStoreFullException Record Store is full
	 * @throws RecordStoreNotFoundException Record Store cannot be found
	 */
	public static RecordStore openRecordStore(
		String recordStoreName,
		boolean createIfNecessary)
		throws
			RecordStoreException,
			RecordStoreFullException,
			RecordStoreNotFoundException {
		synchronized (lock) {
			// Names longer than 32 characters are refused. A null name fails at length() with a
			// NullPointerException.
			if (recordStoreName.length() > 32)
				throw new IllegalArgumentException(
					Msg.getString("K01a7", recordStoreName));
			RecordStore tempStore = null;
			MidletSuiteId midletSuiteId = MidletLoader.getMidletSuiteId();
			OpenStoresKey tempKey =
				new OpenStoresKey(midletSuiteId, recordStoreName);
			tempStore = (RecordStore) openStores.get(tempKey);
			if (tempStore == null) {
				//Check to see if 1 RecordStore can be opened
				ResourceManager.getDefault().checkCreation(1);
				try {
					//Create an instance of this store and store it
					tempStore = new RecordStore(midletSuiteId);
					// openCount is set before the store is put in openStores, so the map never
					// holds an instance with a count of 0.
					tempStore.openCount = 1;
					tempStore.openRecordStoreImplement(
						recordStoreName,
						createIfNecessary,
						AUTHMODE_PRIVATE,
						false);
					// The store is put in the map before registerResource, so the resource is
					// registered only after the open has fully succeeded.
					openStores.put(tempKey, tempStore);
					//Now that everything worked register that we have
					//been able to create it
					ResourceManager.getDefault().registerResource(
						tempStore.resourceWrapper,
						1);
				} catch (RecordStoreException ex) {
					//Couldn't open the store
					ResourceManager.getDefault().failedCreation(1);
					throw ex;
				}
			} else {
				tempStore.openCount++;
			}
			return tempStore;
		}
	}

	/**
	 * Method which should be used to open a record store.
	 *
	 * @param recordStoreName  name of the record store
	 * @param createIfNecessary create record store if it doesn't exist
	 * @param authmode access mode
	 * @param writable whether to make this record store writable
	 * @return RecordStore an instance of the record store
	 * @throws IllegalArgumentException Record Store name is too long
	 * @throws RecordStoreException A record store had a severe error
	 * @throws RecordStoreFullException Record Store is full
	 * @throws RecordStoreNotFoundException Record Store cannot be found
	 */
	public static RecordStore openRecordStore(
		String recordStoreName,
		boolean createIfNecessary,
		int authmode,
		boolean writable)
		throws
			RecordStoreException,
			RecordStoreFullException,
			RecordStoreNotFoundException {
		synchronized (lock) {
			if (recordStoreName.length() > 32)
				throw new IllegalArgumentException(
					Msg.getString("K01a7", recordStoreName));
			// Only AUTHMODE_PRIVATE (0) and AUTHMODE_ANY (1) are accepted.
			if (authmode < 0 || authmode > 1)
				throw new IllegalArgumentException(Msg.getString("K01ca"));
			RecordStore tempStore = null;
			MidletSuiteId midletSuiteId = MidletLoader.getMidletSuiteId();
			OpenStoresKey tempKey =
				new OpenStoresKey(midletSuiteId, recordStoreName);
			tempStore = (RecordStore) openStores.get(tempKey);
			if (tempStore == null) {
				//Check to see if 1 RecordStore can be opened
				ResourceManager.getDefault().checkCreation(1);
				try {
					//Create an instance of this store and store it
					tempStore = new RecordStore(midletSuiteId);
					tempStore.openCount = 1;
					tempStore.openRecordStoreImplement(
						recordStoreName,
						createIfNecessary,
						authmode,
						writable);
					openStores.put(tempKey, tempStore);
					//Now that everything worked register that we have
					//been able to create it
					ResourceManager.getDefault().registerResource(
						tempStore.resourceWrapper,
						1);
				} catch (RecordStoreException ex) {
					//Couldn't open the store
					ResourceManager.getDefault().failedCreation(1);
					throw ex;
				}
			} else {
				tempStore.openCount++;
			}
			return tempStore;
		}
	}

	/**
	 * Method which should be used to open a record store from
	 * another MidletSuite
	 *
	 * @param recordStoreName name of the record store
	 * @param vendorName of the MIDlet's vendor
	 * @param suiteName of the MIDlet Suite
	 *
	 * @return RecordStore an instance of the record store
	 * @throws IllegalArgumentException Record Store name is too long
	 * @throws RecordStoreException A record store had a severe error
	 * @throws RecordStoreNotFoundException Record Store cannot be found
	 */
	public static RecordStore openRecordStore(
		String recordStoreName,
		String vendorName,
		String suiteName)
		throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (lock) {
			if (recordStoreName.length() > 32)
				throw new IllegalArgumentException(
					Msg.getString("K01a7", recordStoreName));
			RecordStore tempStore = null;
			MidletSuiteId midletSuiteId =
				new MidletSuiteId(suiteName, vendorName);
			tempStore =
				(RecordStore) openStores.get(
					new OpenStoresKey(midletSuiteId, recordStoreName));
			if (tempStore == null) {
				//Check to see if 1 RecordStore can be opened
				ResourceManager.getDefault().checkCreation(1);
				try {
					tempStore = new RecordStore(midletSuiteId);
					tempStore.openCount = 1;
					// When the requested suite is the caller's own, the store is opened like a
					// normal open, with no creation and no sharing checks. Any other suite goes
					// through the cross-suite access checks.
					if (midletSuiteId.equals(MidletLoader.getMidletSuiteId())) {
						//This is opened up within the same Midlet Suite
						tempStore.openRecordStoreImplement(
							recordStoreName,
							false,
							AUTHMODE_PRIVATE,
							false);
					} else {
						//This is opened up within another Midlet Suite
						tempStore.openRecordStoreImplement(recordStoreName);
					}
					openStores.put(
						new OpenStoresKey(midletSuiteId, recordStoreName),
						tempStore);
					//Now that everything worked register that we have
					//been able to create it
					ResourceManager.getDefault().registerResource(
						tempStore.resourceWrapper,
						1);
				} catch (RecordStoreException ex) {
					//Couldn't open the store
					ResourceManager.getDefault().failedCreation(1);
					throw ex;
				}
			} else {
				tempStore.openCount++;
			}
			return tempStore;
		}
	}

	/**
	 * Changes the mode of the RecordStore only if the RecordStore is the
	 * one's owner
	 * @param authmode integer flag with the new Access permissions
	 * @param w whether to allow writes
	 * @throws RecordStoreException record store is closed or not the owner
	 */
	public void setMode(int authmode, boolean w) throws RecordStoreException {
		// This method runs without lock. The check order means a non-owner gets a
		// SecurityException even for a store that is already closed.
		if (authmode < 0 || authmode > 1)
			throw new IllegalArgumentException(Msg.getString("K01ca"));
		if (!owner)
			throw new SecurityException();
		if (openCount == 0)
			throw new RecordStoreNotOpenException();
		setModeImplement(authmode, w);
	}

	/**
	 * Removes the RecordListener
	 * @param list the Record Listener to remove
	 */
	public void removeRecordListener(RecordListener list) {
		synchronized (listeners) {
			listeners.removeElement(list);
		}
	}

	/**
	 * Sets a record
	 * @param recordId integer record ID number
	 * @param newData  new data to be used
	 * @param offset offset into the newData buffer
	 * @param numBytes number of bytes to use from the buffer
	 * @throws RecordStoreNotOpenException Record Store is closed
	 * @throws InvalidRecordIDException Invalid Record ID
	 * @throws RecordStoreException A record store had a severe error
	 * @throws RecordStoreFullException Record Store is full
	 */
	public void setRecord(
		int recordId,
		byte[] newData,
		int offset,
		int numBytes)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException,
			RecordStoreFullException {
		synchronized (lock) {
			if (openCount == 0)
				throw new RecordStoreNotOpenException();
			if (!writable)
				throw new SecurityException();

			// The old size is credited before the new size is charged. For example, replacing a
			// 100-byte record with 40 bytes calls checkWrite with -100 and then +40, a net change
			// of -60.
			int size = getRecordSizeImplement(recordId);
			ResourceManager.getDefault().checkWrite(
				resourceWrapper,
				1,
				-size);

			ResourceManager.getDefault().checkWrite(
				resourceWrapper,
				1,
				numBytes);

			setRecordImplement(recordId, newData, offset, numBytes);

			Enumeration elemEnum = listeners.elements();
			while (elemEnum.hasMoreElements())
				((RecordListener) elemEnum.nextElement()).recordChanged(
					this,
					recordId);
		}
	}

	//Native call to add a record
	private native int addRecordImpl(
		byte[] data,
		int offset,
		int numBytes,
		long sourceFD,
		long dbHeaderPtr)
		throws
			RecordStoreException,
			RecordStoreNotOpenException,
			RecordStoreFullException;

	private long sourceFD = -1;
	private byte[] path;

	//Pointer to native memory structure
	private long dbHeaderPtr = -1;

	private int addRecordImplement(byte[] data, int offset, int numBytes)
		throws
			RecordStoreException,
			RecordStoreNotOpenException,
			RecordStoreFullException {
		int addRecordID = 0;
		try {
			addRecordID =
				addRecordImpl(data, offset, numBytes, sourceFD, dbHeaderPtr);
		} catch (RecordStoreException e) {
			// Every native failure other than a closed store is reported as
			// RecordStoreFullException. The version and record count change only after a
			// successful add.
			if (e instanceof RecordStoreNotOpenException)
				throw e;
			throw new RecordStoreFullException();
		}
		//Increment values
		storeVersion++;
		storeNumRecords++;

		return addRecordID;
	}

	private native void closeRecordStoreImpl(long sourceFD, long dbHeaderPtr)
		throws RecordStoreNotOpenException, RecordStoreException;

	private void closeRecordStoreImplement()
		throws RecordStoreNotOpenException, RecordStoreException {
		// The file descriptor is reset only after the native close returns, so a close that throws
		// leaves sourceFD unchanged.
		closeRecordStoreImpl(sourceFD, dbHeaderPtr);
		//Reset the file descriptor
		sourceFD = -1;
	}

	private native void deleteRecordImpl(
		int recordID,
		long sourceFD,
		long dbHeaderPtr)
		throws RecordStoreException;

	private void deleteRecordImplement(int recordID)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		deleteRecordImpl(recordID, sourceFD, dbHeaderPtr);
		//Increment versioning
		storeVersion++;
		storeNumRecords--;
	}

	private static void deleteRecordStoreImplement(
		MidletSuiteId midletSuiteId,
		String recordStoreName)
		throws RecordStoreException, RecordStoreNotFoundException {
		// Every MidletLoader store operation is bracketed by acquireStore and releaseStore,
		// including on the exception path.
		MidletLoader.acquireStore();
		try {
			if (MidletLoader.storeExists(midletSuiteId, recordStoreName)) {
				MidletLoader.removeStore(midletSuiteId, recordStoreName);
			} else {
				throw new RecordStoreNotFoundException();
			}
		} finally {
			MidletLoader.releaseStore();
		}
	}

	private native int[] getBaseRecordIndexImpl(long sourceFD, long dbHeaderPtr)
		throws RecordStoreException;

	/**
	 * Package-private so that other classes in this package can read the raw record index.
	 */
	int[] getBaseRecordIndexImplement() throws RecordStoreException {
		return getBaseRecordIndexImpl(sourceFD, dbHeaderPtr);
	}

	private native long getLastModifiedImpl(long sourceFD, long dbHeaderPtr)
		throws RecordStoreNotOpenException;

	private long getLastModifiedImplement() throws RecordStoreNotOpenException {
		return getLastModifiedImpl(sourceFD, dbHeaderPtr);
	}

	private int getNumRecordsImplement() throws RecordStoreNotOpenException {
		return storeNumRecords;
	}

	private native byte[] getRecordImpl(
		int recordID,
		long sourceFD,
		long dbHeaderPtr)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException;

	private byte[] getRecordImplement(int recordID)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		return getRecordImpl(recordID, sourceFD, dbHeaderPtr);
	}

	private native int getRecordImpl(
		int recordId,
		byte[] buffer,
		int offset,
		long sourceFD,
		long dbHeaderPtr)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException,
			ArrayIndexOutOfBoundsException;

	private int getRecordImplement(int recordId, byte[] buffer, int offset)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException,
			ArrayIndexOutOfBoundsException {
		return getRecordImpl(recordId, buffer, offset, sourceFD, dbHeaderPtr);
	}

	private native int getRecordSizeImpl(
		int recordID,
		long sourceFD,
		long dbHeaderPtr)
		throws InvalidRecordIDException, RecordStoreException;

	private int getRecordSizeImplement(int recordID)
		throws
			RecordStoreNotOpenException,
			InvalidRecordIDException,
			RecordStoreException {
		return getRecordSizeImpl(recordID, sourceFD, dbHeaderPtr);
	}

	private native int getSizeImpl(long sourceFD)
		throws RecordStoreNotOpenException;

	private int getSizeImplement() throws RecordStoreNotOpenException {
		return getSizeImpl(sourceFD);
	}

	private int getSizeAvailableImplement() throws RecordStoreNotOpenException {
		// The available space is Integer.MAX_VALUE minus the current size, not a device limit. For
		// example, a 1000-byte store reports 2147482647.
		return Integer.MAX_VALUE - getSizeImpl(sourceFD);
	}

	private int getVersionImplement() throws RecordStoreNotOpenException {
		return storeVersion;
	}

	private static synchronized native byte[][] listRecordStoresImpl(
		byte[] path);

	private static String[] listRecordStoresImplement() {
		// Only stores belonging to the calling suite are listed.
		return MidletLoader.listStores(MidletLoader.getMidletSuiteId());
	}

	private native void openRecordStoreImpl(byte[] path, boolean createIfNecess)
		throws RecordStoreException;

	private void openRecordStoreImplement(String recordStoreName)
		throws
			RecordStoreException,
			RecordStoreFullException,
			RecordStoreNotFoundException {
		// acquireStore is taken while the caller already holds lock, and the nested synchronized
		// is reentrant. Every path releases the store through the finally block.
		MidletLoader.acquireStore();
		synchronized (lock) {
			try {
				if (!MidletLoader.storeExists(midletSuiteId, recordStoreName)) {
					throw new RecordStoreNotFoundException();
				}
				if (!MidletLoader
					.storeAccessible(midletSuiteId, recordStoreName)) {
					throw new SecurityException();
				}
				// This is reached only after the existence and access checks pass. A store opened
				// from another suite can never change its mode, and whether it can be written
				// follows that store's own flags.
				owner = false;
				writable =
					MidletLoader.storeWritable(midletSuiteId, recordStoreName);
				name = recordStoreName;
				path =
					Util.getBytes(
						MidletLoader.getStorePath(midletSuiteId, name));
				try {
					// A failed native open removes the shared store from MidletLoader before the
					// exception is rethrown.
					openRecordStoreImpl(path, false);
				} catch (RecordStoreException rse) {
					//If something strange happened with the SharedRecordStore
					//then remove it.
					MidletLoader.removeStore(midletSuiteId, recordStoreName);
					throw rse;
				}
			} finally {
				MidletLoader.releaseStore();
			}
		}
	}

	/**
	 * The writable parameter shadows the field, so the field keeps its default. The authmode and
	 * writable values reach only the stored flags, and only when the store is new.
	 */
	private void openRecordStoreImplement(
		String recordStoreName,
		boolean createIfNecessary,
		int authmode,
		boolean writable)
		throws
			RecordStoreException,
			RecordStoreFullException,
			RecordStoreNotFoundException {
		MidletLoader.acquireStore();
		synchronized (lock) {
			try {
				// This has to be read before the native open, because an open with
				// createIfNecessary makes the store, and afterwards storeExists would report true
				// even for a new store.
				boolean ifExisted =
					MidletLoader.storeExists(midletSuiteId, recordStoreName); //Decides whether the flags are written later
				if (!createIfNecessary && !ifExisted) {
					throw new RecordStoreNotFoundException();
				}
				name = recordStoreName;
				path =
					Util.getBytes(
						MidletLoader.getStorePath(midletSuiteId, name));
				try {
					openRecordStoreImpl(path, createIfNecessary);
				} catch (RecordStoreException rse) {
					// When createIfNecessary is set, a failed native open removes the store
					// through MidletLoader before the exception is rethrown.
					if (createIfNecessary) {
						//If something strange happened with the RecordStore
						//then remove it.
						MidletLoader.removeStore(
							midletSuiteId,
							recordStoreName);
					}
					throw rse;
				}
				//If the RecordStore didn't exist then it was created,
				//if there was ever a problem creating it then an exception would
				//occur.  So then write down the flags into its header
				if (!ifExisted) {
					MidletLoader.setFlags(
						midletSuiteId,
						recordStoreName,
						authmode,
						writable);
				}
			} finally {
				MidletLoader.releaseStore();
			}
		}
	}

	private void setModeImplement(int authmode, boolean w)
		throws RecordStoreException {
		MidletLoader.acquireStore();
		try {
			if (MidletLoader.storeExists(midletSuiteId, name)) {
				MidletLoader.setFlags(midletSuiteId, name, authmode, w);
			} else {
				// If the store has gone from MidletLoader, the mode change is refused with a
				// SecurityException.
				throw new SecurityException();
			}
		} finally {
			MidletLoader.releaseStore();
		}
	}

	private native void setRecordImpl(
		int recordId,
		byte[] newData,
		int offset,
		int numBytes,
		long sourceFD,
		long dbHeaderPtr)
		throws InvalidRecordIDException, RecordStoreException,
		RecordStoreFullException;

	private void setRecordImplement(
		int recordId,
		byte[] newData,
		int offset,
		int numBytes)
		throws
			InvalidRecordIDException,
			RecordStoreException,
			RecordStoreFullException {
		try {
			setRecordImpl(
				recordId,
				newData,
				offset,
				numBytes,
				sourceFD,
				dbHeaderPtr);
		} catch (RecordStoreException e) {
			// Only an invalid ID keeps its own type; every other native failure is reported as
			// full. The record count is left unchanged because replacing a record does not add
			// one.
			if (e instanceof InvalidRecordIDException)
				throw e;
			else
				throw new RecordStoreFullException();
		}
		//Increment version
		storeVersion++;
	}

	/**
	 * Class to use as a key into the RecordStore's Hashtable
	 */
	private static final class OpenStoresKey {
		String suiteId;
		String recordStoreName;

		OpenStoresKey(MidletSuiteId midletSuiteId, String recordStoreName) {
			// Only the suite ID string is kept, so two MidletSuiteId objects with the same getId()
			// give equal keys.
			suiteId = "" + midletSuiteId.getId() + "KEN";
			this.recordStoreName = recordStoreName;
		}

		/**
		 * The hash is consistent with equals, and a null store name is allowed and contributes 0.
		 */
		public int hashCode() {
			return suiteId.hashCode()
				+ (recordStoreName != null ? recordStoreName.hashCode() : 0);
		}

		public boolean equals(Object key) {
			if (key == null)
				return false;
			if (this == key)
				return true;
			if (!(key instanceof OpenStoresKey))
				return false;
			OpenStoresKey openStoresKey = (OpenStoresKey) key;
			// A null name matches only another null name under the same suite ID.
			if (recordStoreName == null) {
				if (suiteId.equals(openStoresKey.suiteId)
					&& openStoresKey.recordStoreName == null)
					return true;
				return false;
			}
			if (suiteId.equals(openStoresKey.suiteId)
				&& recordStoreName.equals(openStoresKey.recordStoreName))
				return true;
			return false;
		}
	}
}
