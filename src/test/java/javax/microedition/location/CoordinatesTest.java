/*
 * Checks Coordinates.distance and azimuthTo against geodesic values for two known points, to
 * within a metre and a thousandth of a degree. Also checks that convert to DD_MM keeps the sign
 * when the minutes round up to a whole degree.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinatesTest {

	@Test
	public void distanceAndAzimuthFromNewYorkToLondonAreTheGeodesicOnes() {
		Coordinates newYork = new Coordinates(40.7128, -74.0060, 0);
		Coordinates london = new Coordinates(51.5074, -0.1278, 0);

		assertEquals(5585233.6, newYork.distance(london), 1);
		assertEquals(51.2412, newYork.azimuthTo(london), 0.001);
	}

	@Test
	public void minutesThatRoundUpToAWholeDegreeKeepTheSign() {
		assertEquals("-1:00", Coordinates.convert(-0.99999995, Coordinates.DD_MM));
		assertEquals("1:00", Coordinates.convert(0.99999995, Coordinates.DD_MM));
	}
}
