/*
 * Holds one orientation reading, and through getOrientation hands out the latest reading after
 * checking permission and configuration.
 */
package javax.microedition.location;

import com.ibm.weme.location.GenericLocationProvider;
import com.ibm.weme.location.LAPIConfig;
import com.ibm.weme.location.LAPISecurity;

/**
 * The device's orientation: compass azimuth, pitch and roll in degrees. It is offered only when
 * the configuration supports "Orientation.getOrientation".
 */
public class Orientation {
	float fAzimuth;
	boolean fMagnetic;
	float fPitch;
	float fRoll;

	public Orientation(float azimuth, boolean isMagnetic, float pitch, float roll) {
		fAzimuth = azimuth;
		fMagnetic = isMagnetic;
		fPitch = pitch;
		fRoll = roll;
	}

	public float getCompassAzimuth() {
		return fAzimuth;
	}

	public boolean isOrientationMagnetic() {
		return fMagnetic;
	}

	public float getPitch() {
		return fPitch;
	}

	public float getRoll() {
		return fRoll;
	}

	/**
	 * The orientation last reported by a provider, or null when none has been.
	 */
	public static Orientation getOrientation() throws LocationException {
		// The permission check comes first, so a caller without permission is refused even where
		// orientation is unsupported.
		LAPISecurity.checkPermission("javax.microedition.location.Orientation"); //$NON-NLS-1$
		// An unsupported configuration gives a LocationException rather than null, so a null
		// result is left to mean no reading yet.
		if (!LAPIConfig.isSupported("Orientation.getOrientation")) { //$NON-NLS-1$
			throw new LocationException();
		}
		return GenericLocationProvider.getOrientation();
	}
}
