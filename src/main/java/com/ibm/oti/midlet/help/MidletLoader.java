/*
 * Keeps each suite's metadata, permission modes and record-store files on disk, mapping suite ids
 * and store names to numbered folders and files through two NameList files. Every public entry
 * point brackets its work with acquireStore and releaseStore and rereads the list files each time.
 * suiteFolder and storeFile turn a suite id and a store name into slots, creating slots only when
 * asked. The flag methods read or write the header int of a store file directly.
 */
package com.ibm.oti.midlet.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import com.ibm.oti.multimidlet.BaseEntity;

/**
 * The device's store of installed suites: each suite's metadata entries (by class and key), its
 * permission modes and its record stores. All of it lives under <java.home>/suites. suites.lst
 * names one suite a line; the line number is the suite's folder. A suite's folder holds one
 * <class>.properties file per metadata class and stores.lst, which names one record store a
 * line; the line number names the store's file, <n>.rms. An emptied line is a free slot. The
 * flags of a store (authmode, writable) are the int at offset 4 of its file's header, which the
 * record-store natives create and leave alone.
 * acquireStore/releaseStore bracket each change; they also hold a lock on a file, so the VMs of
 * other suites wait too.
 */
public class MidletLoader {

	/**
	 * All paths hang off the JVM's java.home, so every VM started from the same installation
	 * shares this store.
	 */
	static final File gRoot = new File(System.getProperty("java.home"), "suites"); //$NON-NLS-1$
	/** The metadata class that holds a suite's permission modes. */
	static final String PERMISSION_MODES = "permissionModes"; //$NON-NLS-1$
	/**
	 * FLAGS_OFFSET is a byte offset into a store file; FLAG_ANY and FLAG_WRITABLE are bits of the
	 * int stored there.
	 */
	static final int FLAGS_OFFSET = 4, FLAG_ANY = 1, FLAG_WRITABLE = 2;

	/**
	 * gOwner and gDepth make the store lock reentrant per thread: gOwner is the holding thread and
	 * gDepth counts its nested acquires, and both change only inside the class-level synchronized
	 * methods.
	 */
	private static Thread gOwner;
	private static int gDepth;
	/**
	 * The lock file is opened and locked on the outermost acquire and closed on the matching
	 * release, which also drops the FileLock.
	 */
	private static RandomAccessFile gLockFile;
	private static FileLock gFileLock;

	/**
	 * The entries of one metadata class of a suite, as read when it was got; save writes them
	 * back, for the suite given.
	 */
	public static class Metadata {
		private String fClassName;
		private Properties fEntries = new Properties();

		Metadata(String className) {
			fClassName = className;
		}

		public String getEntry(String key) {
			return fEntries.getProperty(key);
		}

		/** A null value removes the entry. */
		public void setEntry(String key, String value) {
			if (value == null)
				fEntries.remove(key);
			else
				fEntries.put(key, value);
		}

		/**
		 * Writes every entry to <class>.properties in the suite's folder, replacing the whole file
		 * and creating the folder and its slot when the suite has none.
		 */
		public void save(MidletSuiteId id) throws IOException {
			acquireStore();
			try {
				FileOutputStream out = new FileOutputStream(new File(suiteFolder(id, true), fClassName + ".properties")); //$NON-NLS-1$
				try {
					fEntries.store(out, null);
				} finally {
					out.close();
				}
			} finally {
				releaseStore();
			}
		}
	}

	/**
	 * A list file: one name a line, '\' and newline escaped. A name's line number, from 1, names
	 * its folder or file; an empty line is a free slot.
	 */
	abstract static class NameList {
		File fFile;
		Vector fNames = new Vector();

		NameList(File file) {
			fFile = file;
		}

		static String contents(File file) throws IOException {
			if (!file.exists())
				return ""; //$NON-NLS-1$
			// The whole file is read into one array sized by its length and decoded as UTF-8; a
			// missing file reads as an empty list.
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int done = 0, n;
				// read may return fewer bytes than asked, so the loop repeats until the array is
				// full or the stream ends.
				while (done < bytes.length && (n = in.read(bytes, done, bytes.length - done)) > 0)
					done += n;
			} finally {
				in.close();
			}
			return new String(bytes, "UTF-8"); //$NON-NLS-1$
		}

