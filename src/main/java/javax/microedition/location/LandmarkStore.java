/*
 * Manages named stores of landmarks and categories, each instance forwarding its reads and writes
 * to a StorageAdapter built from the store's ID and name. Static methods create, delete and list
 * stores through native calls, while gStoreTable caches one instance per name so getInstance hands
 * back the same object on repeat calls. Every public operation that names a permission checks it
 * first, then feature support, then its arguments, and only then touches storage. Instance storage
 * calls are serialized on that store's fLock, and store-level create, delete, list and lookup are
 * serialized on gStoreTable.
 */
package javax.microedition.location;

import com.ibm.weme.location.LAPIConfig;
import com.ibm.weme.location.LAPIMessage;
import com.ibm.weme.location.LAPISecurity;
import com.ibm.weme.location.StorageAdapter;
import com.ibm.weme.location.StorageEnumeration;

import java.util.Hashtable;

public class LandmarkStore {
	String fID;
	String fName;
	/**
	 * Per-store lock that makes each check-then-act sequence on fStorageAdapter atomic, such as
	 * testing a category exists before adding it.
	 */
	Object fLock = new Object();

	StorageAdapter fStorageAdapter;

	/**
	 * Maps a store name, exactly as passed to getInstance, to its cached instance; the table also
	 * serves as the lock for store-level operations.
	 */
	static Hashtable gStoreTable;

	static {
		LocationProvider.loadNativeLibrary();
		gStoreTable = new Hashtable(5);
	}
	
	LandmarkStore(String pID, String pName) {
		fID = pID;
		fName = pName;
		fStorageAdapter = new StorageAdapter(fID,fName);
	}
	

	public void addCategory(String pCategory) throws LandmarkException,
			java.io.IOException {

		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.category");

		if (!LAPIConfig.isSupported("LandmarkStore.addCategory")) {
			throw new LandmarkException(LAPIMessage
					.getString("LandmarkStore.NotSupportAddCategory"));
		}

		if (pCategory == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}

		// Category names are cut to 32 characters rather than rejected, so two long names sharing
		// their first 32 characters count as duplicates.
		if (pCategory.length() > 32) {
			pCategory = pCategory.substring(0, 32);
		}
		// The duplicate check and the add run under one lock so two threads cannot both pass the
		// check and add the same category.
		synchronized (fLock) {
			String category = fStorageAdapter.getCategory(pCategory);
			if (category != null) {
				throw new IllegalArgumentException(LAPIMessage
						.getString("LandmarkStore.CategoryAlreadyExist")); 
			}
			
			fStorageAdapter.addCategory(pCategory);
		}
	}

	/**
	 * Each field is passed through LAPIConfig.truncateField; a null result leaves that field
	 * unchanged, and address fields 1 through 0x11 are visited in turn.
	 */
	void truncateLandmarkInfo(Landmark pLandmark) {
		String lmStr = LAPIConfig.truncateField(pLandmark.getDescription());
		if (lmStr != null) {
			pLandmark.setDescription(lmStr);
		}
		AddressInfo addrInfo = pLandmark.getAddressInfo();
		if (addrInfo == null) {
			return;
		}
		
		for (int i = 1; i <= 0x11; ++i) {
			lmStr =  LAPIConfig.truncateField(addrInfo.getField(i));
			if (lmStr != null) {
				addrInfo.setField(i, lmStr);
			}
		}
	}

	public void addLandmark(Landmark pLandmark, String pCategory)
			throws java.io.IOException {

		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.write");

		// Check the parameter
		if (pLandmark == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}
		
		// Landmark names longer than 32 characters are refused here, unlike category names, which
		// addCategory truncates.
		if (pLandmark.getName().length() > 32) {	
			throw new IllegalArgumentException(LAPIMessage.getString(
					"LandmarkStore.TooLongName", 32));
		}

		synchronized (fLock) {

			// if category is set, it must be valid.
			String category = null;
			// An unknown category is an error when adding, whereas the query methods return null
			// for one.
			if (pCategory != null) {
				category = fStorageAdapter.getCategory(pCategory);
				if (category == null) {
					throw new IllegalArgumentException(LAPIMessage
							.getString("LandmarkStore.CategoryNotExist"));
				}

			}
			// Add landmark to storage.
			if (pLandmark.belongsTo(this) && pLandmark.getID() != null) {
				// Already added to Store, just a reference for it. Don't change
				// the data
				if (fStorageAdapter.existLandmark(pLandmark.getID())) {
					if (category == null) {
						return;
					} else {
						fStorageAdapter.addLandmarkToCategory(
								pLandmark.getID(), category);
						return;
					}

				}

			}

			// Any other landmark, including one associated with a different store or whose record
			// was deleted, is written as a new record and then associated with this store's ID and
			// the new landmark ID.
			String landmarkID = fStorageAdapter.addLandmark(pLandmark, category);

			if (landmarkID != null) {
				pLandmark.makeAssociation(fID, landmarkID);
			}
			
		}
	}

