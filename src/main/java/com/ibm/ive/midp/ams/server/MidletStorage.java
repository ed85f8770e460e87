package com.ibm.ive.midp.ams.server;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PropertiesParser;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.MidpConstants;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.util.FileAccess;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.vm.VM;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class handle the persistent storage of the records of the installed
 * midlets.
 */
public class MidletStorage implements MidpConstants {
 
	// name of the record store holding the midlet catalog.
    static final String       RMS_NAME    = "ams.midlet.catalog";                                   
    /**
     * Shared by all methods. Each call reopens it, uses it and closes it, so it is never held open
     * between calls.
     */
    static RecordStore        gRecordStore;
    /**
     * In-memory catalog of installed suites. Indexes used by get(int) and deleteAll refer to this
     * list.
     */
    static FastVector         gMidlets    = new FastVector();
    /**
     * Held by add, update, init and deleteAll around record store writes.
     */
    public static Object      gLock       = new Object();

    /**
     * Get the MidletSuiteInfo for a given suite name and vendor name.
     * 
     * @param suiteName
     * @param vendor
     * @return the matching MidletSuiteInfo, or null if none matches
     */
    public static MidletSuiteInfo get(String suiteName, String vendor) {
        // Only bootstrap callers may read or change the catalog; others get SecurityException.
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        MidletSuiteInfo info;
        int n = size();
        for (int i = 0; i < n; i++) {
            info = get(i);
            // Returns the first match. Comparison is exact and case-sensitive, and a null
            // suiteName throws NullPointerException once the catalog is not empty.
            if (suiteName.equals(info.getSuiteName()) && vendor.equals(info.getVendor()))
                return info;
        }
        return null;

    }

