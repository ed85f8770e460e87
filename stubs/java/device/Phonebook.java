/*
 * Stands in for the device's phonebook, which javax.microedition.pim.PIM.getInstance() answers.
 * Its one list is the contact list: the file named by the property device.phonebook (no file, an
 * empty phonebook), read again at each openPIMList. One line per contact, in UTF-8:
 * "<name>;<nickname>;<organisation>;<number>;<number>..."; an empty field has no value. Photos
 * and writing are not supported.
 */
package device;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

/**
 * openPIMList parses each nonblank line into an Entry holding its fields in FIELDS order, with
 * every extra part going to TEL; Contacts hands them out in file order.
 */
public class Phonebook extends PIM {

	/** The fields of a line, in order; the last one repeats. */
	static final int[] FIELDS = {Contact.FORMATTED_NAME, Contact.NICKNAME, Contact.ORG, Contact.TEL};

	static int fieldIndex(int field) {
		for (int i = 0; i < FIELDS.length; i++) {
			if (FIELDS[i] == field) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The mode argument is ignored in this stub, unlike the PIM API, where a write-only list
	 * refuses reads.
	 */
	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("no such list: " + pimListType); //$NON-NLS-1$
		}
		Contacts list = new Contacts();
		String file = System.getProperty("device.phonebook"); //$NON-NLS-1$
		if (file == null) {
			return list;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")); //$NON-NLS-1$
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() > 0) {
						list.fContacts.addElement(new Entry(line.split(";", -1))); //$NON-NLS-1$
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PIMException(e.toString());
		}
		return list;
	}

	static class Contacts implements ContactList {

		Vector fContacts = new Vector();

		public String getName() {
			return "Contacts"; //$NON-NLS-1$
		}

		public boolean isSupportedField(int field) {
			return fieldIndex(field) != -1;
		}

		public Enumeration items() {
			return fContacts.elements();
		}
	}

	/** One line of the file; fValues[i] holds the values of FIELDS[i]. */
	static class Entry implements Contact {

		private Vector[] fValues = new Vector[FIELDS.length];

		Entry(String[] parts) {
			for (int i = 0; i < FIELDS.length; i++) {
				fValues[i] = new Vector();
			}
			for (int i = 0; i < parts.length; i++) {
				String value = parts[i].trim();
				if (value.length() > 0) {
					fValues[Math.min(i, FIELDS.length - 1)].addElement(value);
				}
			}
		}

		public int countValues(int field) {
			int i = fieldIndex(field);
			return i == -1 ? 0 : fValues[i].size();
		}

		public String getString(int field, int index) {
			int i = fieldIndex(field);
			if (i == -1) {
				throw new IllegalArgumentException();
			}
			return (String) fValues[i].elementAt(index);
		}

		public byte[] getBinary(int field, int index) {
			throw new IllegalArgumentException();
		}
	}
}
