/*
 * Three-way ordering of two raw records, using the fixed constants -1, 0 and 1.
 */
package javax.microedition.rms;

/**
 * Orders the records that a RecordEnumeration returns.
 */
public interface RecordComparator {

	public static final int EQUIVALENT = 0;
	public static final int FOLLOWS = 1;
	public static final int PRECEDES = -1;

	/** Returns PRECEDES when rec1 comes before rec2, FOLLOWS when after, else EQUIVALENT. */
	public int compare(byte[] rec1, byte[] rec2);
}
