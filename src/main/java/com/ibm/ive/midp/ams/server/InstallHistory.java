/*
 * Keeps a bounded list of install history strings in one record store, plus a parallel store of
 * one-byte validation flags. Each history record and its flag share a record ID, because records
 * are added to and deleted from both stores together. addToHistory appends an entry with flag 0,
 * and validate sets the matching flag to 1. getHistory and getValidationFlags both read their
 * store in reversed enumeration order, so the two arrays line up by index.
 */
package com.ibm.ive.midp.ams.server;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class InstallHistory {
	
	public static final String RMS_NAME = "ams.history"; //$NON-NLS-1$
	public static final String RMS_VALIDATION_NAME = "ams.history.validation"; //$NON-NLS-1$
	public static final int MAX_SIZE = 20;
	
	public static void addToHistory(String str) {
		RecordStore rs = null;
		RecordStore rs2 = null;
		RecordEnumeration enumeration = null;
		int toBeDeleted = -1;
		
		try {
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			rs2 = RecordStore.openRecordStore(RMS_VALIDATION_NAME, true);
			enumeration = rs.enumerateRecords(null, null, false);
			// When the store is full, the first enumerated record is chosen for removal. The
			// search below then starts after that record, and a matching entry found there
			// replaces it as the one to delete.
			if (enumeration.numRecords() == MAX_SIZE) {
				toBeDeleted = enumeration.nextRecordId();
			}
			// If str is already present, that older copy is deleted, so it reappears as a new
			// record rather than twice.
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				String midletInfo = new String(rs.getRecord(id));
				if (midletInfo.equals(str)) {
					toBeDeleted = id;
					break;
				}
			}
			
			// The new record is added before the old one is deleted, so a full store briefly holds
			// MAX_SIZE + 1 records and ends back at MAX_SIZE.
			rs.addRecord(str.getBytes(), 0, str.getBytes().length);
			// new byte[1] holds a zero byte, which means the entry is not yet validated.
			rs2.addRecord(new byte[1], 0, 1);
			
			if (toBeDeleted != -1) {
				rs.deleteRecord(toBeDeleted);
				rs2.deleteRecord(toBeDeleted);
			}
		} catch (Exception re) {
			re.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (rs2 != null) rs2.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();				
			}			
		}
	}
	
	public static void validate(String str) {
		RecordStore rs = null;
		RecordStore rs2 = null;
		RecordEnumeration enumeration = null;
		int toBeValidated = -1;
		
		try {
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			rs2 = RecordStore.openRecordStore(RMS_VALIDATION_NAME, true);
			enumeration = rs.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				String midletInfo = new String(rs.getRecord(id));
				if (midletInfo.equals(str)) {
					toBeValidated = id;
					break;
				}
			}
			
			if (toBeValidated != -1) {
				// The flag is written under the same record ID as the matching history entry.
				rs2.setRecord(toBeValidated, new byte[] {(byte)1}, 0, 1);
			}
		} catch (Exception re) {
			re.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (rs2 != null) rs2.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}	
	
	public static String[] getHistory() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			int numRecords = rs.getNumRecords();
			if (numRecords > 0) {
				RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
				String[] history = new String[numRecords];
				while (enumeration.hasNextElement()) {
					// The array is filled from the end. If records are enumerated as A, B, C, the
					// result is [C, B, A].
					numRecords--;
					byte[] array = enumeration.nextRecord();
					history[numRecords] = new String(array);
				}
				return history;
			} else {
				return new String[0];
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new String[0];
	}
	
	public static boolean[] getValidationFlags() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RMS_VALIDATION_NAME, true);
			int numRecords = rs.getNumRecords();
			if (numRecords > 0) {
				RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
				boolean[] flags = new boolean[numRecords];
				while (enumeration.hasNextElement()) {
					numRecords--;
					byte[] array = enumeration.nextRecord();
					// Only a stored byte of 1 counts as validated.
					flags[numRecords] = array[0] == 1;
				}
				return flags;
			} else {
				// Unlike getHistory, an empty store gives null rather than an empty array.
				return null;
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;		
	}

	public static boolean isEmpty() {
		RecordStore rs = null;
		
		int count = 0;
		
		try {
			// The store is opened without being created, so a missing store throws. That exception
			// is ignored and the history counts as empty.
			rs = RecordStore.openRecordStore(RMS_NAME, false);
			count = rs.getNumRecords();
		} catch (Exception e) {
			
		} finally {
			try {
				if (rs != null) rs.closeRecordStore();
			} catch (Exception e) {

			}
		}
		if (count == 0) 
			return true;
		else
			return false;
	}
	
	public static void clear() {
		// Each store is deleted in its own try, so a failure on the first, such as a missing
		// store, does not stop deletion of the second.
		try {
			RecordStore.deleteRecordStore(RMS_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			RecordStore.deleteRecordStore(RMS_VALIDATION_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
