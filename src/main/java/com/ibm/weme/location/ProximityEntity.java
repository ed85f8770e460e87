/*
 * Holds one registration's listener, center and radius in package-private fields that
 * BasicProximityHandler reads directly; only classes in this package can construct it.
 */
package com.ibm.weme.location;

import javax.microedition.location.Coordinates;
import javax.microedition.location.ProximityListener;

/**
 * One registration of a proximity listener: the coordinates it watches and the radius in meters.
 */
public class ProximityEntity {
	ProximityListener fListener;
	Coordinates fCoordinates;
	float fRadius;

	ProximityEntity(ProximityListener listener, Coordinates coordinates, float radius) {
		fListener = listener;
		fCoordinates = coordinates;
		fRadius = radius;
	}
}
