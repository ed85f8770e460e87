/*
 * Keeps and restores copies of an installed MIDlet suite's JAR and optional JAD in a restore
 * subdirectory beside the originals, and records update source URLs in a factory record store.
 * Backup copies each file into that subdirectory. Restore first stops the suite and removes it
 * from MidletStorage. It then copies the saved files back, reloads the suite's application
 * properties and adds the suite to storage again. Both paths come from splitting the file path at
 * its last separator, so restore can only find files that an earlier backup put there. The URL
 * methods open and close the record store on every call.
 */
package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.util.FileAccess;

import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BackupRestoreHandler {
    private static BackupRestoreHandler gDefault;

    private static final String RMS_NAME = "ams.factory";

    /**
     * Only the first character is used when splitting paths, so a one-character separator such as
     * '/' is expected.
     */
    private static final String SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$

    private static final String BACKUP_DIR_NAME = "restore"; //$NON-NLS-1$

    public static BackupRestoreHandler getDefault() {
        if (gDefault == null) {
            gDefault = new BackupRestoreHandler();
        }
        return gDefault;
    }

    public void backupMidletSuite(MidletSuiteInfo suiteInfo) throws AmsException {
        String jadFile = suiteInfo.getJadFile();
        String jarFile = suiteInfo.getJarFile();

        // A suite with a JAD but no JAR is not backed up at all, and nothing is copied when the
        // JAR path is null.
        if (suiteInfo.getJadFile() != null && suiteInfo.getJarFile() != null) {
            copyFile(jadFile, BACKUP_DIR_NAME);
            copyFile(jarFile, BACKUP_DIR_NAME);
        } else if (suiteInfo.getJadFile() == null && suiteInfo.getJarFile() != null) {
            copyFile(jarFile, BACKUP_DIR_NAME);
        }
    }

    private void copyFile(String file, String restoreDir) {
        // For "/apps/s/x.jar" with '/', the source is "/apps/s", the name is "x.jar" and the
        // destination is "/apps/s/restore". A path with no separator gives idx -1, and substring
        // then throws.
        int idx = file.lastIndexOf(SEPARATOR.charAt(0));

        String sourceDirName = file.substring(0, idx);
        String name = file.substring(idx + 1);
        String destDirName = sourceDirName + SEPARATOR + BACKUP_DIR_NAME;
        try {
            FileAccess.getDefault().copy(sourceDirName, destDirName, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean restoreMidletSuite(MidletSuiteInfo suiteInfo) throws AmsException {
        String jadFile = suiteInfo.getJadFile();
        String jarFile = suiteInfo.getJarFile();

        boolean result = false;

        MidletSuiteInstaller installer = MidletSuiteInstaller.getDefault();

        // Without a JAR path there is nothing to restore, and false is returned before the running
        // suite is touched.
        if (jarFile == null) {
            return false;
        }
        int idx = jarFile.lastIndexOf(SEPARATOR.charAt(0));
        String targetDir = jarFile.substring(0, idx);

        String fileName = jarFile.substring(idx + 1);
        // For the JAR "/apps/s/x.jar", files are read from "/apps/s/restore" and the JAR's backup
        // is "/apps/s/restore/x.jar".
        String srcDirName = targetDir + SEPARATOR + BACKUP_DIR_NAME;
        // The JAR's separator index is reused for the JAD below, so both files must share one
        // directory.
        String srcFileName = targetDir + SEPARATOR + BACKUP_DIR_NAME + SEPARATOR + fileName;

        try {
            boolean restoreAll = false;
            boolean restoreJarOnly = false;
            // jarFile is non-null at this point, so exactly one of the two flags is set, and the
            // JAD path decides which.
            if (suiteInfo.getJarFile() != null) {
                if (suiteInfo.getJadFile() != null) {
                    restoreAll = true;
                } else {
                    restoreJarOnly = true;
                }
            }

            if (restoreAll || restoreJarOnly) {
                // The suite is stopped and dropped from storage before its files are overwritten,
                // and it is added back once the copies are done.
                installer.shutdownIfRunning(suiteInfo);
                MidletStorage.delete(suiteInfo);
                if (FileAccess.getDefault().exists(srcFileName)) {
                    // result holds the outcome of the last copy attempted. If neither backup file
                    // exists, it stays false even though the suite was deleted and re-added.
                    result = FileAccess.getDefault().copy(srcDirName, targetDir, fileName);
                }

                if (restoreAll) {

                    fileName = jadFile.substring(idx + 1);
                    srcFileName = targetDir + SEPARATOR + BACKUP_DIR_NAME + SEPARATOR + fileName;
                    if (FileAccess.getDefault().exists(srcFileName)) {
                        result = FileAccess.getDefault().copy(srcDirName, targetDir, fileName);
                    }
                }
                // The stored properties are reset to null before readAppProperties runs for the
                // restored suite.
                suiteInfo.setAppProperties(null);
                installer.readAppProperties(suiteInfo);
                MidletStorage.add(suiteInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores the given update URL in the factory record store unless it is
     * already there.
     * 
     * @param url
     */
    public void setFirstUpdate(String url) {
        RecordStore rs = null;

        try {
            // The store is created if it does not exist. The lookup below opens the same store
            // again; in MIDP a second open returns the same instance, which stays open until every
            // open is matched by a close.
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            byte[] urlBytes = url.getBytes();
            // url must be non-null, since getBytes above would throw a NullPointerException that
            // none of these handlers catch.
            int id = getUpdateSourceUrlRecordID(url);

            // A URL that is already stored is not added again, so repeated calls leave one record
            // per distinct URL.
            if (id < 0)
                rs.addRecord(urlBytes, 0, urlBytes.length);

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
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

    public int getUpdateSourceUrlRecordID(String url) {
        RecordStore rs = null;
        try {
            // The store is created if missing, so an empty store yields -1 rather than an
            // exception.
            rs = RecordStore.openRecordStore(RMS_NAME, true);

            RecordEnumeration enumeration = null;
            int id = -1;

            if (rs != null && rs.getNumRecords() > 0) {
                enumeration = rs.enumerateRecords(null, null, false);
                while (enumeration.hasNextElement()) {
                    int tid = enumeration.nextRecordId();
                    String str = new String(rs.getRecord(tid));
                    // The first record whose bytes, decoded with the platform default charset,
                    // equal url wins, and later duplicates are not examined.
                    if (str.equals(url)) {
                        id = tid;
                        break;
                    }
                }
            }
            // The finally block below still closes the store after this return.
            return id;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {

            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This is reached only when one of the record store exceptions above was caught and
        // printed.
        return -1;
    }
}
