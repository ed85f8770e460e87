package com.ibm.ive.midp.ams.server.service;

import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps status reports in a record store and resends them from the service thread. Each report is
 * retried until it is delivered or has failed MAX_RETRIES times.
 */
public class PendingStatusReporterService extends Service implements IMidletSuiteInstallerListener {

	/**
	 * The name of the record store used to store pending report data.
	 */
	private static final String RMS_NAME = "ams.notification"; //$NON-NLS-1$
	
	/**
	 * We're going to try quite often to report pending statuses, but we don't want to retry an infinite amount of times.
	 */
	private static final int MAX_RETRIES = 100;
	
	public PendingStatusReporterService() {
		super();
	}

	/**
	 * Indicates whether the PendingStatusReporterService should run. If this is set to false, the service thread
	 * leaves run().
	 */
	private boolean fRunning;

	/**
	 * This is used to synchronized between the methods that add to the RecordStore that stores pending messages
	 * and the thread in sendPendingStatusReports() that removes from this RecordStore.
	 */
	private Object fLock = new Object();
	
	protected void initialize() {
		// Initialize fRunning to true since we're going to begin running
		fRunning = true;
		// We're going to listener to suite installations and uninstallations.
		MidletSuiteInstaller.getDefault().addListener(this);
	}

	/**
	 * The record count is checked and wait() is called under the same lock that addNotification
	 * holds, so its notify cannot fall between the check and the wait. After the lock is released,
	 * one send pass runs, even when shutdown() was the reason for waking.
	 */
	protected void run() {
		// Run forever and ever, or until we're told to stop.
		while(fRunning) {
			synchronized (fLock) {
				// If there are no pending messages...
				if (getNumRecords() == 0) {
					// ...wait until we're notified that some are added, and then check again
					try {
						fLock.wait();
					} catch (InterruptedException e) {
						continue;
					}
				}	
			}
			// Now try to send any pending status reports. If they all have been successfully sent, we will
			// know because the method returns true and we will continue, rechecking that there are no
			// more to send. If there are some that we couldn't successfully send, we will sleep for 30 seconds
			// before we try again.
			if(!sendPendingStatusReports()) {
				try {
					// 30 * 1000 = 30000 ms between retry rounds.
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

    /**
     * Opens the store with create=true, so a missing store counts as zero records; a
     * RecordStoreException also yields 0.
     */
    private int getNumRecords() {
        int numRecords = 0;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(RMS_NAME, true);
            numRecords = recordStore.getNumRecords();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return numRecords;
    }

	protected void shutdown() {
		MidletSuiteInstaller.getDefault().removeListener(this);
		fRunning = false;
		synchronized (fLock) {
			fLock.notify();
		}
	}

	/**
	 * A null URL (no notify attribute) stores nothing. The notify wakes run() if it is waiting on
	 * an empty store.
	 */
	private void addNotification(int status, String url) {
		if (url == null) {
			return;
		}
		synchronized (fLock) {
			RecordStore recordStore = null;
			try {
				recordStore = RecordStore.openRecordStore(RMS_NAME, true);
				// Retries start at 1 and rise only while below MAX_RETRIES. With 100, a report is
				// attempted 100 times before the attempt at count 100 deletes it.
				ReportData data = new ReportData(url, status, 1);
				data.addToRecordStore(recordStore);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (recordStore != null) {
						recordStore.closeRecordStore();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			fLock.notify();
		}
	}
	
	/**
	 * Maps an installer failure cause to a status code; causes without a status code are not reported.
	 */
	private void reportErrorStatus(int failureCause, String URL) {
 		int messageID;
		switch(failureCause) {
			case 17: {
				messageID = 908;
				break;
			}
			case 8: {
				messageID = 906;
				break;
			}
			case 18: {
				messageID = 907;
				break;
			}
			case 19: {
				messageID = 905;
				break;
			}
			case 16: {
				messageID = 904;
				break;
			}
			case 3: {
				messageID = 901;
				break;
			}
			case 13: {
				messageID = 902;
				break;
			}
			case 20: {
				messageID = 910;
				break;
			}
			case 15: {
				messageID = 909;
				break;
			}
			case 21: {
				messageID = 911;
				break;
			}
			default: {
				return;
			}
		}
		addNotification(messageID, URL);
	}

	/** Returns true if there are no more pending status reports. This means that we were able to send them all
	 * successfully. Returns false if we where unsuccessful at sending any one of the pending status reports.
	 */
	private boolean sendPendingStatusReports() {
		boolean everythingSent = true;
		
		synchronized (fLock) {
			RecordStore recordStore = null;
			RecordEnumeration iter = null;
			try {
				recordStore = RecordStore.openRecordStore(RMS_NAME, true);
				iter = recordStore.enumerateRecords(null, null, false);
				while(iter.hasNextElement()) {
					int recordId = iter.nextRecordId();
					ReportData data = new ReportData(recordStore.getRecord(recordId));
					try {
						// The record is deleted only after reportStatus returns without an
						// IOException.
						MessageDispatch.reportStatus(data.fStatus, data.fURL);
						recordStore.deleteRecord(recordId);
					} catch (IOException e) {
						if (data.fRetries < MAX_RETRIES) {
							++data.fRetries;
							data.setInRecordStore(recordStore, recordId);
							everythingSent = false;
						} else {
							recordStore.deleteRecord(recordId);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} finally {
				try {
					if (recordStore != null) {
						recordStore.closeRecordStore();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}				
			}
		}
		return everythingSent;
	}

	/**
	 * Attached suites report nothing; any other install reports 900 to its MIDlet-Install-Notify
	 * URL, if present.
	 */
	public void midletSuiteInstalled(MidletSuiteInfo info, boolean removalOfExisting) {
		// If the suite is being attached, we just ignore it.
		if (info.isAttachedMidlet()) {
			return;
		}
		String URL = (String)(info.getAppProperties().get("MIDlet-Install-Notify"));
		addNotification(900, URL);
	}

	/**
	 * Deletion reports 912 to the suite's MIDlet-Delete-Notify URL, with attached suites skipped
	 * as on install.
	 */
	public void midletSuiteUninstalled(MidletSuiteInfo info) {
		// If the suite is being attached, we just ignore it.
		if (info.isAttachedMidlet()) {
			return;
		}
		String URL = (String)(info.getAppProperties().get("MIDlet-Delete-Notify"));
		addNotification(912, URL);
	}

	public void midletSuiteInstallFailed(int failureCause, String errorMessage, String url) {
		reportErrorStatus(failureCause, url);		
	}
	
	/*
	 * This class is used to wrap all the data as an atomic entity that is required to report a status.
	 */
	private static class ReportData {
		public String fURL;
		/* The "status" that was returned by the installer, a Registration status code */
		public int fStatus;
		/* The number of times reporting this status has failed */
		public int fRetries;
		
		/** Creates a new ReportData object from the serialized data in the given byte array.
		  */
		public ReportData(byte[] data) throws IOException {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
			fURL = input.readUTF();
			fStatus = input.readInt();
			fRetries = input.readInt();
			input.close();
		}
		
		public void addToRecordStore(RecordStore store) throws IOException, RecordStoreException {
			byte[] buffer = getData();
			store.addRecord(buffer, 0, buffer.length);
		}

		public void setInRecordStore(RecordStore store, int recordID) throws IOException, RecordStoreException {
			byte[] buffer = getData();
			store.setRecord(recordID, buffer, 0, buffer.length);			
		}
		
		public ReportData(String theUrl, int status, int retries) {
			fURL = theUrl;
			fStatus = status;
			fRetries = retries;
		}
		
		public byte[] getData() throws IOException {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(stream);
			output.writeUTF(fURL);
			output.writeInt(fStatus);
			output.writeInt(fRetries);
			output.close();
			return stream.toByteArray();
		}
	}
	
	protected String getName() {
		return "AMS-Core-StatusReporterService";
	}
}
