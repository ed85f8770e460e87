package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * Handles updating the available categories.   New categories
 * can be added or removed.  The list is stored in non-volatile
 * storage.
 */
public class MidletCategories {
	/**
	 * These are the values for the 'which' argument of contains. Any other value is treated like
	 * ALL.
	 */
	public static final int USER_GROUP = 0;
	public static final int SYSTEM_GROUP = 1;
	public static final int ALL = 2;

    static final String USER_GROUP_RMS_NAME = "ams.user.groups";
    static final String SYSTEM_GROUP_RMS_NAME = "ams.system.groups";

    

	public static final String GROUP_KEY_PREFIX = "Group-";

    static Vector gUserGroups;
    static Vector gSystemGroups;
	public static final String DEFAULT_CATEGORY = MidpMsg.getString("default.system.group");


	/**
	 * Returns the current list of user groups.
	 * @return the list of user groups
	 */
	public static String[] getUserGroups() {
		return getCategoryNames(gUserGroups);
	}

	/**
	 * Returns the current list of system groups.
	 * @return the list of system groups
	 */
	public static String[] getSystemGroups() {
		return getCategoryNames(gSystemGroups);
	}

	static String[] getCategoryNames(Vector v) {
		int size = v.size();
		String[] result = new String[size];
		for (int i=0; i<size; i++)
			result[i] = (String)v.elementAt(i);
		return result;
	}

	/**
	 * Fills the 'gUserGroups' and 'gSystemGroups' vectors with the contents of the RmS
	 */
	public static void init() {
		gSystemGroups = new Vector();
		gUserGroups = new Vector();
		
		// First get system groups, make sure to write them if they are not there
		int numSystemGroups = loadFromStore( SYSTEM_GROUP_RMS_NAME, gSystemGroups );
		// System groups are written only when the store is empty. The descriptor is tried first,
		// then the three default names.
		if ( numSystemGroups == 0 ) {
			if ( !loadCategoriesFromDescriptor() ) {
				// The keys follow the Group-N numbering that writeToStore scans for.
				Hashtable defaults = new Hashtable(3);
				defaults.put(GROUP_KEY_PREFIX+"1", MidpMsg.getString( "system.groups.applications" ));
				defaults.put(GROUP_KEY_PREFIX+"2", MidpMsg.getString( "system.groups.games" ));
				defaults.put(GROUP_KEY_PREFIX+"3", MidpMsg.getString( "system.groups.utilities" ));
				writeToStore( defaults );
			}
		}

		// Next, get user groups
		loadFromStore( USER_GROUP_RMS_NAME, gUserGroups );

	}

	/**
	 * Initialize the categories from the list of categories in the
	 * pre-install descriptor.
	 * @return false if no numbered group from the descriptor was stored, else true
	 */
	static boolean loadCategoriesFromDescriptor() {
		Hashtable preinstall = PreInstallHandler.getPreInstallDescriptor();
		return writeToStore( preinstall );
	}
	
