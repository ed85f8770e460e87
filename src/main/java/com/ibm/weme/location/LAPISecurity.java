/*
 * Maps each location permission name to a LocationPermission of the same name, built once at class
 * load, and checks the caller against it through the installed SecurityManager. Callers such as
 * GenericLocationProvider pass a name like javax.microedition.location.Location before they act.
 */
package com.ibm.weme.location;

import java.security.Permission;
import java.util.Hashtable;

public class LAPISecurity {

    /**
     * Filled only by the static block below and private, so after class load it is only read.
     */
    private static final Hashtable m_permissions = new Hashtable();
    
    static {
        m_permissions.put(
                          "javax.microedition.location.LandmarkStore.category",
                          new LocationPermission(
                                                 "javax.microedition.location.LandmarkStore.category"));

        m_permissions.put(
                          "javax.microedition.location.LandmarkStore.write",
                          new LocationPermission(
                                                 "javax.microedition.location.LandmarkStore.write"));

        m_permissions.put(
                          "javax.microedition.location.ProximityListener",
                          new LocationPermission(
                                                 "javax.microedition.location.ProximityListener"));

        m_permissions.put(
                          "javax.microedition.location.LandmarkStore.management",
                          new LocationPermission(
                                                 "javax.microedition.location.LandmarkStore.management"));

        m_permissions.put(
                          "javax.microedition.location.LandmarkStore.read",
                          new LocationPermission(
                                                 "javax.microedition.location.LandmarkStore.read"));

        m_permissions.put(
                          "javax.microedition.location.Location",
                          new LocationPermission(
                                                 "javax.microedition.location.Location"));
        
        m_permissions.put(
                          "javax.microedition.location.Orientation",
                          new LocationPermission(
                                                 "javax.microedition.location.Orientation"));
       

    }
  
    
    public static void checkPermission(String id) throws SecurityException {
        SecurityManager mgr = System.getSecurityManager();
        // With no SecurityManager installed the check is skipped and every call passes; otherwise
        // a denied permission throws SecurityException from the manager.
        if (mgr != null) {
            mgr.checkPermission((Permission)m_permissions.get(id));
        }
    }//checkPermission

}
