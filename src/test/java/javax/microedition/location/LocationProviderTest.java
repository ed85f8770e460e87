/*
 * Writes a track file and points the device.gps system property at it. It then checks that
 * getLocation returns the first fix of the track and that criteria requiring address info match no
 * provider. The listener tests also call replay, so whichever call ran last decides the track.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocationProviderTest {

	/** Makes the GPS stand-in replay these "lat,lon,alt,time" lines, one a second. */
	static void replay(String[] lines) throws IOException {
		// The file is created in the working directory and deleted when the JVM exits. Each line
		// ends with a newline so the reader sees whole lines.
		File track = File.createTempFile("track", ".txt", new File("."));
		track.deleteOnExit();
		FileWriter out = new FileWriter(track);
		for (int i = 0; i < lines.length; i++)
			out.write(lines[i] + "\n");
		out.close();
		System.setProperty("device.gps", track.getPath());
	}

	@BeforeClass
	public static void track() throws IOException {
		replay(new String[] { "52.52,13.405,34,120000", "52.53,13.41,35,120001" });
	}

	@Test
	public void getLocationReturnsThePositionOfTheTrack() throws Exception {
		// 5 is the timeout, in seconds, passed to getLocation.
		Location location = LocationProvider.getInstance(null).getLocation(5);

		assertTrue(location.isValid());
		assertEquals(52.52, location.getQualifiedCoordinates().getLatitude(), 0);
		assertEquals(13.405, location.getQualifiedCoordinates().getLongitude(), 0);
		assertEquals(34, location.getQualifiedCoordinates().getAltitude(), 0);
	}

	@Test
	public void criteriaThatNoProviderMatchesGiveNoProvider() throws LocationException {
		Criteria criteria = new Criteria();
		criteria.setAddressInfoRequired(true);

		// No provider offers address info, so getInstance gives null instead of throwing.
		assertNull(LocationProvider.getInstance(criteria));
	}
}
