/*
 * Loads the GPS provider's tuning values once, when the class is first initialized. Each public
 * static field is read by LAPIConfig.getProperty under the provider's class name and its own key,
 * and the literal in the call is passed as the default. GPSDevice and GPSLocationProvider read
 * these fields directly.
 */
package com.ibm.weme.location.ri.wm5gps;

import com.ibm.weme.location.LAPIConfig;

public class GPSConfig {

    public static int NMEA_END_OF_CLUMP;

    public static int SERIAL_TIMEOUT;

    /**
     * Given in seconds. After DEVICE_ERROR the device thread sleeps this value times 1000 ms
     * before retrying, which is 5000 ms by default.
     */
    public static int GPS_ERROR_RECOVERY_WAIT; // [sec]

    /**
     * Given in seconds. This is how long invalid fixes may follow the last valid one before the
     * provider drops from AVAILABLE to TEMPORARILY_UNAVAILABLE.
     */
    public static int PROVIDER_PATIENCE_WITH_INVALID; // [sec]

    public static int GPS_LOCATION_METHOD;

    /**
     * A fix whose horizontal DOP is above this value is invalid, so with the default 3.0 passes
     * and 3.1 fails.
     */
    public static float MAX_VALID_HDOP;

    public static int MIN_VALID_SATELLITE_USED;

    /**
     * Horizontal accuracy is HDOP times this value, so with the default of 10 an HDOP of 1.5 gives
     * 15.
     */
    public static float HDOP_MULTIFLIER_FOR_ACCURACY;

    public static float VDOP_MULTIFLIER_FOR_ACCURACY;

    public static boolean GPS_DEBUG;

    static {
        final String PROVIDER_NAME = "com.ibm.weme.location.ri.wm5gps.GPSLocationProvider";

        GPS_LOCATION_METHOD = LAPIConfig.getProperty(PROVIDER_NAME,
                                                     "GPS_LOCATION_METHOD",
                                                     589825);
        SERIAL_TIMEOUT = LAPIConfig.getProperty(PROVIDER_NAME, "SERIAL_TIMEOUT", 10);
        GPS_ERROR_RECOVERY_WAIT = LAPIConfig.getProperty(PROVIDER_NAME,
                                                         "GPS_ERROR_RECOVERY_WAIT",
                                                         5);
        PROVIDER_PATIENCE_WITH_INVALID = LAPIConfig.getProperty(PROVIDER_NAME,
                                                                "PROVIDER_PATIENCE_WITH_INVALID",
                                                                20);

        MAX_VALID_HDOP = LAPIConfig.getProperty(PROVIDER_NAME, "MAX_VALID_HDOP", 3.0F);
        MIN_VALID_SATELLITE_USED = LAPIConfig.getProperty(PROVIDER_NAME,
                                                          "MIN_VALID_SATELLITE_USED",
                                                          3);
        HDOP_MULTIFLIER_FOR_ACCURACY = LAPIConfig.getProperty(PROVIDER_NAME,
                                                              "HDOP_MULTIFLIER_FOR_ACCURACY",
                                                              10.0F);
        VDOP_MULTIFLIER_FOR_ACCURACY = LAPIConfig.getProperty(PROVIDER_NAME,
                                                              "VDOP_MULTIFLIER_FOR_ACCURACY",
                                                              20.0F);
        GPS_DEBUG = LAPIConfig.getProperty(PROVIDER_NAME, "GPS_DEBUG", false);
    }
}
