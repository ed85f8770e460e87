/*
 * Loads the location configuration once, when the class initializes, from a properties file into a
 * shared table, and answers typed lookups from it. The path comes from the
 * com.ibm.weme.location.config.path system property, or else lib/lapi.config under java.home, and
 * LAPIUtils.load parses the file. Each lookup joins an optional provider name to a key and falls
 * back to the caller's default when the key is absent. A separate fixed table records which
 * optional operations are supported.
 */
package com.ibm.weme.location;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.Criteria;

public class LAPIConfig implements LAPIConstants {

    public static final String PROXIMITY_HANDLER_CLASS = "com.ibm.weme.location.BasicProximityHandler";
    /**
     * Read from proximity.interval with a default of 3 during class initialization; it stays 0 if
     * the file could not be loaded.
     */
    public static int PROXIMITY_INTERVAL;
    /**
     * When true, GenericLocationProvider.setState prints each state transition; it is read from
     * the unprefixed provider.state.debug key.
     */
    public static boolean PROVDER_STATE_DEBUG = false;
    public static final String DEFAULT_LANDMARKSTORE = "defaultLandmarkStore";
    public static final int MAX_NAME_LENGTH = 32;
    /**
     * Upper bound applied by truncateField.
     */
    public static final int MAX_STRING_FIELD_LENGTH = 32;

    // Available operation table
    static Hashtable gMethodSupportTable = new Hashtable(6);
    // Load methods and enables
    static {
        // Keys are ClassName.method strings, and isSupported returns the stored flag, so an entry
        // set to false, like Orientation.getOrientation, is reported unsupported just as an absent
        // one is.
        gMethodSupportTable.put("LandmarkStore.createLandmarkStore", new Boolean(true));
        gMethodSupportTable.put("LandmarkStore.deleteLandmarkStore", new Boolean(true));
        gMethodSupportTable.put("LandmarkStore.addCategory", new Boolean(true));
        gMethodSupportTable.put("LandmarkStore.deleteCategory", new Boolean(true));
        gMethodSupportTable.put("LocationProvider.proximityMonitoring", new Boolean(true));
        gMethodSupportTable.put("Orientation.getOrientation", new Boolean(false));
    }

    /**
     * Declared before the static block below so that its null initializer runs first; placed after
     * the block, it would wipe out the loaded table.
     */
    private static Hashtable configs = null;
    // Initialize the configure table
    static {
        try {
            configs = loadConfigurations();
            // These lookups read configs, so they must follow the load.
            PROXIMITY_INTERVAL = getProperty("proximity.interval", 3);
            PROVDER_STATE_DEBUG = getProperty(null, "provider.state.debug", false);
        } catch (IOException e) {
            // The configuration file could not be found
            e.printStackTrace();
        }        
    }

    /**
     * A path set by the system property is used with no fallback: if that file is missing, the
     * method throws rather than trying the default.
     */
    static Hashtable loadConfigurations() throws IOException {      
        // Try to load specified path
        String path;
        InputStream stream = null;
        if ((path = getSystemProperty("com.ibm.weme.location.config.path")) != null)
            stream = getStreamForPath(path, false);

        // Take a default path if it is not found
        if (path == null)
            stream = getStreamForPath("lib/lapi.config", true);

        // If cannot find it, raise an exception
        if (stream != null)
            return LAPIUtils.load(stream);
        else 
            throw new IOException(LAPIMessage.getString("LAPIConfig.NotFoundConfigFile"));
    }
    
    /**
     * Reads the property with this class's permissions, so callers lacking property permission do
     * not fail here.
     */
    private static String getSystemProperty(final String name){
        return (String)AccessController.doPrivileged(new PrivilegedAction(){
            public Object run() {
                return System.getProperty(name);
            }
        });
    }
    
