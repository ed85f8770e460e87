/*
 * Exercises LandmarkStore from creation to deletion. After landmarks are added, gStoreTable is
 * emptied so that getInstance must read the store back from storage. Listing, category and name
 * queries, and deletion are then checked on the reloaded copy.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Enumeration;

import org.junit.Test;

public class LandmarkStoreTest {

	static String names(Enumeration landmarks) {
		StringBuffer names = new StringBuffer();
		// A query that matches nothing gives null, as the food query after the deletion shows, so
		// a null enumeration yields an empty string.
		while (landmarks != null && landmarks.hasMoreElements())
			names.append(((Landmark) landmarks.nextElement()).getName()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void landmarksAreAddedListedFoundByCategoryAndDeletedAcrossRuns() throws Exception {
		// Deleting first removes anything left from an earlier run, so createLandmarkStore starts
		// with no store.
		LandmarkStore.deleteLandmarkStore("trip");
		LandmarkStore.createLandmarkStore("trip");
		LandmarkStore store = LandmarkStore.getInstance("trip");
		store.addCategory("food");
		store.addLandmark(new Landmark("Cafe", "corner", new QualifiedCoordinates(48.8566, 2.3522, 35, 10, 20), null), "food");
		store.addLandmark(new Landmark("Museum", null, null, null), null);

		// a new run: the store and its landmarks are read back from the device's files
		LandmarkStore.gStoreTable.clear();
		store = LandmarkStore.getInstance("trip");
		assertEquals("Cafe Museum", names(store.getLandmarks()));
		// Only the Cafe was added under "food", so the first element of the category query is the
		// Cafe.
		Landmark cafe = (Landmark) store.getLandmarks("food", null).nextElement();
		assertEquals("Cafe", cafe.getName());
		assertEquals(48.8566, cafe.getQualifiedCoordinates().getLatitude(), 0);
		assertEquals("Museum", names(store.getLandmarks(null, "Museum")));

		store.deleteLandmark(cafe);
		assertEquals("Museum", names(store.getLandmarks()));
		// With its only landmark gone, the category query gives null rather than an empty
		// enumeration.
		assertNull(store.getLandmarks("food", null));
		LandmarkStore.deleteLandmarkStore("trip");
		assertNull(LandmarkStore.getInstance("trip"));
	}

	@Test(expected = LandmarkException.class)
	public void aLandmarkThatTheStoreDoesNotHoldCannotBeDeleted() throws Exception {
		// getInstance(null) opens the default store, which never held this new Landmark, so
		// deleteLandmark throws.
		LandmarkStore.getInstance(null).deleteLandmark(new Landmark("Elsewhere", null, null, null));
	}
}
