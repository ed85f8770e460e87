/*
 * Holds one GPS sample that is filled by the native event wait and then handed to the listener.
 * NaN in a numeric field, or null in time, marks a value the sample did not carry, and
 * GPSLocationProvider tests these markers when judging validity.
 */
package com.ibm.weme.location.ri.wm5gps;

public class GPSData {
	public long systemTimeMillis = 0;
	public String time = null;
	public double latitude = Double.NaN;
	public double longitude = Double.NaN;
	public float altitude = Float.NaN;
	public float speedOverGround = Float.NaN;
	public float courseOverGround = Float.NaN;
	public float magneticVariation = Float.NaN;
	public float positionPrecision = Float.NaN; // Position DOP
	public float horizontalPrecision = Float.NaN; // Horizontal DOP
	public float verticalPrecision = Float.NaN; // Vertical DOP
	public boolean status = false;
	public int satellitesUsed;

	/**
	 * Resets every field to its declared default so the one reused instance carries nothing from
	 * one sample into the next. It must stay in step with the field initializers above.
	 */
	public void clear() {
		systemTimeMillis = 0;
		time = null;
		latitude = Double.NaN;
		longitude = Double.NaN;
		altitude = Float.NaN;
		speedOverGround = Float.NaN;
		courseOverGround = Float.NaN;
		magneticVariation = Float.NaN;
		positionPrecision = Float.NaN; // Position DOP
		horizontalPrecision = Float.NaN; // Horizontal DOP
		verticalPrecision = Float.NaN; // Vertical DOP
		status = false;
		satellitesUsed = 0;
	}
	
	public String toString() {
	    return new StringBuffer("[GPSData] valid= ").append(status).append(", latitude= ")
	    .append(latitude).append(", longitude= ").append(longitude).append(", HDOP= ")
	    .append(horizontalPrecision).append(", satellitesUsed= ")
	    .append(satellitesUsed).toString();
	}
}