	public static void createLandmarkStore(String pName) throws java.io.IOException,
			LandmarkException {
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.management");

		if (!LAPIConfig.isSupported("LandmarkStore.createLandmarkStore")) {
			throw new LandmarkException(LAPIMessage
					.getString("LandmarkStore.NotSupportCreateLandmarkStore"));
		}

		// check parameter whether it is valid
		if (pName == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}
		// The reserved default name is matched ignoring case, so no user store can shadow it under
		// a different capitalization.
		if (pName.equalsIgnoreCase("defaultLandmarkStore")) {
		     throw new IllegalArgumentException(LAPIMessage 
			            .getString("LandmarkStore.IllegalStoreName"));
		}

		if (pName.length() > 32) {
			throw new IllegalArgumentException(LAPIMessage.getString(
					"LandmarkStore.TooLongName", 32));
		}

		// The new store is not placed in gStoreTable here; getInstance caches it the first time it
		// is looked up.
		synchronized (gStoreTable) {
			// indicate the parameters are valid, so create LandmarkStore
			createLandmarkStoreImpl(pName);
		}
	}


	/**
	 * Deletes a category from the Landmark Store.
	 * 
	 * @param pCategory
	 *            the category to be deleted from the Landmark Store
	 * @throws LandmarkException
	 *             if deleting categories is not supported
	 * @throws NullPointerException
	 *             if category is null
	 */
	public void deleteCategory(String pCategory) throws LandmarkException,
			java.io.IOException {
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.category");

		if (!LAPIConfig.isSupported("LandmarkStore.deleteCategory")) {
			throw new LandmarkException(LAPIMessage
					.getString("LandmarkStore.NotSupportDeleteCategory"));
		}
		if (pCategory == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}
		
		synchronized (fLock) {
			
			fStorageAdapter.deleteCategory(pCategory);
			
		}
	}

	public void deleteLandmark(Landmark pLandmark) throws java.io.IOException,
			LandmarkException {
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.write");

		if (pLandmark == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}

		// Landmarks from another store are refused with an exception, while one whose record is
		// already gone is skipped silently below.
		if (!pLandmark.belongsTo(this)) {
			throw new LandmarkException(LAPIMessage
					.getString("LandmarkStore.NotBelongToLandmarkStore"));
		}
		
		synchronized (fLock) {
			if (fStorageAdapter.existLandmark(pLandmark.getID())) {
				fStorageAdapter.deleteLandmark(pLandmark.getID());
			}
		}
	}

	public static void deleteLandmarkStore(String pName)
			throws java.io.IOException, LandmarkException {
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.management");

		if (!LAPIConfig.isSupported("LandmarkStore.deleteLandmarkStore")) {
			throw new LandmarkException(LAPIMessage
					.getString("LandmarkStore.NotSupportDeleteLandmarkStore"));
		}
		if (pName == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}

		// Requests to delete the default store are ignored without error.
		if (pName.equalsIgnoreCase("defaultLandmarkStore")) {
			return;
		}
		
		synchronized(gStoreTable) {								
		    deleteLandmarkStoreImpl(pName);
			// The cache entry is removed under the same lock as the native delete, so a concurrent
			// getInstance cannot re-cache a store that is being deleted.
			gStoreTable.remove(pName);
		}
	}

