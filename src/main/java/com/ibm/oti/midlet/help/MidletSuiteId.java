package com.ibm.oti.midlet.help;

public class MidletSuiteId {
	private String midletSuiteName;
	private String suiteVendorName;

	public MidletSuiteId(String name, String vendorName) {

		// Both parts are required, so the getters never return null and getId never contains
		// "null".
		if (name == null || vendorName == null) {
			throw new NullPointerException();
		}
		midletSuiteName = name;
		suiteVendorName = vendorName;
	}

	/**
	 * Compares two MIDletSuiteId objects.
	 * 
	 * @param midletSuiteId The MIDletSuiteId to compare with this MIDletSuiteId
	 * @return boolean true if both MIDletSuiteIds have the same id; false otherwise.
	 */
	public boolean equals(MidletSuiteId midletSuiteId) {
		// Both names must match exactly, with case. A null argument throws NullPointerException.
		if (getSuiteName().equals(midletSuiteId.getSuiteName()) && getVendorName().equals(midletSuiteId.getVendorName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the suite name.
	 * 
	 * @return String the name of the suite.
	 */
	public String getSuiteName() {
		return midletSuiteName;
	}

	/**
	 * Returns the vendor name.
	 * 
	 * @return String the vendor name.
	 */
	public String getVendorName() {
		return suiteVendorName;
	}
	
	/**
	 * Returns the suite id.
	 * 
	 * @return String the suiteId - MIDlet-Vendor-MIDlet-Name.
	 */
	public String getId() {
		// Vendor comes first: vendor "V" and suite "S" give "V-S".
		return getVendorName() + "-" + getSuiteName(); //$NON-NLS-1$
	}
}