		void load(Reader reader) throws IOException {
			StringBuffer name = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				// Each newline ends a name, and only names ended by a newline are kept; save
				// writes a newline after every name.
				if (c == '\n') {
					fNames.addElement(name.toString());
					name.setLength(0);
				} else if (c == '\\') {
					// An escaped 'n' becomes a newline and an escaped other character is kept as
					// it is, so a doubled backslash becomes one backslash.
					c = reader.read();
					name.append(c == 'n' ? '\n' : (char) c);
				} else {
					name.append((char) c);
				}
			}
		}

		void save() throws IOException {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < fNames.size(); i++) {
				String name = (String) fNames.elementAt(i);
				for (int j = 0; j < name.length(); j++) {
					char c = name.charAt(j);
					// A backslash or newline inside a name is escaped so that one line always
					// holds exactly one name; a name a\b is written as a\\b.
					if (c == '\\' || c == '\n')
						text.append('\\');
					text.append(c == '\n' ? 'n' : c);
				}
				text.append('\n');
			}
			// The parent folder is made first, since the list may be the first file in a new suite
			// folder.
			fFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(fFile);
			try {
				out.write(text.toString().getBytes("UTF-8")); //$NON-NLS-1$
			} finally {
				out.close();
			}
		}

		/** The slot of a name, or 0; with add set, a missing name takes the first free slot. */
		int slot(String name, boolean add) throws IOException {
			// An empty name never has a slot, because empty lines mark free slots.
			if (name.length() == 0)
				return 0;
			int i = fNames.indexOf(name);
			if (i == -1 && add) {
				// A missing name reuses the first emptied line before growing the list: with ["a",
				// "", "c"], adding "d" fills index 1 and returns slot 2.
				i = fNames.indexOf(""); //$NON-NLS-1$
				if (i == -1) {
					i = fNames.size();
					fNames.addElement(name);
				} else {
					fNames.setElementAt(name, i);
				}
				// The list is saved at once, so the slot is claimed on disk before the caller
				// creates files under it.
				save();
			}
			// A name not found, with add not set, leaves i at -1, so the result is 0.
			return i + 1;
		}

		void free(int slot) throws IOException {
			// The line is blanked rather than removed, so later names keep their slot numbers and
			// their folders or files stay matched.
			fNames.setElementAt("", slot - 1); //$NON-NLS-1$
			save();
		}
	}

	/** The suites that have data here, by MidletSuiteId.getId(). */
	static final class MidletList extends NameList {
		MidletList() throws IOException {
			super(new File(gRoot, "suites.lst")); //$NON-NLS-1$
			load(new MidletListReader(this, contents(fFile)));
		}
	}

	/** The record stores of one suite, by name. */
	static final class StoreList extends NameList {
		StoreList(File suiteFolder) throws IOException {
			super(new File(suiteFolder, "stores.lst")); //$NON-NLS-1$
			load(new StoreListReader(this, contents(fFile)));
		}
	}

	/** The suite of the entity that the calling thread runs for. */
	public static MidletSuiteId getMidletSuiteId() {
		return BaseEntity.getCurrentBaseEntity().getMidletSuiteId();
	}

	/** Waits until no other thread, here or in another VM, holds the store. Calls nest. */
	public static synchronized void acquireStore() {
		Thread current = Thread.currentThread();
		boolean interrupted = false;
		// A thread waits while another one holds the store; the owner itself passes through, so
		// nested calls do not deadlock.
		while (gOwner != null && gOwner != current) {
			try {
				MidletLoader.class.wait();
			} catch (InterruptedException e) {
				// An interrupt does not end the wait; it is remembered and restored once the store
				// is taken.
				interrupted = true;
			}
		}
		if (interrupted)
			current.interrupt();
		gOwner = current;
		// Only the outermost acquire opens the lock file and takes its lock; nested acquires only
		// raise the count.
		if (gDepth++ == 0) {
			try {
				gRoot.mkdirs();
				gLockFile = new RandomAccessFile(new File(gRoot, "lock"), "rw"); //$NON-NLS-1$ //$NON-NLS-2$
				gFileLock = gLockFile.getChannel().lock();
			} catch (IOException e) {
				// without the file lock only this VM's threads are kept apart
			}
		}
	}

	public static synchronized void releaseStore() {
		// A thread that does not own the store changes nothing, so a release without a matching
		// acquire is ignored.
		if (gOwner != Thread.currentThread())
			return;
		// Only the release matching the outermost acquire gives up the file and wakes the waiting
		// threads.
		if (--gDepth == 0) {
			try {
				// Closing the file also closes its channel, which releases the FileLock taken on
				// it.
				if (gLockFile != null)
					gLockFile.close();
			} catch (IOException e) {
				// the lock goes with the file
			}
			gLockFile = null;
			gFileLock = null;
			gOwner = null;
			MidletLoader.class.notifyAll();
		}
	}

	/** Nothing is kept in memory between calls, so what other VMs wrote is always seen. */
	public static void refresh() {
	}

	/** The folder of a suite; null if the suite has none and create is not set. */
	static File suiteFolder(MidletSuiteId id, boolean create) throws IOException {
		// The suite list is reread on every call, so slots given out by other VMs are seen; with
		// create set, an unlisted suite takes a slot and its folder is made.
		int slot = new MidletList().slot(id.getId(), create);
		if (slot == 0)
			return null;
		File folder = new File(gRoot, String.valueOf(slot));
		if (create)
			folder.mkdirs();
		return folder;
	}

	/** The file of a record store; null if it has none and create is not set. */
	static File storeFile(MidletSuiteId id, String name, boolean create) throws IOException {
		File folder = suiteFolder(id, create);
		// A missing suite folder means no store. With create set, both the suite and the store get
		// slots, so a new store in slot 3 is <folder>/3.rms.
		int slot = folder == null ? 0 : new StoreList(folder).slot(name, create);
		return slot == 0 ? null : new File(folder, slot + ".rms"); //$NON-NLS-1$
	}

	/** The entries of a metadata class of a suite (null: the current suite); empty if none. */
	public static Metadata getMetadataClass(MidletSuiteId id, String className) {
		if (id == null)
			id = getMidletSuiteId();
		// This empty Metadata is the answer when reading fails, so callers never receive null.
		Metadata metadata = new Metadata(className);
		acquireStore();
		try {
			metadata = readMetadata(id, className);
		} catch (IOException e) {
			// unreadable metadata counts as none
		} finally {
			releaseStore();
		}
		return metadata;
	}

	/** The stored entries of a metadata class of a suite; the caller holds the store. */
	private static Metadata readMetadata(MidletSuiteId id, String className) throws IOException {
		// A suite with no folder, or no file for this class, gives empty entries, and nothing is
		// created on disk.
		Metadata metadata = new Metadata(className);
		File folder = suiteFolder(id, false);
		File file = folder == null ? null : new File(folder, className + ".properties"); //$NON-NLS-1$
		if (file != null && file.exists()) {
			FileInputStream in = new FileInputStream(file);
			try {
				metadata.fEntries.load(in);
			} finally {
				in.close();
			}
		}
		return metadata;
	}

	public static String getMetadataEntry(MidletSuiteId id, String className, String key) {
		return getMetadataClass(id, className).getEntry(key);
	}

	/** Sets one entry and saves it at once; a failed save leaves the stored entries as they were. */
	public static void setMetadataEntry(MidletSuiteId id, String className, String key, String value) {
		acquireStore();
		try {
			// The entries are reread and saved within a single hold of the store, so other holders
			// cannot change them in between.
			Metadata metadata = readMetadata(id == null ? getMidletSuiteId() : id, className);
			metadata.setEntry(key, value);
			metadata.save(id);
		} catch (IOException e) {
			// nothing was changed
		} finally {
			releaseStore();
		}
	}

	/** The mode stored for a permission of a suite; 0 if none. */
	public static int getPermissionMode(MidletSuiteId id, String permission) {
		String mode = getMetadataEntry(id, PERMISSION_MODES, permission);
		// A stored value that is not a number makes Integer.parseInt throw NumberFormatException.
		return mode == null ? 0 : Integer.parseInt(mode);
	}

	public static int getPermissionMode(String permission) {
		return getPermissionMode(getMidletSuiteId(), permission);
	}

	public static void setPermissionMode(MidletSuiteId id, String permission, int mode) {
		setMetadataEntry(id, PERMISSION_MODES, permission, String.valueOf(mode));
	}

	public static void setPermissionMode(String permission, int mode) {
		setPermissionMode(getMidletSuiteId(), permission, mode);
	}

	/** The path of a record store's file. A store not yet listed is given a file name here. */
	public static String getStorePath(MidletSuiteId id, String name) throws RecordStoreException {
		// An empty name is refused because an empty list line marks a free slot.
		if (name.length() == 0)
			throw new IllegalArgumentException();
		acquireStore();
		try {
			// Asking for the path creates the suite folder and the store's slot, but not the store
			// file itself.
			return storeFile(id, name, true).getPath();
		} catch (IOException e) {
			throw new RecordStoreException(e.getMessage());
		} finally {
			releaseStore();
		}
	}

	/** The flags in the store's header, or -1 when the store does not exist. */
	static int getFlags(MidletSuiteId id, String name) {
		acquireStore();
		try {
			File file = storeFile(id, name, false);
			// A listed name whose file is missing counts as no store.
			if (file == null || !file.exists())
				return -1;
			RandomAccessFile store = new RandomAccessFile(file, "r"); //$NON-NLS-1$
			try {
				store.seek(FLAGS_OFFSET);
				// The int read holds the FLAG_ANY and FLAG_WRITABLE bits. A file shorter than the
				// offset plus four bytes throws EOFException, which the catch below turns into -1.
				return store.readInt();
			} finally {
				store.close();
			}
		} catch (IOException e) {
			return -1;
		} finally {
			releaseStore();
		}
	}

	public static boolean storeExists(MidletSuiteId id, String name) {
		return getFlags(id, name) != -1;
	}

	/** Another suite may open a store whose authmode is AUTHMODE_ANY; its own suite always may. */
	public static boolean storeAccessible(MidletSuiteId id, String name) {
		int flags = getFlags(id, name);
		// Flags 2 (writable but private) give access only to the owning suite, while flags 1 or 3
		// give access to every suite.
		return flags != -1 && ((flags & FLAG_ANY) != 0 || id.equals(getMidletSuiteId()));
	}

	public static boolean storeWritable(MidletSuiteId id, String name) {
		int flags = getFlags(id, name);
		return flags != -1 && (flags & FLAG_WRITABLE) != 0;
	}

	/** Writes the authmode (RecordStore.AUTHMODE_ANY or _PRIVATE) and writable into the header. */
	public static void setFlags(MidletSuiteId id, String name, int authmode, boolean writable) throws RecordStoreException {
		acquireStore();
		try {
			RandomAccessFile store = new RandomAccessFile(storeFile(id, name, false), "rw"); //$NON-NLS-1$
			try {
				store.seek(FLAGS_OFFSET);
				// An authmode of 1 sets FLAG_ANY and any other value leaves it clear; writable
				// adds FLAG_WRITABLE, so AUTHMODE_ANY with writable stores 3.
				store.writeInt((authmode == 1 ? FLAG_ANY : 0) | (writable ? FLAG_WRITABLE : 0));
			} finally {
				store.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.getMessage());
		} finally {
			releaseStore();
		}
	}

	/** Deletes a store's file and its name. */
	public static void removeStore(MidletSuiteId id, String name) throws RecordStoreException {
		acquireStore();
		try {
			File folder = suiteFolder(id, false);
			StoreList stores = folder == null ? null : new StoreList(folder);
			int slot = stores == null ? 0 : stores.slot(name, false);
			if (slot != 0) {
				// The store's file is deleted first, then its line is blanked so the next new
				// store can take the slot.
				new File(folder, slot + ".rms").delete(); //$NON-NLS-1$
				stores.free(slot);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.getMessage());
		} finally {
			releaseStore();
		}
	}

	/** The names of a suite's record stores; null if it has none. */
	public static String[] listStores(MidletSuiteId id) {
		Vector names = new Vector();
		acquireStore();
		try {
			File folder = suiteFolder(id, false);
			StoreList stores = folder == null ? null : new StoreList(folder);
			for (int i = 0; stores != null && i < stores.fNames.size(); i++) {
				// Only listed names whose file exists are returned, so a name given a slot by
				// getStorePath whose file was never created is left out.
				if (new File(folder, (i + 1) + ".rms").exists()) //$NON-NLS-1$
					names.addElement(stores.fNames.elementAt(i));
			}
		} catch (IOException e) {
			// an unreadable list names no stores
		} finally {
			releaseStore();
		}
		// A suite without stores gives null, not an empty array.
		if (names.size() == 0)
			return null;
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	/** Deletes all the record stores of a suite. */
	public static void deleteMidletSuiteRMS(MidletSuiteId id) {
		deleteSuiteFiles(id, ".rms", "stores.lst"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Deletes all the metadata and permission modes of a suite. */
	public static void deleteMidletSuiteMetadata(MidletSuiteId id) {
		deleteSuiteFiles(id, ".properties", null); //$NON-NLS-1$
	}

	/** Deletes a suite's files that end with suffix, and the one named list; an emptied folder goes with its slot. */
	private static void deleteSuiteFiles(MidletSuiteId id, String suffix, String list) {
		acquireStore();
		try {
			File folder = suiteFolder(id, false);
			String[] files = folder == null ? new String[0] : folder.list();
			for (int i = 0; i < files.length; i++) {
				// A null list matches no file name, so for metadata only the suffix decides.
				if (files[i].endsWith(suffix) || files[i].equals(list))
					new File(folder, files[i]).delete();
			}
			// folder.delete succeeds only on an empty folder, so the suite keeps its slot while
			// record stores or metadata remain; the slot is freed once both have been deleted.
			if (folder != null && folder.delete()) {
				MidletList suites = new MidletList();
				suites.free(suites.slot(id.getId(), false));
			}
		} catch (IOException e) {
			// what could not be deleted stays
		} finally {
			releaseStore();
		}
	}
}