	/**
	 * Writes the numbered group values of the Hashtable to the system
	 * group record store and adds them to 'gSystemGroups'
	 * @return false if the Hashtable is null or empty or no group was stored, else true
	 */
	static boolean writeToStore( Hashtable preinstall ) {
		if ( preinstall == null )
			return false;

		int numGroups = preinstall.size();
		if ( numGroups == 0 )
			return false;

		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore( SYSTEM_GROUP_RMS_NAME, true );
			
			// Keys are read in order starting at Group-1, and the scan stops at the first missing
			// number. For example, with Group-1, Group-2 and Group-4, only the first two are
			// stored. The table size is only an upper bound, so other properties in the table are
			// ignored. The method returns false if no group was stored.
			int x=1;
			while ( x<=numGroups ) {
				String key = new StringBuffer(GROUP_KEY_PREFIX).append(x).toString();
				if ( preinstall.containsKey( key ) ) {
					String val = (String)preinstall.get( key );
					byte[] rec = val.getBytes();
					rs.addRecord( rec, 0, rec.length );
					gSystemGroups.addElement( val );
					x++;
				} else {
					break;
				}
			} 
		} catch (Exception ex) {
		} finally {
			closeRecordStore( rs );
		}
		return !gSystemGroups.isEmpty();
	}

	/**
	 * Reads a single record store and populates the vector
	 * @param rmsName the name of the record store to load from
	 * @param vec the vector to populate with values
	 * @return the number of records in the store
	 */
	static int loadFromStore( String rmsName, Vector vec ) {
		RecordStore rs = null;
		int numRecs = 0;
		try {
			// Opening with create set to true makes a missing store come back empty, giving 0.
			rs = RecordStore.openRecordStore( rmsName, true );
			numRecs = rs.getNumRecords();
			if (numRecs > 0) {
				// With no comparator, the order is whatever the record store gives, so the groups
				// may not come back in the order they were written.
				RecordEnumeration re = rs.enumerateRecords( null, null, false );
				while (re.hasNextElement()) {
					int recId = re.nextRecordId();					
					// Decoded with the platform default encoding, matching the getBytes calls in
					// the writers.
					String record = new String( rs.getRecord( recId ));
					vec.addElement( record );
				}			
			}
		} catch (Exception ex) {
			// okay for this to happen.
		} finally {
			closeRecordStore( rs );
		}

		return numRecs;				
	}


	public static synchronized boolean addUserCategory(String category) {
		if (category == null) {
			return false;
		}
		// Names are trimmed before checking and storing, so " Work " and "Work" are the same
		// category.
		category = category.trim();
		if (category.length() == 0) {
			return false;
		}
		if (gUserGroups.contains(category)) {
			return false;
		}

		RecordStore rs = null;

		try {
			// The vector is updated before the store. If the store write fails, the error is
			// swallowed, the vector keeps the name, and the method still returns true.
			gUserGroups.addElement(category);
			rs = RecordStore.openRecordStore(USER_GROUP_RMS_NAME, true);
			byte[] rec = category.getBytes();
			rs.addRecord( rec, 0, rec.length );
		} catch (Exception ex) {
		} finally {
			closeRecordStore( rs );
		}
		return true;
	}

	public static synchronized boolean renameUserCategory(String oldName, String newName) {
		if (oldName == null) {
			return false;
		}
		oldName = oldName.trim();
		if (oldName.length() == 0) {
			return false;
		}

		if (!gUserGroups.contains(oldName)) {
			return false;
		}

		if (newName == null) {
			return false;
		}
		newName = newName.trim();
		if (newName.length() == 0) {
			return false;
		}
		if (gUserGroups.contains(newName)) {
			return false;
		}

		RecordStore rs = null;

		try {
			final String matchName = oldName;
			rs = RecordStore.openRecordStore(USER_GROUP_RMS_NAME, true);
			RecordEnumeration re = rs.enumerateRecords( new RecordFilter() {
				public boolean matches( byte[] candidate ) {
					String s = new String( candidate );
					if ( s.equals( matchName ) )
						return true;
					else
						return false;
				}
			}, null, false );
			// Only the first matching record is changed. The contains checks above keep user names
			// unique.
			int record = re.nextRecordId();
			// Update the user group category
			byte[] rec = newName.getBytes();	
			rs.setRecord( record, rec, 0, rec.length );
			re.destroy();
			int i = gUserGroups.indexOf(oldName);
			gUserGroups.removeElementAt(i);
			// Putting the new name at the same index keeps the category's position in the list.
			gUserGroups.insertElementAt(newName, i);
			
			//now we have to update the Midlets which previously had this category name.
			for (int j = 0, size = MidletStorage.size(); j<size; j++) {
				MidletSuiteInfo info = MidletStorage.get(j);
				if (oldName.equals(info.getCategory())) {
					info.setCategory(newName);
					MidletStorage.update(info);
				}
			}
		} catch (Exception ex) {
			return false;
		} finally {
			closeRecordStore( rs );
		}
		return true;
	}

	public static synchronized boolean deleteUserCategory(String category) {
		if (category == null) {
			return false;
		}
		category = category.trim();
		if (category.length() == 0) {
			return false;
		}
		if (!gUserGroups.contains(category)) {
			return false;
		}

		RecordStore rs = null;

		try {
			gUserGroups.removeElement(category);
			final String finalName = category;
			rs = RecordStore.openRecordStore(USER_GROUP_RMS_NAME, true);
			RecordEnumeration re = rs.enumerateRecords( new RecordFilter() {
				public boolean matches( byte[] candidate ) {
					String s = new String( candidate );
					if ( s.equals( finalName ) )
						return true;
					else
						return false;
				}
			}, null, false );
			// Deletes the first record whose bytes decode to the name. Names are unique, so there
			// is only one such record.
			rs.deleteRecord( re.nextRecordId() );
			re.destroy();
		} catch (Exception ex) {
		} finally {
			closeRecordStore( rs );
		}
		return true;
	}

	/**
	 * Tests whether the category passed exists in the range specified
	 * @param category the category name for which to test
	 * @param which the range of categories to test.  One of USER_GROUP, SYSTEM_GROUP or ALL
	 * @return true if it is found
	 */
	public static boolean contains(String category, int which) {
		if (category == null) {
			return false;
		}
		category = category.trim();
		if (category.length() == 0) {
			return false;
		}
		switch (which) {
			case USER_GROUP:
				return gUserGroups.contains(category);
			case SYSTEM_GROUP:
				return gSystemGroups.contains(category);
			// This branch covers ALL and any unrecognised value.
			default:
				if (gUserGroups.contains(category) || gSystemGroups.contains(category)) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Close errors are printed, not thrown, so calling this from a finally block never replaces
	 * the method's result.
	 */
	static void closeRecordStore( RecordStore rs ) {
		if ( rs != null ) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
