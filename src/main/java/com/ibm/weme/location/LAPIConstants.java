package com.ibm.weme.location;

/**
 * Marks the classes of the location API implementation. It holds no constant of its own: the
 * provider states come from LocationProvider, and a copy here would make them ambiguous in
 * GenericLocationProvider.
 */
public interface LAPIConstants {
}
