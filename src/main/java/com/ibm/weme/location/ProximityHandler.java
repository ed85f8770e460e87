/*
 * Takes proximity matching out of the manager. createEntity makes the entity the manager stores
 * for each listener, and compute later receives that table with each new location and returns the
 * matching entities.
 */
package com.ibm.weme.location;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.ProximityListener;

/**
 * Decides for ProximityManager which registrations a location is in proximity of. The manager
 * loads its implementation by class name (LAPIConfig.PROXIMITY_HANDLER_CLASS).
 */
public interface ProximityHandler {

	public ProximityEntity createEntity(ProximityListener listener, Coordinates coordinates,
			float proximityRadius);

	/**
	 * proximityList maps each listener to a Vector of its entities. Returns the entities that
	 * location is in proximity of, or null for none.
	 */
	public Vector compute(Hashtable proximityList, Location location);
}
