/*
 * Reads the values of one field by position, either as a string or as raw bytes.
 */
package javax.microedition.pim;

/**
 * One entry of a PIMList. A field holds values 0 to countValues(field) - 1; asking for any other
 * index throws IndexOutOfBoundsException.
 */
public interface PIMItem {
	public int countValues(int field);
	public String getString(int field, int index);
	public byte[] getBinary(int field, int index);
}
