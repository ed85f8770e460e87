/*
 * Exposes setters for the fields Location keeps, so a decoder can build a fix step by step.
 * isEqual then compares it with another fix, ignoring the timestamp, address, location method and
 * extra info.
 */
package com.ibm.weme.location;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

/**
 * A Location that providers fill in field by field as a fix is decoded.
 */
public class MutableLocation extends Location {

	public MutableLocation() {
	}

	public void setQualifiedCoordinates(QualifiedCoordinates coordinates) {
		fCoordinates = coordinates;
	}

	public void setSpeed(float speed) {
		fSpeed = speed;
	}

	public void setCourse(float course) {
		fCourse = course;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
		fAddressInfo = addressInfo;
	}

	public void setTimestamp(long timestamp) {
		fTimestamp = timestamp;
	}

	public void setLocationMethod(int method) {
		fLocationMethod = method;
	}

	public void setValid(boolean valid) {
		fValid = valid;
	}

	public void setExtraInfo(String mimeType, String info) {
		// Entries are keyed by MIME type.
		fExtraInfo.put(mimeType, info);
	}

	/**
	 * True when both report the same fix apart from the time: same validity, position, altitude,
	 * speed and course (NaN equals NaN).
	 */
	public boolean isEqual(MutableLocation other) {
		if (other == null || fValid != other.fValid || !same(fSpeed, other.fSpeed)
				|| !same(fCourse, other.fCourse)) {
			return false;
		}
		// Two missing coordinates count as equal; one missing counts as different.
		if (fCoordinates == null || other.fCoordinates == null) {
			return fCoordinates == other.fCoordinates;
		}
		// Double.compare, unlike ==, treats NaN as equal to itself but tells 0.0 from -0.0.
		return Double.compare(fCoordinates.getLatitude(), other.fCoordinates.getLatitude()) == 0
				&& Double.compare(fCoordinates.getLongitude(), other.fCoordinates.getLongitude()) == 0
				&& same(fCoordinates.getAltitude(), other.fCoordinates.getAltitude());
	}

	static boolean same(float a, float b) {
		// For example, same(Float.NaN, Float.NaN) is true although NaN == NaN is false, and
		// same(0.0f, -0.0f) is false.
		return Float.compare(a, b) == 0;
	}
}
