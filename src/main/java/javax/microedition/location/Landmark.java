/*
 * Carries a landmark's name, description, coordinates and address, plus the store association that
 * makeAssociation sets and belongsTo compares with a store's id.
 */
package javax.microedition.location;

/**
 * A named place. Once a landmark store holds it, it carries that store's id and its own id in the
 * store (makeAssociation), which the store checks before updating or deleting it.
 */
public class Landmark {
	String fName;
	String fDescription;
	QualifiedCoordinates fCoordinates;
	AddressInfo fAddressInfo;
	String fStoreID;
	String fID;

	public Landmark(String name, String description, QualifiedCoordinates coordinates,
			AddressInfo addressInfo) {
		// The name is the only value that may not be null; description, coordinates and address
		// may be.
		if (name == null) {
			throw new NullPointerException();
		}
		fName = name;
		fDescription = description;
		fCoordinates = coordinates;
		fAddressInfo = addressInfo;
	}

	public String getName() {
		return fName;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String description) {
		fDescription = description;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return fCoordinates;
	}

	public AddressInfo getAddressInfo() {
		return fAddressInfo;
	}

	/**
	 * The landmark's id in the store it belongs to, or null when no store holds it.
	 */
	String getID() {
		return fID;
	}

	/**
	 * False for a landmark no store has taken yet, since its store id is still null.
	 */
	boolean belongsTo(LandmarkStore store) {
		return fStoreID != null && fStoreID.equals(store.fID);
	}

	void makeAssociation(String storeID, String id) {
		fStoreID = storeID;
		fID = id;
	}
}
