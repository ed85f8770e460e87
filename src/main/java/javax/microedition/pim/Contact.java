/*
 * Adds only field id constants to PIMItem; values are read through the inherited countValues and
 * get methods.
 */
package javax.microedition.pim;

/**
 * An entry of a ContactList, with the field ids of JSR 75.
 */
public interface Contact extends PIMItem {
	public static final int FORMATTED_NAME = 105;
	public static final int NICKNAME = 107;
	public static final int ORG = 109;
	public static final int PHOTO = 110;
	public static final int TEL = 115;
}
