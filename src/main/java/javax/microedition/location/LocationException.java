/*
 * Carries only an optional message; it adds no fields of its own.
 */
package javax.microedition.location;

/**
 * Thrown when a location or a provider cannot be obtained.
 */
public class LocationException extends Exception {

	public LocationException() {
	}

	public LocationException(String message) {
		super(message);
	}
}
