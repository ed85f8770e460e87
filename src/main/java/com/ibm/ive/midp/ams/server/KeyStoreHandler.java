package com.ibm.ive.midp.ams.server;

import com.ibm.ive.midp.FastVector;
import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.connection.file.FileOutputStream;
import com.ibm.oti.security.midp.KeyStore;
import com.ibm.oti.security.provider.X500Principal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Handles key store operations, including reading keystores from the system
 * and from a disabled key store.
 */
public class KeyStoreHandler {

	/**
	 * Constant used to state that the system key store should be used
	 */
	public static final int SYSTEM_KEY_STORE = 1;
	
	/**
	 * Constant used to state that the disabled key store should be used
	 */
	public static final int DISABLED_KEY_STORE = 2;

	/**
	 * path to location of disabled key store
	 */
	static final String DISABLED_KEY_STORE_PATH = "lib/disabled.keystore"; 
	
	/**
	 * The java home directory
	 */
	static final String JAVA_HOME = System.getProperty("java.home");
	
	/**
	 * Version number written at the start of the disabled key store
	 */
	static final int CURRENT_KEYSTORE_VERSION = 2;
	
	/**
	 * Vector of enabled (system) key store entries
	 */
	static FastVector gSystemEntries;
	
	/**
	 * Vector of enabled (system) key store subjects
	 */
	static FastVector gSystemSubjects;
	
	/**
	 * Vector of disabled key store entries
	 */
	static FastVector gDisabledEntries;

	/**
	 * Vector of disabled key store subjects
	 */
	static FastVector gDisabledSubjects;

	// Static initializer
	static {
		// Loaded once when the class is first used. After that the lists change only through
		// enableKey and disableKey.
		enumerateKeyStores();
	}

