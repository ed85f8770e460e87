/*
 * isMatched is called on the provider's offered criteria with the requirements as argument. An
 * accuracy of 50 meets a limit of 100 but not one of 10. Because offered keeps its default cost
 * setting, it fails a requirement that forbids cost.
 */
package javax.microedition.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CriteriaTest {

	@Test
	public void aProviderMatchesOnlyRequirementsItMeets() {
		Criteria offered = new Criteria();
		offered.setHorizontalAccuracy(50);
		Criteria required = new Criteria();
		required.setHorizontalAccuracy(100);
		assertTrue(offered.isMatched(required));

		required.setHorizontalAccuracy(10);
		assertFalse(offered.isMatched(required));

		required.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
		required.setCostAllowed(false);
		assertFalse(offered.isMatched(required));
		assertFalse(required.isDefaultCriteria());
	}
}
