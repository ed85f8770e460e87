/*
 * Checks ChoiceImpl for each choice type. The choice helper fills one through setContents with no
 * images. The tests then check how the selected index and the per-element flags follow appends,
 * inserts, deletes and setters, which arguments are refused without changing state, and which
 * changes reach an IChoicePeer.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ChoiceImplTest {

	static ChoiceImpl choice(int type, String[] strings) {
		ChoiceImpl choice = new ChoiceImpl(type);
		choice.setContents(strings, null);
		return choice;
	}

	@Test
	public void exclusiveKeepsExactlyOneSelectedElement() {
		ChoiceImpl choice = new ChoiceImpl(Choice.EXCLUSIVE);
		assertEquals(-1, choice.getSelectedIndex());
		choice.append("a", null);
		// The first element appended to an empty EXCLUSIVE choice becomes selected.
		assertEquals(0, choice.getSelectedIndex());
		choice.append("b", null);
		choice.setSelectedIndex(1, true);
		// Clearing the selected element of an EXCLUSIVE choice is ignored, so index 1 stays
		// selected.
		choice.setSelectedIndex(1, false);
		assertEquals(1, choice.getSelectedIndex());
		boolean[] flags = new boolean[3];
		assertEquals(1, choice.getSelectedFlags(flags));
		assertFalse(flags[0]);
		assertTrue(flags[1]);
	}

	@Test
	public void implicitSelectionFollowsInsertsAndDeletes() {
		ChoiceImpl choice = choice(Choice.IMPLICIT, new String[] {"a", "b", "c"});
		choice.setSelectedIndex(1, true);
		// a,b,c with b selected becomes z,a,b,c, and the selection moves with b to index 2.
		choice.insert(0, "z", null);
		assertEquals(2, choice.getSelectedIndex());
		// the element that takes the deleted one's place is selected
		choice.delete(2);
		assertEquals(2, choice.getSelectedIndex());
		assertEquals("c", choice.getString(2));
		// when the last element was selected, the new last one is
		choice.delete(2);
		assertEquals(1, choice.getSelectedIndex());
		// Removing z and then a empties the choice.
		choice.delete(0);
		choice.delete(0);
		assertEquals(-1, choice.getSelectedIndex());
		// the peers take a null vector for an empty choice
		assertNull(choice.fStrings);
	}

	@Test
	public void popupSelectedFlagsSelectTheFirstFlaggedOrTheFirstElement() {
		ChoiceImpl choice = choice(Choice.POPUP, new String[] {"a", "b", "c"});
		// The flag array is longer than the three elements; the first true flag inside the choice,
		// at index 2, wins.
		choice.setSelectedFlags(new boolean[] {false, false, true, true});
		assertEquals(2, choice.getSelectedIndex());
		// With no flag set, the first element is selected.
		choice.setSelectedFlags(new boolean[3]);
		assertEquals(0, choice.getSelectedIndex());
	}

	@Test
	public void multipleKeepsAFlagPerElement() {
		ChoiceImpl choice = choice(Choice.MULTIPLE, new String[] {"a", "b", "c"});
		choice.setSelectedIndex(0, true);
		choice.setSelectedIndex(2, true);
		choice.setSelectedIndex(0, false);
		// A MULTIPLE choice reports -1 from getSelectedIndex even though c is still flagged.
		assertEquals(-1, choice.getSelectedIndex());
		// The list becomes z,a,b,c, and c's flag moves with it to index 3.
		choice.insert(0, "z", null);
		assertTrue(choice.isSelected(3));
		assertFalse(choice.isSelected(1));
		boolean[] flags = new boolean[5];
		flags[4] = true;
		// Entries past the choice's size are cleared, so flags[4] comes back false.
		assertEquals(1, choice.getSelectedFlags(flags));
		assertFalse(flags[4]);
		// The flags replace every element's state: z and a are set and c is cleared.
		choice.setSelectedFlags(new boolean[] {true, true, false, false});
		assertTrue(choice.isSelected(1));
		assertFalse(choice.isSelected(3));
	}

	@Test
	public void badArgumentsChangeNothing() {
		ChoiceImpl choice = new ChoiceImpl(Choice.EXCLUSIVE);
		try {
			choice.setContents(new String[] {"a", null}, null);
			fail();
		} catch (NullPointerException e) {
		}
		// The null element is refused before anything is added, so the choice stays empty.
		assertEquals(0, choice.size());
		try {
			choice.insert(1, "a", null);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
		choice.append("a", null);
		try {
			// An array shorter than the choice, here 0 entries for 1 element, is refused.
			choice.getSelectedFlags(new boolean[0]);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			choice.setFitPolicy(3);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void apiChangesReachThePeerAndUserSelectionsDoNot() {
		final StringBuffer calls = new StringBuffer();
		ChoiceImpl choice = choice(Choice.EXCLUSIVE, new String[] {"a", "b"});
		// Installed after setContents, so only the later calls are recorded.
		choice.fPeer = new IChoicePeer() {
			public void insert(int elementNum, String stringPart, Image imagePart) {
				calls.append("insert " + elementNum + ";");
			}
			public void delete(int elementNum) {
				calls.append("delete " + elementNum + ";");
			}
			public void deleteAll() {
				calls.append("deleteAll;");
			}
			public void set(int elementNum, String stringPart, Image imagePart) {
				calls.append("set " + elementNum + ";");
			}
			public void setFont(int elementNum, Font font) {
				calls.append("setFont " + elementNum + ";");
			}
			public void setSelectedIndex(int selectedIndex, boolean state) {
				calls.append("select " + selectedIndex + " " + state + ";");
			}
		};
		choice.append("c", null);
		choice.setSelectedIndex(2, true);
		choice.setSelectedIndex(0, false);
		choice.updateSelectionIndex(1);
		choice.delete(0);
		choice.deleteAll();
		// Only append, the API select, delete and deleteAll reach the peer. Clearing index 0 of
		// the EXCLUSIVE choice and updateSelectionIndex(1) leave no call.
		assertEquals("insert 2;select 2 true;delete 0;deleteAll;", calls.toString());
	}
}
