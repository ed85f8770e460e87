/*
 * Keeps the AMS view mode, list or category, in memory and in a one-record RMS store. The static
 * block loads it once, from the first byte of the first record. The CATEGORY_VIEW default stays
 * when the store is empty or can't be read. setDisplaySetting writes the new value first and
 * updates the cached value only after the write succeeds.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.ams.AmsException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class DisplaySettings {
	public static final byte LIST_VIEW = 0;
	public static final byte CATEGORY_VIEW = 1;
	
	static final String RMS_NAME = "ams.display.settings";
	final static byte DEFAULT_VIEW = CATEGORY_VIEW;
	static byte gCurrentView = DEFAULT_VIEW;
	
	
	static {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			if (rs.getNumRecords() > 0) {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				gCurrentView = (byte) (re.nextRecord()[0]);
				re.destroy();
			}
		} catch (Exception e4) {
			e4.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	public static byte getDisplaySetting() {
		return gCurrentView;
	}

	public static synchronized void  setDisplaySetting(byte displaySettings) throws AmsException {
		
		// Only 0 and 1 are accepted; any other value, such as 2, raises AmsException 255 before
		// the store is opened.
		if(displaySettings <LIST_VIEW ||displaySettings > CATEGORY_VIEW ) {
			throw new AmsException(255,"Invalid display Settings");
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			byte[] data = new byte[1];
			data[0] = displaySettings;
			// The first save adds the record, and later saves overwrite it by id, so the store
			// keeps a single record.
			if(rs.getNumRecords()==0){
				rs.addRecord(data, 0, data.length);
			}else{
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				int id = re.nextRecordId();
				re.destroy();
				rs.setRecord(id, data, 0, data.length);
			}
			gCurrentView = displaySettings;
		} catch (Exception e4) {
			// A storage failure is printed rather than thrown and skips the cache update, so the
			// previous view stays in effect.
			e4.printStackTrace();
		} finally {
			if (rs != null) {
				try {	
					rs.closeRecordStore();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		
	}

	public static boolean isInCategoryMode() {
		if(gCurrentView==CATEGORY_VIEW) {
			return true;
		}
		return false;
	}
	
	
}
