/*
 * Carries only an optional message; it adds no fields of its own.
 */
package javax.microedition.location;

/**
 * Thrown when a landmark store operation is unsupported or refers to a landmark it cannot use.
 */
public class LandmarkException extends Exception {

	public LandmarkException() {
	}

	public LandmarkException(String message) {
		super(message);
	}
}
