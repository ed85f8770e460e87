/*
 * Callback pair for proximity monitoring: one carries the registered coordinates and the fix that
 * reached them, the other the new monitoring state.
 */
package javax.microedition.location;

/**
 * Told once when the device comes within the radius of the coordinates it was registered for,
 * and whenever proximity monitoring becomes active or inactive.
 */
public interface ProximityListener {

	public void proximityEvent(Coordinates coordinates, Location location);

	public void monitoringStateChanged(boolean isMonitoringActive);
}
