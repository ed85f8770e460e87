/*
 * Receives samples and reported state changes from a GPSDevice.
 */
package com.ibm.weme.location.ri.wm5gps;

public interface GPSDeviceListener {

    void gpsDataUpdated(GPSData gpsData);

    void gpsStateUpdated(int gpsState);
}