    /**
     * Get the next available recordID from the catalog RecordStore.
     * 
     * @return the next record id as a string, or null on error
     */
    public static String getNextRecordId() {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        int id = 0;
        String result = null;
        try {
            gRecordStore = RecordStore.openRecordStore(RMS_NAME, true);

            // get the next available record index id
            id = gRecordStore.getNextRecordID();
            // The id is kept as a decimal string, for example 7 becomes "7", and deleteRecord
            // turns it back into an int.
            result = new Integer(id).toString();
        } catch (RecordStoreNotOpenException rsnoe) {
            rsnoe.printStackTrace();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } finally {
            if (gRecordStore != null) {
                try {
                    // Every open is paired with a close, since a record store stays open until it
                    // is closed as many times as it was opened.
                    gRecordStore.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Add the MidletSuiteInfo obj to MidletCatalog and to the Record Store.
     * 
     * @param info
     */
    public static void add(MidletSuiteInfo info) {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        // The record id is set before the info is listed or written, because deleteRecord later
        // parses it back. If the store cannot be opened, getNextRecordId returns null.
        info.setRecordID(getNextRecordId());
        if (info.getRecordID() == null)
            return;
        // The info is listed only after it is written; a store that cannot be opened or written
        // only prints a trace and leaves the entry out of the list.

        synchronized (gLock) {
            try {
                gRecordStore = RecordStore.openRecordStore(RMS_NAME, true);
                info.writeToRecordStore(gRecordStore);
                gMidlets.addElement(info);
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } finally {
                if (gRecordStore != null) {
                    try {
                        gRecordStore.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Update the record store when a MidletSuiteInfo entry has been updated.
     * 
     * @param info
     */
    public static void update(MidletSuiteInfo info) {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        synchronized (gLock) {
            try {
                gRecordStore = RecordStore.openRecordStore(RMS_NAME, true);
                info.writeToRecordStore(gRecordStore);
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            } finally {
                if (gRecordStore != null) {
                    try {
                        gRecordStore.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void deleteShortcut(MidletSuiteInfo info) {
        String shortcutPath = info.getShortcutFile();
        if (shortcutPath == null)
            return;
        try {
            // A failed shortcut delete is ignored so it cannot block the rest of the uninstall.
            FileAccess.getDefault().delete(shortcutPath);
        } catch (IOException e) {
        }
    }

    /**
     * Deletes the information of a MIDlet from the persistent
     * catalog, but does not remove the RMS stores
	 * of a suite. The JAD and JAR files (and optionally the
	 * shortcut file) of a non-attached suite are deleted too.
     * 
     * @param info The MidletSuiteInfo for the midlet to delete
     * @param removeShortcut Whether to remove the shortcut file
     * @return true if delete succeed. false otherwise
     * @throws AmsException If the midlet cannot be found.
     */
    public static boolean deleteButLeaveRmsStores(MidletSuiteInfo info,
    		boolean removeShortcut) throws AmsException {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        if (gMidlets == null || info == null)
            throw new NullPointerException();

        int i = gMidlets.indexOf(info);
        if (i == -1)
            throw new AmsException(255, MidpMsg
                    .getString("MidletCatalog.uninstallMidlet.error.midlet_not_found")); //$NON-NLS-1$

        // JAD and JAR deletion comes first. If it fails, the method returns false and leaves both
        // the record and the list entry in place. Shortcut failures are ignored and do not stop
        // the delete.
        if (!info.isAttachedMidlet()) {
            // delete the JAD and JAR files
            if(deleteJadAndJar(info) == false) 
                return false;
		    
            // delete the shortcut file, if it's present
            if (removeShortcut)
                deleteShortcut(info);
        }

        // delete the midlet entry from the record store file
        deleteRecord(info);
        // remove the midlet entry from the catalog
        gMidlets.removeElementAt(i);

        return true;
    }
    
    private static void deleteRmsStores(MidletSuiteInfo info)
		throws AmsException {
		// Checked before anything is deleted, so RMS data of a suite not in the catalog is never
		// removed.
		int i = gMidlets.indexOf(info);
		if (i == -1)
			throw new AmsException(255, MidpMsg
					.getString("MidletCatalog.uninstallMidlet.error.midlet_not_found")); //$NON-NLS-1$

		// Delete the RMS stores and the metadata of the suite
		MidletSuiteId midletId = new MidletSuiteId(info.getSuiteName(), info
				.getVendor());
		MidletLoader.deleteMidletSuiteRMS(midletId);
		MidletLoader.deleteMidletSuiteMetadata(midletId);    	
    }

    /**
     * Deletes the information of a MIDlet from the persistent catalog.
     * 
     * @param info The MidletSuiteInfo for the midlet to delete
     * @return true 	if delete succeed. false otherwise
     * @throws AmsException If the midlet cannot be found.
     */
    public static boolean delete(MidletSuiteInfo info) throws AmsException {
    	return delete(info, true);
    }
    
    
    /**
     * Deletes the information of a MIDlet from the persistent catalog.
     * 
     * @param info The MidletSuiteInfo for the midlet to delete
     * @param removeShortcut Whether to remove the shortcut file associated with a App 
     * @return true 	if delete succeed. false otherwise
     * @throws AmsException If the midlet cannot be found.
     */
    public static boolean delete(MidletSuiteInfo info, boolean removeShortcut) throws AmsException {
    	if (!VM.callerIsBootstrap())
            throw new SecurityException();

        if (gMidlets == null || info == null)
            throw new NullPointerException();
            
        // RMS stores and metadata are removed before the files and catalog entry. If
        // deleteButLeaveRmsStores then returns false, the suite stays listed but its RMS data is
        // already gone.
        deleteRmsStores(info);
        // remove the midlet entry from the catalog, and delete the JAD, JAR, and shortcut files.
        return deleteButLeaveRmsStores(info, removeShortcut);

    }

    /**
     * Delete the info's JAD and JAR files
     * @param info The info
     * @return True if delete both JAD and JAR file successfully, false if not
     */
    public static boolean deleteJadAndJar(MidletSuiteInfo info) {
        try {
	    // The JAR is deleted before the JAD, and if the JAR delete fails the JAD is kept. A null
	    // path is skipped, so a suite with neither path returns true.
	    String jarPath = info.getJarFile();
	    if (jarPath != null) {
	        if (FileAccess.getDefault().delete(jarPath) == false) 
			    return false;
	    }

	    String jadPath = info.getJadFile();
	    if (jadPath != null) {
	        if (FileAccess.getDefault().delete(jadPath) == false) 
		        return false;
	    }
		return true;
	} catch (IOException e) {
		return false;
	}
    }
    
    /**
     * Return the number of MIDlets in the catalog.
     * 
     * @return number of MIDlets
     */
    public static int size() {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        return gMidlets.size();
    }

    /**
     * Return the MidletSuiteInfo for the specified index, null if not found
     * 
     * @param index
     * @return the MidletSuiteInfo at the index, or null
     */
    public static MidletSuiteInfo get(int index) {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index > size() - 1)
            return null;

        return (MidletSuiteInfo) gMidlets.elementAt(index);
    }

    /**
     * Delete a record from record store.
     * 
     * @param info
     */
    static void deleteRecord(MidletSuiteInfo info) {
        // The id is parsed outside the try, so a non-numeric id throws NumberFormatException to
        // the caller instead of being printed.
        int id = Integer.parseInt(info.getRecordID());
        try {
            gRecordStore = RecordStore.openRecordStore(RMS_NAME, true);
            gRecordStore.deleteRecord(id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (gRecordStore != null) {
                try {
                    gRecordStore.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the Midlet either by using a MIDlet position, or the storage name.
     * 
     * @param name
     * @return the matching MidletSuiteInfo, or null
     */
    public static MidletSuiteInfo get(String name) {
        try {
            // A numeric name is a 1-based position: "1" gives index 0. A number out of range, such
            // as "0", returns null without searching by storage name, so a storage name made only
            // of digits is never matched by name.
            return get(Integer.parseInt(name) - 1);
        } catch (NumberFormatException e) {
            for (int i = 0, n = size(); i < n; i++) {
                MidletSuiteInfo info = get(i);
                if (info.getStorageName().equals(name))
                    return info;
            }
        }
        return null;
    }

    /**
     * Load the MIDlet catalog from the record store.
     */
    public static void init() throws RecordStoreException, IOException, AmsException {
        synchronized (gLock) {
            try {
                gRecordStore = RecordStore.openRecordStore(RMS_NAME, true);
                // An empty store skips enumeration and leaves the catalog unchanged.
                if (gRecordStore.getNumRecords() > 0) {
                    // With no comparator, RMS gives no defined order, so catalog indexes after a
                    // restart need not match install order.
                    RecordEnumeration recenum = gRecordStore.enumerateRecords(null, null, false);
                    while (recenum.hasNextElement()) {
                        int id = recenum.nextRecordId();
                        MidletSuiteInfo info = null;
                        try {
                            byte[] data = gRecordStore.getRecord(id);
                            ByteArrayInputStream bin = new ByteArrayInputStream(data);
                            Hashtable ht = PropertiesParser.parse(bin);
                            info = new MidletSuiteInfo(ht);
                            Hashtable appProperties = PropertiesParser.parse(info.getJadFile(), info.getJarFile());
                            info.setAppProperties(appProperties);
                            // The info is listed only after both the record and the JAD/JAR
                            // properties parse.
                            gMidlets.addElement(info);
                        } catch (IOException e) {
                            // We tolerate errors in the recordstore in case
                            // it's corrupted.
                            // remove the misc corrupted entry
                            Logger.getDefault().log(MidpMsg.getString("MidletCatalog.error.recordError", id)); //$NON-NLS-1$
                            // A bad entry is deleted from the store, not just skipped, so it is
                            // not retried on the next start. The JAD and JAR files are left on
                            // disk.
                            gRecordStore.deleteRecord(id);
                        } catch (RecordStoreException e) {
                            // We tolerate errors in the recordstore in case
                            // it's corrupted.
                            // remove the misc corrupted entry
                            Logger.getDefault().log(MidpMsg.getString("MidletCatalog.error.recordError", id)); //$NON-NLS-1$
                            gRecordStore.deleteRecord(id);
                        } catch (AmsException e) {
                            // We tolerate errors in the recordstore in case
                            // it's corrupted.
                            // remove the misc corrupted entry
                            Logger.getDefault().log(MidpMsg.getString("MidletCatalog.error.corruptJadJar", //$NON-NLS-1$
                                    info.getJadFile(), info.getJarFile()));
                            gRecordStore.deleteRecord(id);
                        }
                    }
                }
            } finally {
                if (gRecordStore != null) {
                    try {
                        gRecordStore.closeRecordStore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Delete All Midlets. This operation is synchronized on gLock.
     */
    public static void deleteAll() {
        synchronized (gLock) {
            // Walks from the end because delete removes the entry at its index. Going forward
            // would skip entries: deleting index 0 of three shifts the other two down to 0 and 1.
            for (int i = size() - 1; i >= 0; i--) {
                try {
                    MidletSuiteInfo info = get(i);
                    if (info != null)
                        MidletStorage.delete(info);
                } catch (AmsException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Create a array of MidletSuiteInfo objs each represent a MIDlet
     * installed.
     * 
     * @return MidletSuiteInfo obj array, or null if no MIDlet is installed
     */
    public static MidletSuiteInfo[] getAllMidletSuiteInfo() {
        // Returns null rather than an empty array when nothing is installed. Otherwise the array
        // is a snapshot, and later catalog changes do not affect it.
        if (gMidlets.size() == 0)
            return null;
        MidletSuiteInfo[] tmpList = new MidletSuiteInfo[gMidlets.size()];
        gMidlets.copyInto(tmpList);
        return tmpList;
    }
    
    /**
     * Checks if any MIDlet has been assigned to the given category.
     * @param category the category name to check for
     * @return true if no MIDlet is assigned to the given category; false otherwise.
     */
    public static boolean isCategoryEmpty(String category) {
    	for (int i=0; i<gMidlets.size(); i++) {
    		String midletCategory = ((MidletSuiteInfo)gMidlets.elementAt(i)).getCategory();
    		// A suite with a null category never matches, so a null argument always gives true.
    		if (midletCategory != null && midletCategory.equals(category)) 
    			return false;
    	}
    	return true;
    }
    
    /**
     * Checks if any MIDlet is uncategorized. A MIDlet is called uncategorized when its
     * category name is null or its category name is D (default category name.)
     * This is a helper function to assist UI to determine whether a new D folder 
     * entry needs to be added.
     * @return true if any MIDlet has been categorized into "D" or has no category; false otherwise.
     */
    public static boolean containsUncategorizedMIDlets() {
    	// first check if category D is not empty
    	if (isCategoryEmpty(MidletCategories.DEFAULT_CATEGORY) == false)
    		return true;
    		
		// if there's any MIDlet without category (null value)
		for (int i=0; i<gMidlets.size(); i++) {
			// A null category counts as uncategorized, the same as the default category.
			if (((MidletSuiteInfo)gMidlets.elementAt(i)).getCategory() == null)
				return true;
		}
    	return false;
    }

    /**
     * Return the attached MIDlet from within a suite that corresponds with the
     * internal id of given attached MIDlet.
     * 
     * @param midletId The attached MIDlet's internal id
     * @return the matching MidletSuiteInfo, or null
     */
    public static MidletSuiteInfo getAttachedMidlet(long midletId) {
        if (!VM.callerIsBootstrap())
            throw new SecurityException();

        MidletSuiteInfo info;
        int n = size();
        for (int i = 0; i < n; i++) {
            info = get(i);
            // Returns the first suite whose attached id matches.
            if (info.getAttachedMidletId() == midletId)
                return info;
        }
        return null;
    }

}
