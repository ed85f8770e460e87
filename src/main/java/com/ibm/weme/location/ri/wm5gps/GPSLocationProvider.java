/*
 * Turns GPSDevice samples into Location objects and keeps the provider state in step with both the
 * device state and the quality of recent fixes. Each sample becomes a MutableLocation and is
 * judged valid or invalid. That judgement may change the provider state, and the location is then
 * always passed on through locationUpdated.
 */
package com.ibm.weme.location.ri.wm5gps;

import com.ibm.oti.vm.VM;
import com.ibm.weme.location.GenericLocationProvider;
import com.ibm.weme.location.LAPIMessage;
import com.ibm.weme.location.MutableLocation;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.QualifiedCoordinates;

public class GPSLocationProvider extends GenericLocationProvider implements GPSDeviceListener {

    GPSDevice fGPSDevice;

    long fLastValidLocationMillis = 0;

    int fGPSDeviceState;

    public GPSLocationProvider() {
    	if(!VM.callerIsBootstrap()){
    		throw new SecurityException();
    	}
        init(new GPSDevice());
    }

    protected void init(GPSDevice gpsDevice) {
        fGPSDevice = gpsDevice;
        fGPSDevice.setGPSDeviceListener(this);
        // A new device starts in STOPPED, a state it never reports as a change, so the provider
        // state is set here before start().
        gpsStateUpdated(fGPSDevice.getState()); // Adjust to current state.
        fGPSDevice.start();
    }

    protected void triggerAcquiringLocation() {
        fGPSDevice.locationRequestArrived();
    }

    public void gpsDataUpdated(GPSData gpsData) {
        MutableLocation location = createLocation(gpsData);
        // Valid data moves the state from TEMPORARILY_UNAVAILABLE to AVAILABLE. OUT_OF_SERVICE is
        // left alone here and changes only through gpsStateUpdated.
        if (getState() == TEMPORARILY_UNAVAILABLE) {
            if (location.isValid()) {
                setState(AVAILABLE);
                fLastValidLocationMillis = location.getTimestamp();
            }
        }
        else if (super.getState() == AVAILABLE) {
            if (! location.isValid()) {
                // With the default of 20, a last valid fix at 100000 ms and an invalid fix at
                // 120000 ms give 20000 >= 20000, so the state drops.
                if ((location.getTimestamp() - fLastValidLocationMillis) >= 
                    GPSConfig.PROVIDER_PATIENCE_WITH_INVALID * 1000) {
                    setState(TEMPORARILY_UNAVAILABLE);
                }
            }
            else {
                fLastValidLocationMillis = location.getTimestamp();
            }
        }
        // Invalid locations are passed on as well, marked through setValid.
        locationUpdated(location);
    }

    protected MutableLocation createLocation(GPSData gpsData) {
        MutableLocation location = new MutableLocation();
        QualifiedCoordinates coords = null;
        
        // Coordinates are built only when both latitude and longitude are present; otherwise the
        // location gets null coordinates.
        if (!Double.isNaN(gpsData.latitude) && !Double.isNaN(gpsData.longitude)) {
            try {
                coords = new QualifiedCoordinates(gpsData.latitude, gpsData.longitude, 
                        gpsData.altitude, 0F, 0F);
                
            } catch (IllegalArgumentException ex) {
                System.out.println(new StringBuffer("GPSLP> Exception occurred in createLocation. ").append(ex).toString());
                // Out-of-range values fall back to zero coordinates. Clearing latitude and
                // longitude makes the later isValidData call mark this location invalid.
                coords = new QualifiedCoordinates(0.0D, 0.0D, 0.0F, 0.0F, 0.0F);
                gpsData.latitude = Double.NaN;
                gpsData.longitude = Double.NaN;
            }
            
            // With the defaults, an HDOP of 1.5 gives 15 and a VDOP of 2.0 gives 40.
            coords.setHorizontalAccuracy(gpsData.horizontalPrecision * // HDOP
                    GPSConfig.HDOP_MULTIFLIER_FOR_ACCURACY);
            coords.setVerticalAccuracy(gpsData.verticalPrecision * // VDOP
                    GPSConfig.VDOP_MULTIFLIER_FOR_ACCURACY);            
        }
        
        location.setQualifiedCoordinates(coords);
        
        location.setCourse(gpsData.courseOverGround);
        location.setSpeed(gpsData.speedOverGround);

        location.setAddressInfo(createAddressInfo(gpsData));

        location.setTimestamp(gpsData.systemTimeMillis);
        location.setLocationMethod(GPSConfig.GPS_LOCATION_METHOD);
        // This must come after the fallback above, which may clear latitude and longitude, and
        // before fillExtraInfo, which reads the result.
        location.setValid(isValidData(gpsData));

        fillExtraInfo(location, gpsData);

        return location;
    }

    protected boolean isValidData(GPSData gpsData) {

        // The checks run in this order and the first failure decides. An HDOP of 0 is rejected
        // along with NaN and any value over MAX_VALID_HDOP.
        if (Float.isNaN(gpsData.horizontalPrecision) ||
            (gpsData.horizontalPrecision > GPSConfig.MAX_VALID_HDOP) || 
            gpsData.horizontalPrecision == 0.0F) {

            if (GPSConfig.GPS_DEBUG) {
                System.out.println(new StringBuffer("GPSLP> HDOP=").append(gpsData.horizontalPrecision).append(" Data is not valid").toString());
            }
            return false; // reject data with a bad dilution of precision.
        }

        if (Double.isNaN(gpsData.latitude) || Double.isNaN(gpsData.longitude)) {
            if (GPSConfig.GPS_DEBUG) {
                System.out.println(new StringBuffer("GPSLP> Lat=").append(gpsData.latitude).append(",Lon=").append(gpsData.longitude).append(" Data is not valid").toString());
            }
            return false;
        }

        if (gpsData.time == null) {
            if (GPSConfig.GPS_DEBUG) {
                System.out.println("GPSLP> UTC is null. Data is not valid");
            }
            return false;
        }
        
        // For example, a sample with HDOP 2.0, a time and a position but only 2 satellites is
        // invalid under the default minimum of 3.
        if (gpsData.satellitesUsed < GPSConfig.MIN_VALID_SATELLITE_USED) {
            if (GPSConfig.GPS_DEBUG) {
                System.out.println(new StringBuffer("GPSLP> STUsed=").append(gpsData.satellitesUsed).append(" Data is not valid").toString());
            }
            return false;
        }
        
        return true;
    }

    protected AddressInfo createAddressInfo(GPSData gpsData) {
        return null;
    }

    protected void fillExtraInfo(MutableLocation location, GPSData gpsData) {

        if (!location.isValid()) {
            location.setExtraInfo("text/plain", LAPIMessage
                .getString("GPSDeviceLocationProvider.InvalidLocationByWeakSignal")); //$NON-NLS-1$
        }
    }

    public void gpsStateUpdated(int state) {
        // STOPPED and RUNNING both mean no usable fix yet. INITIALIZED and unknown values leave
        // the state unchanged but are still recorded below.
        switch (state) {
        case GPSDevice.STOPPED:
            setState(TEMPORARILY_UNAVAILABLE);
            break;
        case GPSDevice.RUNNING:
            setState(TEMPORARILY_UNAVAILABLE); // becomes AVAILABLE once valid data arrives.
            break;
        case GPSDevice.DEVICE_ERROR:
            setState(OUT_OF_SERVICE);
            break;
        default:
            break; // ignore
        }
        fGPSDeviceState = state;
    }
}
