/*
 * Loads the device implementation by name on first use and keeps it.
 */
package javax.microedition.pim;

/**
 * The entry to the device's personal information databases (JSR 75). getInstance answers the
 * device's own implementation, the class device.Phonebook, which the device supplies.
 */
public abstract class PIM {

	public static final int CONTACT_LIST = 1;
	/**
	 * Has the same value as CONTACT_LIST but goes in the mode argument, not the list type.
	 */
	public static final int READ_ONLY = 1;

	private static PIM gInstance;

	protected PIM() {
	}

	public static synchronized PIM getInstance() {
		if (gInstance == null) {
			try {
				gInstance = (PIM) Class.forName("device.Phonebook").newInstance(); //$NON-NLS-1$
			} catch (Exception e) {
				// A failed load is not cached, so a later call tries again; the cause survives
				// only as text.
				throw new RuntimeException(e.toString());
			}
		}
		return gInstance;
	}

	/**
	 * Throws PIMException when the device has no list of that type or can't read it.
	 */
	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
