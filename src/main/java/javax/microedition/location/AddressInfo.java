/*
 * Stores each address field in a 17-slot array, reached by field id through index.
 */
package javax.microedition.location;

/**
 * The textual address of a location or landmark, one string per field id from 1 (extension) to
 * 17 (phone number); a field that is not set is null.
 */
public class AddressInfo {
	String[] fFields = new String[17];

	public AddressInfo() {
	}

	public String getField(int field) {
		return fFields[index(field)];
	}

	public void setField(int field, String value) {
		fFields[index(field)] = value;
	}

	/**
	 * Id 1 maps to slot 0 and 17 to slot 16; any other id throws before the array is touched.
	 */
	static int index(int field) {
		if (field < 1 || field > 17) {
			throw new IllegalArgumentException();
		}
		return field - 1;
	}
}
