package javax.microedition.pim;

/**
 * A PIMList whose items are Contacts.
 */
public interface ContactList extends PIMList {
}