	/**
	 * Gets the Landmark Store categories as an Enumeration.
	 * 
	 * @return the categories defined in the Landmark Store.
	 */
	public java.util.Enumeration getCategories() {
		synchronized (fLock) {
			return new StorageEnumeration(fStorageAdapter.getCategories());
		} 
	}

	/**
	 * Callers must hold the gStoreTable lock, as getInstance does, so the put does not race with
	 * lookups or removals.
	 */
	static LandmarkStore newInstance(String pID, String pStoreName) {
		LandmarkStore store = new LandmarkStore(pID,pStoreName);
		gStoreTable.put(pStoreName, store);
		return store;
	}

	/**
	 * Obtains an instance of the named LandmarkStore.
	 * 
	 * @param pName
	 *            the name that identifies the Landmark Store. A null value
	 *            means the default Landmark Store shall be obtained.
	 * @return the Landmark Store, or null if it does not exist or the default
	 *         store name is given explicitly
	 */
	public static LandmarkStore getInstance(String pName) {
		// Performs a security check on the caller's Permissions to access this
		// LandmarkStore
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.read");

		// if null, means use default landmarkstore
		if (pName == null) {
		   pName = "defaultLandmarkStore";
		} else if (pName.equalsIgnoreCase("defaultLandmarkStore")) {
		   return null;
		}

		
		LandmarkStore lmStore = null;
		synchronized(gStoreTable) {
			if (gStoreTable.containsKey(pName)) {
				 lmStore = (LandmarkStore)gStoreTable.get(pName);
			
			} 
			 else
			{
				String id = existLandmarkStoreImpl(pName);
				// This branch is reached for the default name only when the caller passed null; if
				// the default store does not exist yet it is created, and a failure leaves id null
				// so null is returned.
				if (id == null && pName.equalsIgnoreCase("defaultLandmarkStore")) {
					// create default landmark store
					try {
						id = createLandmarkStoreImpl(pName);
					} catch (Exception exp){
						
					}
				}
				if (id != null) {
				   lmStore = newInstance(id,pName);
				}						 
				
			} 
		}
		return lmStore;
	}

	/**
	 * Returns null rather than an empty enumeration when the store has no landmarks.
	 */
	public java.util.Enumeration getLandmarks() throws java.io.IOException {
		synchronized (fLock) {
			String[] landmarks = fStorageAdapter.getLandmarks();
			if (landmarks != null)  {
				if (landmarks.length == 0) {
					return null;
				} else  {
					return new StorageEnumeration(landmarks, fStorageAdapter);
				}
			} else {
				return null;
			}	
		}
	}

	public java.util.Enumeration getLandmarks(String pCategory, double pMinLatitude, double pMaxLatitude, double pMinLongitude, double pMaxLongitude) throws java.io.IOException {
		// Latitudes must lie in [-90, 90] with max not below min; each longitude must lie in
		// [-180, 180), but no order between the two longitudes is enforced.
		if (!(pMinLatitude >= -90.0 && pMinLatitude <= 90.0 && 
		   pMaxLatitude >= pMinLatitude && pMaxLatitude <= 90.0 && pMinLongitude >= -180.0 && pMinLongitude < 180.0 && pMaxLongitude >= -180.0 && pMaxLongitude < 180.0)) {
			throw new IllegalArgumentException(LAPIMessage
					.getString("LandmarkStore.OutOfRangeParameter"));
		}

		synchronized(fLock) {
			// category must be valid
			String category = null;
			if (pCategory != null) {
				category = fStorageAdapter.getCategory(pCategory);
				// An unknown category yields null here, not an exception as in addLandmark.
				if (category == null) {
					return null;
				}
			}
			String[] landmarks = fStorageAdapter.getLandmarks(category, pMinLatitude, pMaxLatitude, pMinLongitude, pMaxLongitude);

			if (landmarks != null) {
				if (landmarks.length == 0) {
					return null;
				} else {
					return new StorageEnumeration(landmarks, fStorageAdapter);
				}
			} else {
				return null;
			}
		}
	}