	/**
	 * Returns a list of subjects for the key stores.
	 * @param keyStoreType One of: SYSTEM_KEY_STORE or DISABLED_KEY_STORE
	 * @return The list of subjects as an X500Principal array.
	 */
	public static X500Principal[] getKeysList(int keyStoreType) {
		FastVector vec = null;
		// Any value other than SYSTEM_KEY_STORE selects the disabled list, not just
		// DISABLED_KEY_STORE.
		if(keyStoreType == SYSTEM_KEY_STORE) {
			vec = gSystemSubjects;
		} else {
			vec = gDisabledSubjects;
		}
		X500Principal[] names = new X500Principal[vec.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = (X500Principal)vec.elementAt(i);

		return names;
	}
	
	/**
	 * Enable the entry with the given subject in the disabled key store
	 * @param subject the X500Principal to enable
	 * @return true if the enable operation was successful, else return false
	 */
	public static synchronized boolean enableKey(X500Principal subject) {

		int disIndex = gDisabledSubjects.indexOf(subject);
		if (disIndex == -1)
			return false;
		KeyStore.Entry entry = (KeyStore.Entry)gDisabledEntries.elementAt(disIndex);

		// Easiest thing to do is to rewrite the disabled store.
		DataOutputStream dos = (DataOutputStream)getDisabledKeyStoreOutputStream();
		if (dos == null) {
			return false;
		}

		int numEntries = gDisabledEntries.size();
		try {
			dos.writeInt(CURRENT_KEYSTORE_VERSION);
			// The count is written before the entries. It is one less because the loop skips the
			// entry being enabled, so the count matches the entries that follow.
			dos.writeInt(numEntries - 1);
			for (int j = 0; j < gDisabledEntries.size(); j++) {
				if (!gDisabledSubjects.elementAt(j).equals(subject)) {
					((KeyStore.Entry)gDisabledEntries.elementAt(j)).writeTo(dos);
				}
			}
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 

		// The in-memory lists change only after the file is written and closed. If the stream
		// cannot be opened or a write fails, they are left as they were.
		gDisabledEntries.removeElementAt(disIndex);
		gDisabledSubjects.removeElementAt(disIndex);

		gSystemEntries.addElement(entry);
		gSystemSubjects.addElement(subject);

		return true;

	}

	/**
	 * Disable the entry with the given subject in the system key store
	 * @param subject the X500Principal to disable
	 * @return true if the disable operation was successful, else return false
	 */
	public static synchronized boolean disableKey(X500Principal subject) {

		int index = gSystemSubjects.indexOf(subject);
		if (index == -1)
			return false;
		KeyStore.Entry entry = (KeyStore.Entry)gSystemEntries.elementAt(index);

		// Easiest thing to do is to rewrite the disabled store. 
		DataOutputStream dos = (DataOutputStream)getDisabledKeyStoreOutputStream();
		if (dos == null) {
			return false;
		}

		int numEntries = gDisabledEntries.size();
		try {
			dos.writeInt(CURRENT_KEYSTORE_VERSION);
			// The count is one more because the newly disabled entry is appended after the
			// existing ones.
			dos.writeInt(numEntries + 1);
			for (int j = 0; j < gDisabledEntries.size(); j++) {
				((KeyStore.Entry)gDisabledEntries.elementAt(j)).writeTo(dos);
			}
			entry.writeTo(dos);
			dos.close();
		
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		gSystemEntries.removeElementAt(index);
		gSystemSubjects.removeElementAt(index);

		gDisabledEntries.addElement(entry);
		gDisabledSubjects.addElement(subject);

		return true;

	}
	
	
	/**
	 * Test whether the key store entry with the given subject name has been disabled.
	 */
	public static boolean isDisabled(String subjectName) {
		// an unsigned suite has no subject
		if (subjectName == null)
			return false;
		int num = gDisabledSubjects.size();
		for (int a = 0; a<num; a++) {
			// Matches by name string rather than by principal equality, unlike enableKey and
			// disableKey.
			if (subjectName.equals(((X500Principal)gDisabledSubjects.elementAt(a)).getName()))
				return true;
		}
		return false;			
	}
	
	/**
	 * The disabled store is read first so that system entries whose subject is disabled are left
	 * out. Each subject then sits in at most one of the two list pairs, at the same index as its
	 * entry.
	 */
	static void enumerateKeyStores() {

		// Get the disabled key store entries
		Enumeration e = null;

		gDisabledEntries = new FastVector();
		gDisabledSubjects = new FastVector();
		KeyStore ks = new KeyStore();

		// A missing or unreadable file gives null, and the disabled lists stay empty.
		InputStream in = getDisabledKeyStoreInputStream();
		if (in != null) {
			e = ks.getEntries(in);
		}
		
		if(e != null) {
			while(e.hasMoreElements()) {
				KeyStore.Entry entry = (KeyStore.Entry)e.nextElement();
				gDisabledEntries.addElement(entry);
				gDisabledSubjects.addElement(entry.getSubject());
			}
		}

		// Now get the system keystore keys.
		gSystemEntries = new FastVector();
		gSystemSubjects = new FastVector();
		e = KeyStore.getSystemKeyStore().getEntries();
		
		if(e != null) {
			while(e.hasMoreElements()) {
				KeyStore.Entry entry = (KeyStore.Entry)e.nextElement();
				X500Principal p = entry.getSubject();
				if (!gDisabledSubjects.contains(p)) {
					gSystemEntries.addElement(entry);
					gSystemSubjects.addElement(p);
				}
			}
		}
	}

	static InputStream getDisabledKeyStoreInputStream() {	
	
		InputStream in;
		try {
			in = new FileInputStream(getKeyStorePath());
			in = new DataInputStream(in);
		} catch (Throwable e) {
			in = null;
		}

		return in;

	}

	static OutputStream getDisabledKeyStoreOutputStream() {

		OutputStream out;
		try {
			// Passing false truncates rather than appends, since every change rewrites the whole
			// store.
			out = new FileOutputStream(getKeyStorePath(), false);
			out = new DataOutputStream(out);
		} catch (Throwable e) {
			out = null;
		}

		return out;		
	}
	
	static String getKeyStorePath() {
		StringBuffer result = new StringBuffer();
		result.append(JAVA_HOME);
		// For example, "/usr/jre" gives "/usr/jre/lib/disabled.keystore", while "C:\jre\" gets no
		// extra separator.
		if (!(JAVA_HOME.endsWith("/") || JAVA_HOME.endsWith("\\")))
			result.append("/");
		result.append(DISABLED_KEY_STORE_PATH);
		return result.toString();
	}
		

}
