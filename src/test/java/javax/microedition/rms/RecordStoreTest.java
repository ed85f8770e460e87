/*
 * Checks record stores across closing, enumeration, sharing between suites and suite deletion.
 * Before each test, the current thread is set to an entity of suite A, and A's stores and metadata
 * are deleted so every test starts empty. runAs switches the suite of the calling thread, which
 * decides whose stores openRecordStore reaches. add stores a string's bytes and returns the new
 * record id.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.multimidlet.BaseEntity;

public class RecordStoreTest {
	/**
	 * Two suites with the same vendor "Test" and different names. From B, openRecordStore with a
	 * name, vendor and suite reaches A's stores.
	 */
	static final MidletSuiteId A = new MidletSuiteId("SuiteA", "Test"), B = new MidletSuiteId("SuiteB", "Test");

	@Before
	public void setUp() {
		device.Launcher.boot();
		// The thread is set to suite A before the deletes. Each test then runs as A unless it
		// switches.
		runAs(A);
		MidletLoader.deleteMidletSuiteRMS(A);
		MidletLoader.deleteMidletSuiteMetadata(A);
	}

	static void runAs(MidletSuiteId suite) {
		// A default entity gets the suite id, and binding it to the current thread makes storage
		// calls from this thread count as that suite's.
		BaseEntity entity = BaseEntity.createDefaultEntity(null);
		entity.setMidletSuiteId(suite);
		Entity.setThreadsEntity(Thread.currentThread(), entity);
	}

	static int add(RecordStore rs, String s) throws RecordStoreException {
		return rs.addRecord(s.getBytes(), 0, s.length());
	}

	@Test
	public void recordsAndIdsOutliveClose() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("keep", true);
		add(rs, "a");
		add(rs, "b");
		// Ids 1, 2 and 3 are handed out. Deleting 3 leaves a gap that must survive reopening.
		rs.deleteRecord(add(rs, "c"));
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("keep", false);
		assertEquals(2, rs.getNumRecords());
		assertEquals("b", new String(rs.getRecord(2)));
		// The next id stays 4 after closing and reopening, so the id of the deleted record is not
		// reused.
		assertEquals(4, rs.getNextRecordID());
		assertEquals(4, add(rs, "d"));
		try {
			// Id 3 was deleted, so reading it throws InvalidRecordIDException.
			rs.getRecord(3);
			fail();
		} catch (InvalidRecordIDException e) {
		}
		try {
			// Copying the one-byte record "d" to offset 1 of a one-byte buffer runs past its end.
			rs.getRecord(4, new byte[1], 1);
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		rs.closeRecordStore();
	}

	@Test
	public void enumerationFiltersSortsAndFollowsChanges() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("enum", true);
		add(rs, "c");
		add(rs, "x");
		add(rs, "a");
		// The filter drops records starting with 'x', and the comparator orders by first byte. The
		// last argument, true, keeps the enumeration updated as the store changes.
		RecordEnumeration re = rs.enumerateRecords(new RecordFilter() {
			public boolean matches(byte[] candidate) {
				return candidate[0] != 'x';
			}
		}, new RecordComparator() {
			public int compare(byte[] r1, byte[] r2) {
				return r1[0] < r2[0] ? PRECEDES : r1[0] > r2[0] ? FOLLOWS : EQUIVALENT;
			}
		}, true);
		assertEquals("a", new String(re.nextRecord()));
		add(rs, "b");
		// "b" was added after the enumeration was made, yet it appears in its sorted place because
		// the enumeration is kept updated.
		assertEquals("b", new String(re.nextRecord()));
		assertEquals("c", new String(re.nextRecord()));
		// numRecords counts only the three records that pass the filter: a, b and c.
		assertEquals(3, re.numRecords());
		re.reset();
		// Ids are c = 1, x = 2, a = 3 and b = 4. After reset, previousRecordId moves to the last
		// record in order, "c", whose id is 1.
		assertEquals(1, re.previousRecordId());
		rs.closeRecordStore();
	}

	@Test
	public void otherSuiteOpensSharedStoreOnly() throws Exception {
		// AUTHMODE_ANY with writable false lets other suites open the store for reading but not
		// for adding.
		RecordStore.openRecordStore("shared", true, RecordStore.AUTHMODE_ANY, false).closeRecordStore();
		RecordStore rs = RecordStore.openRecordStore("private", true);
		add(rs, "p");
		rs.closeRecordStore();
		runAs(B);
		// From suite B, vendor "Test" and suite "SuiteA" name A's shared store. Adding to it
		// throws SecurityException because the store is not writable by others.
		rs = RecordStore.openRecordStore("shared", "Test", "SuiteA");
		try {
			add(rs, "s");
			fail();
		} catch (SecurityException e) {
		}
		rs.closeRecordStore();
		try {
			// The private store was created with default authorization, so another suite may not
			// open it at all.
			RecordStore.openRecordStore("private", "Test", "SuiteA");
			fail();
		} catch (SecurityException e) {
		}
	}

	@Test
	public void deletingSuiteRemovesItsStores() throws Exception {
		RecordStore.openRecordStore("gone", true).closeRecordStore();
		// Sets a permission mode so the test can check that deleting the suite's metadata resets
		// it to 0.
		MidletLoader.setPermissionMode("javax.microedition.io.Connector.sms", 5);
		assertArrayEquals(new String[] {"gone"}, MidletLoader.listStores(A));
		MidletLoader.deleteMidletSuiteRMS(A);
		MidletLoader.deleteMidletSuiteMetadata(A);
		// Once the suite has no stores, listStores gives null, not an empty array.
		assertNull(MidletLoader.listStores(A));
		assertEquals(0, MidletLoader.getPermissionMode("javax.microedition.io.Connector.sms"));
		try {
			RecordStore.openRecordStore("gone", false);
			fail();
		} catch (RecordStoreNotFoundException e) {
		}
	}
}