	public java.util.Enumeration getLandmarks(String pCategory, String pName) throws java.io.IOException{
		// With no filters this delegates to the unfiltered query, which takes fLock itself, before
		// this method acquires it.
		if (pCategory == null && pName == null) {
			return getLandmarks();
		}
		synchronized(fLock) {
			// category must be valid
			String category = null;
			if (pCategory != null) {
				category = fStorageAdapter.getCategory(pCategory);
				if (category == null) {
					return null;
				}
			}

			String[] landmarks = fStorageAdapter.getLandmarks(category, pName);
			
			if (landmarks != null) {
				if (landmarks.length == 0) {
					return null;
				} else {
					return new StorageEnumeration(landmarks, fStorageAdapter);
				}
			} else {
				return null;
			}
		}
	}


	/**
	 * Strips the first entry that equals the default store name ignoring case:
	 * ["defaultLandmarkStore","A","B"] has i = 0, copies nothing from before and two entries
	 * after, giving ["A","B"]; a list holding only the default name, or an empty one, gives null.
	 */
	static String[] buildStoreList(String[] pResultList) {
	    if (pResultList == null || pResultList.length == 0) {         
	    	 return null;
	    }
		// remove the default landmarkstore name;
		// if there is no other landmarkstore, then return null.

		for (int i = 0; i < pResultList.length; i++) {
			if (pResultList[i].equalsIgnoreCase("defaultLandmarkStore")) {
				if (pResultList.length > 1) {
					String[] tmp = new String[pResultList.length - 1];
					System.arraycopy(pResultList,0,tmp,0,i);
					System.arraycopy(pResultList,i+1,tmp,i,pResultList.length -i -1);
					return tmp;
				}
				return null;
			}
		}
		return pResultList;
	}


	public static String[] listLandmarkStores() throws java.io.IOException {
		// Performs a security check on the caller's Permissions to access this
		// LandmarkStore
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.read");
		synchronized(gStoreTable) {
			return buildStoreList(listLandmarkStoresImpl());
		}
		
	}
	public void removeLandmarkFromCategory(Landmark pLandmark, String pCategory) throws java.io.IOException{
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.write");
			
		if (pLandmark == null || pCategory == null) {
			throw new NullPointerException(LAPIMessage.getString("LandmarkStore.NullParameter"));
		}

		// A landmark from another store, an unknown category or a missing record makes this return
		// silently without change.
		if (!pLandmark.belongsTo(this)) {
			return;
		}

		synchronized(fLock) {
			// category must be valid
			String category = fStorageAdapter.getCategory(pCategory);
			if (category == null) {
				return;
			}
			//landmark actually exist?
			if (fStorageAdapter.existLandmark(pLandmark.getID())) {
				fStorageAdapter.removeLandmarkFromCategory(pLandmark.getID(), category);
			}
			
		}
	}

	public void updateLandmark(Landmark pLandmark) throws java.io.IOException,
			LandmarkException {
		LAPISecurity.checkPermission("javax.microedition.location.LandmarkStore.write");

		// Check the parameter
		if (pLandmark == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LandmarkStore.NullParameter"));
		}

		// Check the parameter
		if (!pLandmark.belongsTo(this)) {
			throw new LandmarkException(LAPIMessage
					.getString("LandmarkStore.NotBelongToLandmarkStore"));
		}

		if (pLandmark.getName().length() > 32) {
			throw new IllegalArgumentException(LAPIMessage.getString(
					"LandmarkStore.TooLongName", 32));
		}

		synchronized (fLock) {
			// The landmark must exist in the store.
			if (!fStorageAdapter.existLandmark(pLandmark.getID())) {
				throw new LandmarkException(LAPIMessage
						.getString("LandmarkStore.LandmarkNotExist"));
			}			
			fStorageAdapter.updateLandmark(pLandmark.getID(), pLandmark);
		}
	}
	
	/**
	 * The native store operations; createLandmarkStoreImpl and existLandmarkStoreImpl return the
	 * store ID that getInstance passes to newInstance, and a null from existLandmarkStoreImpl is
	 * treated as a store that does not exist.
	 */
	static native void deleteLandmarkStoreImpl(String pStoreName) throws java.io.IOException;
    static native String createLandmarkStoreImpl(String pStoreName) throws java.io.IOException,IllegalArgumentException;
	static native String[] listLandmarkStoresImpl() throws java.io.IOException;
	static native String existLandmarkStoreImpl(String pStoreName);
}
