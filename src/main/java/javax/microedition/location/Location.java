/*
 * Read-only view of a fix: every value sits in a protected field so that a subclass can set it,
 * and the getters only return them.
 */
package javax.microedition.location;

import java.util.Hashtable;

/**
 * A position fix as a provider reports it: coordinates with their accuracy, speed, course and
 * address when known, how and when it was taken, and whether it is valid. Providers fill it in
 * through com.ibm.weme.location.MutableLocation.
 */
public class Location {
	protected boolean fValid;
	protected long fTimestamp;
	protected QualifiedCoordinates fCoordinates;
	/**
	 * Speed and course start as NaN, which a fix that does not set them keeps.
	 */
	protected float fSpeed = Float.NaN;
	protected float fCourse = Float.NaN;
	protected int fLocationMethod;
	protected AddressInfo fAddressInfo;
	/** Extra information by MIME type, e.g. "text/plain". */
	protected Hashtable fExtraInfo = new Hashtable(2);

	protected Location() {
	}

	public boolean isValid() {
		return fValid;
	}

	public long getTimestamp() {
		return fTimestamp;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return fCoordinates;
	}

	public float getSpeed() {
		return fSpeed;
	}

	public float getCourse() {
		return fCourse;
	}

	public int getLocationMethod() {
		return fLocationMethod;
	}

	public AddressInfo getAddressInfo() {
		return fAddressInfo;
	}

	public String getExtraInfo(String mimeType) {
		// A null type gives null at once, since Hashtable.get would throw NullPointerException on
		// a null key.
		return mimeType == null ? null : (String) fExtraInfo.get(mimeType);
	}
}
