/*
 * Named location permission; BasicPermission supplies name matching, including a trailing .*
 * wildcard, and ignores any action string.
 */
package com.ibm.weme.location;

import java.security.BasicPermission;

public class LocationPermission extends BasicPermission {

    private static final long serialVersionUID = 7399184964622343334L;

    LocationPermission(String id)
    {
        super(id);
    }
    
    public LocationPermission(String id, String action)
    {
        super(id, action);
    }
    
}
