/*
 * Keeps a list of launched entries as byte records in one MIDP record store, with at most MAX_SIZE
 * entries, and addToHistory never adds a second copy of an entry. Each method opens the store,
 * works on it and closes it in a finally block, so no store handle outlives a call. Failures are
 * printed or ignored rather than thrown.
 */
package com.ibm.ive.midp.ams.ui;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Recent launch history, kept in a record store.
 */
public class RecentLaunchHistory {
    
    public final static String RMS_NAME = "ams.launch.history";
    public final static int MAX_SIZE = 20;
    
    /**
     * Add the syllable to the history.
     * 
     * @param syllable
     */
    public static void addToHistory(String syllable) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            
            
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            int oldSyllableRecord = -1;
            // When the store is full, the first enumerated record is marked for removal. That call
            // also consumes it, so the search below starts at the second record.
            if (e.numRecords() == MAX_SIZE) {
                oldSyllableRecord = e.nextRecordId();
            }
            while (e.hasNextElement()) {
                int nextRecord = e.nextRecordId();
                String otherSyllable = new String(rs.getRecord(nextRecord));
                // An equal entry replaces the full-store candidate, so re-adding an entry moves it
                // instead of growing or trimming the list.
                if (otherSyllable.equals(syllable)) {
                    oldSyllableRecord = nextRecord;
                } else {
                    continue;
                }
                break;
            }
            
            // Adding before deleting means a full store briefly holds MAX_SIZE + 1 records, e.g.
            // 21, and ends back at 20.
            rs.addRecord(syllable.getBytes(), 0, syllable.getBytes().length);
            
            if (oldSyllableRecord != -1) {
                rs.deleteRecord(oldSyllableRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { 
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * @return the history of launches since the last reset.
     */
    public static String[] getHistory() {
        
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            
            int numRecords = rs.getNumRecords();
            if (numRecords > 0) {
                RecordEnumeration e = rs.enumerateRecords(null, null, false);
                String[] history = new String[numRecords];
                while (e.hasNextElement()) {
                    // Filling from the end reverses enumeration order: with three records, the
                    // first enumerated lands in history[2] and the last in history[0].
                    history[--numRecords] = new String(e.nextRecord());
                }
                return history;
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try { 
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Reached with no records or after a RecordStoreException, so callers always get an array,
        // never null.
        return new String[0];

    }
    
    /**
     * @return true if this is an empty history
     */
    public static boolean isEmpty() {
		RecordStore rs = null;
		int numRecords = 0;
		try {
			// Opened without create, so a missing store throws. The exception is ignored and the
			// count stays 0, which reports the history as empty without creating the store.
			rs = RecordStore.openRecordStore(RMS_NAME, false);
			numRecords = rs.getNumRecords();
		} catch (Exception e) {
		} finally {
			try { 
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {};
		}
		return (numRecords == 0);
    }
    
    /**
     * Clear launch history.
     */
    public static void clear() {
        try {
            // Dropping the whole store resets the history; the next add or read recreates it
            // empty.
            RecordStore.deleteRecordStore(RMS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Remove syllable from history.
     * 
     * @param syllable
     */
    public static void removeFromHistory(String syllable) {

        RecordStore rs = null;
        try {
            // Opening with create means that removing from a never-used history creates an empty
            // store.
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int nextRecord = e.nextRecordId();
                String otherSyllable = new String(rs.getRecord(nextRecord));
                if (otherSyllable.equals(syllable)) {
                    rs.deleteRecord(nextRecord);
                    // Only the first equal record is deleted, which is enough because addToHistory
                    // keeps entries unique.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { 
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }

}
