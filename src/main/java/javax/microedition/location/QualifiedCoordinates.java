/*
 * Adds two accuracies to Coordinates, each checked by its setter.
 */
package javax.microedition.location;

/**
 * Coordinates with their horizontal and vertical accuracy in meters. NaN means the accuracy is
 * not known; a negative accuracy is refused.
 */
public class QualifiedCoordinates extends Coordinates {
	float fHorizontalAccuracy;
	float fVerticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		// The constructor goes through the setters so that a negative accuracy is refused here
		// too.
		setHorizontalAccuracy(horizontalAccuracy);
		setVerticalAccuracy(verticalAccuracy);
	}

	public float getHorizontalAccuracy() {
		return fHorizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return fVerticalAccuracy;
	}

	public void setHorizontalAccuracy(float horizontalAccuracy) {
		// NaN passes, because NaN < 0 is false; -1 throws IllegalArgumentException and 0 is kept.
		if (horizontalAccuracy < 0) {
			throw new IllegalArgumentException();
		}
		fHorizontalAccuracy = horizontalAccuracy;
	}

	public void setVerticalAccuracy(float verticalAccuracy) {
		if (verticalAccuracy < 0) {
			throw new IllegalArgumentException();
		}
		fVerticalAccuracy = verticalAccuracy;
	}
}
