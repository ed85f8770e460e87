/*
 * Names a list, tells which field ids it supports, and enumerates its items.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * A list of PIM items of one type, e.g. the contacts of a phonebook.
 */
public interface PIMList {
	public String getName();
	public boolean isSupportedField(int field);
	public Enumeration items() throws PIMException;
}
