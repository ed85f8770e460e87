/*
 * Replays twelve fixes and registers a listener with an interval of 2 seconds. It then checks that
 * the first three updates are valid and arrive 1.5 to 3 seconds apart. The listener records each
 * call's time and validity under the updates lock and wakes the waiting test thread, which gives
 * up after 12 seconds.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LocationListenerTest {

	@Test
	public void aListenerGetsAValidUpdateAtEachInterval() throws Exception {
		String[] lines = new String[12];
		for (int i = 0; i < lines.length; i++)
			lines[i] = (46 + i / 100.0) + ",7.0,500,1000" + i;
		LocationProviderTest.replay(lines);
		LocationProvider provider = LocationProvider.getInstance(null);
		final Vector updates = new Vector();
		provider.setLocationListener(new LocationListener() {
			public void locationUpdated(LocationProvider source, Location location) {
				synchronized (updates) {
					updates.addElement(new long[] { System.currentTimeMillis(), location.isValid() ? 1 : 0 });
					updates.notifyAll();
				}
			}

			public void providerStateChanged(LocationProvider source, int newState) {
			}
		}, 2, 2, 2);
		synchronized (updates) {
			long end = System.currentTimeMillis() + 12000;
			while (updates.size() < 3 && System.currentTimeMillis() < end)
				updates.wait(1000);
		}
		// Removing the listener with -1 values stops further updates before the checks read the
		// vector.
		provider.setLocationListener(null, -1, -1, -1);

		assertTrue(updates.size() >= 3);
		for (int i = 0; i < 3; i++) {
			long[] update = (long[]) updates.elementAt(i);
			assertEquals(1, update[1]);
			if (i > 0) {
				long gap = update[0] - ((long[]) updates.elementAt(i - 1))[0];
				assertTrue("gap " + gap, gap >= 1500 && gap <= 3000);
			}
		}
	}
}