    static InputStream getStreamForPath(String path, final boolean relative) {
        InputStream stream;
        // Paths are written with '/' and rebuilt with the platform separator.
        String separator = getSystemProperty("file.separator");
        final StringBuffer configPath = new StringBuffer();
        if (relative) { // A relative path is resolved against java.home
            String javahome = getSystemProperty("java.home");
            configPath.append(javahome);
            // Avoids a doubled separator when java.home already ends with one.
            if (!javahome.endsWith(separator))
                configPath.append(separator);
        }
        // Copies each '/'-separated segment and puts the separator between segments, so
        // lib/lapi.config with a backslash separator becomes lib\lapi.config after the java.home
        // prefix; a leading '/' gives an empty first segment and keeps the path absolute.
        for (int start = 0, end; start < path.length(); start = end + 1) {
            end = path.indexOf('/', start);
            configPath.append(path.substring(start, end == -1 ? path.length() : end));
            if (end == -1)
                break;
            configPath.append(separator);
        }
        
        try {
            stream = (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction(){

                public Object run() throws FileNotFoundException {
                    return new FileInputStream(configPath.toString());
                }
            });
        } catch(PrivilegedActionException pae) {
            // A missing or unreadable file arrives here wrapped; it is printed and null is
            // returned, which loadConfigurations turns into an IOException.
            pae.printStackTrace();
            stream = null;
        }
        return stream; 
    }

    // Returns a Vector containing all the providers configured in the supported properties file.
    public static Vector getSupportedProvider() {
        // The Vector holds every location.providers entry in file order, as collected by
        // LAPIUtils.put, or is null if the file gave none.
        return (Vector) configs.get("location.providers");
    }

    // Creates a Criteria object which is configured according to the properties.
    public static Criteria getCriteriaOf(String providerName) {
        // Configure
        Criteria criteria = new Criteria();
        // Each criterion is read from providerName.Key and defaults to false or 0 when the key is
        // absent.
        criteria.setCostAllowed(getProperty(providerName, "CostRequired", false));
        criteria.setAddressInfoRequired(getProperty(providerName, "AddressInfoProvided", false));
        criteria.setAltitudeRequired(getProperty(providerName, "AltitudeProvided", false));
        criteria.setSpeedAndCourseRequired(getProperty(providerName, "SpeedAndCourseProvided", false));
        criteria.setHorizontalAccuracy(getProperty(providerName, "HorizontalAccuracy", 0));
        criteria.setVerticalAccuracy(getProperty(providerName, "VerticalAccuracy", 0));
        criteria.setPreferredPowerConsumption(getProperty(providerName, "PowerConsumption", 0));
        criteria.setPreferredResponseTime(getProperty(providerName, "MaxResponseTime", 0));
        return criteria;
    }

    //== Helper methods handy to retrieve values from properties ==
    public static int getProperty(String name, int theDefault) {
        return getProperty(null, name, theDefault);
    }

    public static int getProperty(String providerName, String name, int theDefault) {
        // A value that is present but not numeric makes Integer.parseInt throw
        // NumberFormatException instead of returning the default.
        String value = (String) configs.get(getKey(providerName, name));
        if (value == null)
            return theDefault;
        else
            return Integer.parseInt(value);
    }

    public static boolean getProperty(String providerName, String name, boolean theDefault) {
        String value = (String) configs.get(getKey(providerName, name));
        // Any value other than true, in any letter case, gives false, not the default.
        if (value == null)
            return theDefault;
        else if (value.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    public static float getProperty(String providerName, String name, float theDefault) {
        String value = (String) configs.get(getKey(providerName, name));
        if (value == null)
            return theDefault;
        else
            return Float.parseFloat(value);
    }

    public static long getProperty(String providerName, String name, long theDefault) {
        String value = (String) configs.get(getKey(providerName, name));
        if (value == null)
            return theDefault;
        else
            return Long.parseLong(value);
    }

    public static String getProperty(String providerName, String name, String theDefault) {
        String value = (String) configs.get(getKey(providerName, name));
        if (value == null)
            return theDefault;
        else
            return value;
    }

    /**
     * GenericLocationProvider passes its runtime class name here, so a provider P asking for
     * MaxResponseTime looks up P.MaxResponseTime; a null provider looks up the bare key.
     */
    static String getKey(String providerName, String name) {
        if (providerName == null)
            return name;
        else
            return new StringBuffer(providerName).append(".").append(name).toString();
    }

    //== Helper method for checking method support ==
    public static boolean isSupported(String methodName) {
        // Names that are not in the table count as unsupported.
        Object support = gMethodSupportTable.get(methodName);
        if (support != null) {
            return ((Boolean) support).booleanValue();
        } else {
            return false;
        }
    }

    public static String truncateField(String s) {
        // Null passes through, and a string longer than MAX_STRING_FIELD_LENGTH keeps only its
        // first 32 characters.
        return (s == null) ? s
            : (s.length() > MAX_STRING_FIELD_LENGTH) ? s.substring(0, MAX_STRING_FIELD_LENGTH) : s;
    }
}
