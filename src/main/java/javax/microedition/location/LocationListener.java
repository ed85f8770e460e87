/*
 * Callback pair a LocationProvider calls: one with each new Location, the other with the
 * provider's new state.
 */
package javax.microedition.location;

/**
 * Receives the periodic location updates and the state changes of the provider it was set on.
 */
public interface LocationListener {

	public void locationUpdated(LocationProvider provider, Location location);

	public void providerStateChanged(LocationProvider provider, int newState);
}
