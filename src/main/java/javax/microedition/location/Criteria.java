/*
 * Holds four numeric and four yes-or-no requirements, all starting out as no requirement. The
 * setters change them one at a time, isDefaultCriteria checks whether any was changed, and
 * isMatched compares an offered set against a required one field by field.
 */
package javax.microedition.location;

/**
 * What an application requires of a location provider, and, built by LAPIConfig from the
 * configuration file, what a provider offers. An offered criteria matches a required one when it
 * meets every stated requirement: for the numeric values a smaller number is better, and an
 * offered NO_REQUIREMENT means the configuration does not limit the provider in that respect.
 * For an offered criteria, cost allowed means the provider charges.
 */
public class Criteria {
	public static final int NO_REQUIREMENT = 0;

	int fHorizontalAccuracy = NO_REQUIREMENT;
	int fVerticalAccuracy = NO_REQUIREMENT;
	int fPreferredResponseTime = NO_REQUIREMENT;
	int fPreferredPowerConsumption = NO_REQUIREMENT;
	/**
	 * Unlike the other flags this one starts true, so a new Criteria accepts a provider that
	 * charges.
	 */
	boolean fCostAllowed = true;
	boolean fSpeedAndCourseRequired;
	boolean fAltitudeRequired;
	boolean fAddressInfoRequired;

	public Criteria() {
	}

	public void setHorizontalAccuracy(int accuracy) {
		fHorizontalAccuracy = accuracy;
	}

	public void setVerticalAccuracy(int accuracy) {
		fVerticalAccuracy = accuracy;
	}

	public void setPreferredResponseTime(int time) {
		fPreferredResponseTime = time;
	}

	public void setPreferredPowerConsumption(int level) {
		fPreferredPowerConsumption = level;
	}

	public void setCostAllowed(boolean costAllowed) {
		fCostAllowed = costAllowed;
	}

	public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
		fSpeedAndCourseRequired = speedAndCourseRequired;
	}

	public void setAltitudeRequired(boolean altitudeRequired) {
		fAltitudeRequired = altitudeRequired;
	}

	public void setAddressInfoRequired(boolean addressInfoRequired) {
		fAddressInfoRequired = addressInfoRequired;
	}

	/**
	 * True when nothing was changed from a new Criteria.
	 */
	public boolean isDefaultCriteria() {
		return fHorizontalAccuracy == NO_REQUIREMENT && fVerticalAccuracy == NO_REQUIREMENT
				&& fPreferredResponseTime == NO_REQUIREMENT
				&& fPreferredPowerConsumption == NO_REQUIREMENT && fCostAllowed
				&& !fSpeedAndCourseRequired && !fAltitudeRequired && !fAddressInfoRequired;
	}

	/**
	 * Called on the criteria a provider offers, with the criteria an application requires.
	 */
	public boolean isMatched(Criteria required) {
		// Each flag clause fails only when the requirement is stricter than the offer. For cost, a
		// required false against an offered true gives false, because the provider charges and the
		// application allows no cost. For the other flags, a required true against an offered
		// false gives false.
		return (required.fCostAllowed || !fCostAllowed)
				&& (!required.fSpeedAndCourseRequired || fSpeedAndCourseRequired)
				&& (!required.fAltitudeRequired || fAltitudeRequired)
				&& (!required.fAddressInfoRequired || fAddressInfoRequired)
				&& meets(fHorizontalAccuracy, required.fHorizontalAccuracy)
				&& meets(fVerticalAccuracy, required.fVerticalAccuracy)
				&& meets(fPreferredResponseTime, required.fPreferredResponseTime)
				&& meets(fPreferredPowerConsumption, required.fPreferredPowerConsumption);
	}

	/**
	 * Smaller is better: offered 50 against required 100 meets, offered 200 against 100 does not,
	 * and NO_REQUIREMENT on either side always meets.
	 */
	static boolean meets(int offered, int required) {
		return required == NO_REQUIREMENT || offered == NO_REQUIREMENT || offered <= required;
	}
}
