/*
 * Matches a location against every registered proximity entity by distance. compute walks each
 * listener's entity Vector in the table, takes a snapshot of it, and collects the entities whose
 * radius covers the location's coordinates. createEntity builds plain ProximityEntity objects
 * whose fields compute later reads directly.
 */
package com.ibm.weme.location;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.ProximityListener;
import javax.microedition.location.QualifiedCoordinates;

/**
 * A location is in proximity of an entity when its coordinates lie within the entity's radius.
 * Locations without coordinates match nothing.
 */
public class BasicProximityHandler implements ProximityHandler {

	public ProximityEntity createEntity(ProximityListener listener, Coordinates coordinates,
			float proximityRadius) {
		return new ProximityEntity(listener, coordinates, proximityRadius);
	}

	public Vector compute(Hashtable proximityList, Location location) {
		QualifiedCoordinates here = location.getQualifiedCoordinates();
		// Returns null only here. When coordinates exist but nothing is near, the returned Vector
		// is empty.
		if (here == null) {
			return null;
		}
		Vector matched = new Vector();
		Enumeration lists = proximityList.elements();
		while (lists.hasMoreElements()) {
			Vector entities = (Vector) lists.nextElement();
			ProximityEntity[] copy;
			// The manager may remove entities meanwhile, so the list is copied under its lock.
			synchronized (entities) {
				copy = new ProximityEntity[entities.size()];
				entities.copyInto(copy);
			}
			for (int i = 0; i < copy.length; i++) {
				// The test is inclusive: an entity 100 m away with a 100 m radius matches. A
				// listener can get several of its entities back.
				if (here.distance(copy[i].fCoordinates) <= copy[i].fRadius) {
					matched.addElement(copy[i]);
				}
			}
		}
		return matched;
	}
}
