/*
 * Loads the public keys of trusted certificate authorities from a binary store file and looks them
 * up by subject. getSystemKeyStore lazily builds one shared instance from the java.home directory.
 * It fills that instance through getEntries(InputStream), which reads the version, the count and
 * the entries with a DataInputStream and installs the new list only after every entry has been
 * read. The file carries no field tags, so Entry's constructor and writeTo must keep the same
 * field order. getEntry finds an entry by comparing X500Principal names exactly.
 */
package com.ibm.oti.security.midp;

import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.security.provider.RSAPublicKey;
import com.ibm.oti.security.provider.X500Principal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A store of the public keys of trusted certificate authorities. A store file holds the version
 * (int 2), the number of entries (int) and the entries, each as Entry.writeTo writes it. The
 * device's own store is <java.home>/lib/system.keystore.
 */
public class KeyStore {

	static final String SYSTEM_KEY_STORE_PATH = "lib/system.keystore"; //$NON-NLS-1$
	static final int VERSION = 2;

	/**
	 * The shared system store, created on the first getSystemKeyStore call; because that method is
	 * synchronized, two threads cannot both build it.
	 */
	private static KeyStore gSystemKeyStore;

	private Vector fEntries = new Vector();

	/**
	 * Read once; a missing or unreadable file gives an empty store.
	 */
	public static synchronized KeyStore getSystemKeyStore() {
		if (gSystemKeyStore == null) {
			gSystemKeyStore = new KeyStore();
			String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
			// Adds a slash only when java.home lacks a trailing one: "/opt/jre" and "/opt/jre/"
			// both give "/opt/jre/lib/system.keystore".
			String separator = javaHome.endsWith("/") || javaHome.endsWith("\\") ? "" : "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			try {
				// The instance is stored before the read, so after a failed read the empty store
				// stays cached and the file is never tried again.
				gSystemKeyStore.getEntries(new FileInputStream(javaHome + separator + SYSTEM_KEY_STORE_PATH));
			} catch (IOException e) {
				// no store file: no trusted keys
			}
		}
		return gSystemKeyStore;
	}

	/**
	 * Reads the entries of a store file into this store and closes the stream. Returns null,
	 * leaving the store as it was, when the stream can't be read or holds another version.
	 */
	public Enumeration getEntries(InputStream in) {
		Vector entries = new Vector();
		try {
			DataInputStream data = new DataInputStream(in);
			if (data.readInt() != VERSION)
				return null;
			// A count of zero or less reads no entries, and an entry cut short throws IOException,
			// which discards the partial list.
			for (int count = data.readInt(); count > 0; count--)
				entries.addElement(new Entry(data));
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
		fEntries = entries;
		return entries.elements();
	}

	public Enumeration getEntries() {
		return fEntries.elements();
	}

	/**
	 * The entry of the given subject, or null.
	 */
	public Entry getEntry(X500Principal subject) {
		// Searches in file order, so when two entries share a subject the first one wins.
		for (int i = 0; i < fEntries.size(); i++) {
			Entry entry = (Entry) fEntries.elementAt(i);
			if (entry.getSubject().equals(subject))
				return entry;
		}
		return null;
	}

	/**
	 * A trusted key: its subject, its DER-encoded public key, the protection domain of what it
	 * signs, its usage bits (1: SSL server authentication, 2: MIDlet suite install) and its
	 * validity period in milliseconds.
	 */
	public static class Entry {

		private X500Principal fSubject;
		private byte[] fPublicKey;
		private String fProtectionDomain;
		private int fUsage;
		private long fValidFrom;
		private long fValidTo;

		/**
		 * Reads the fields in exactly the order writeTo writes them: subject name, key length and
		 * bytes, domain, usage, then the two times.
		 */
		Entry(DataInputStream in) throws IOException {
			fSubject = new X500Principal(in.readUTF());
			fPublicKey = new byte[in.readInt()];
			in.readFully(fPublicKey);
			fProtectionDomain = in.readUTF();
			fUsage = in.readInt();
			fValidFrom = in.readLong();
			fValidTo = in.readLong();
		}

		public void writeTo(DataOutputStream out) throws IOException {
			out.writeUTF(fSubject.getName());
			out.writeInt(fPublicKey.length);
			out.write(fPublicKey);
			out.writeUTF(fProtectionDomain);
			out.writeInt(fUsage);
			out.writeLong(fValidFrom);
			out.writeLong(fValidTo);
		}

		public X500Principal getSubject() {
			return fSubject;
		}

		/**
		 * Wraps the stored bytes anew on each call; the key is decoded only when it checks a
		 * signature.
		 */
		public RSAPublicKey getPublicKey() {
			return new RSAPublicKey(fPublicKey);
		}

		/**
		 * Returns the held array itself, not a copy.
		 */
		public byte[] getPublicKeyBytes() {
			return fPublicKey;
		}

		public String getProtectionDomain() {
			return fProtectionDomain;
		}

		public int getUsage() {
			return fUsage;
		}

		public long getValidFrom() {
			return fValidFrom;
		}

		public long getValidTo() {
			return fValidTo;
		}
	}
}
