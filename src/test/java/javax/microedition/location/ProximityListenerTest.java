/*
 * Replays a track that starts about 11 km from a target and then stays within 40 m of it. It
 * registers a proximity listener with a 100 m radius and waits up to 12 seconds for a
 * proximityEvent. The listener stores the location under the event array's lock and wakes the test
 * thread, which then checks that the reported fix lies within the radius.
 */
package javax.microedition.location;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProximityListenerTest {

	@Test
	public void aListenerIsToldWhenTheTrackComesWithinItsRadius() throws Exception {
		String[] lines = new String[12];
		for (int i = 0; i < lines.length; i++)
			// two fixes about 11 km away, then fixes within 40 m of the target
			lines[i] = (i < 2 ? "47.47" + i : "47.3770" + i) + ",8.5417,400,0800" + i;
		LocationProviderTest.replay(lines);
		LocationProvider.getInstance(null);
		Coordinates target = new Coordinates(47.3769, 8.5417, 400);
		final Location[] event = new Location[1];
		LocationProvider.addProximityListener(new ProximityListener() {
			public void proximityEvent(Coordinates coordinates, Location location) {
				synchronized (event) {
					event[0] = location;
					event.notifyAll();
				}
			}

			public void monitoringStateChanged(boolean isMonitoringActive) {
			}
		}, target, 100);
		synchronized (event) {
			long end = System.currentTimeMillis() + 12000;
			while (event[0] == null && System.currentTimeMillis() < end)
				event.wait(1000);
		}

		assertNotNull(event[0]);
		assertTrue(event[0].getQualifiedCoordinates().distance(target) <= 100);
	}
}
