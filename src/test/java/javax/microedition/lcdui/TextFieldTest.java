/*
 * Checks that TextField refuses content that breaks its constraints or maximum size by throwing
 * IllegalArgumentException, leaving its text as it was. It also checks that setMaxSize cuts the
 * text to the new size and that setConstraints clears text the new constraints refuse.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TextFieldTest {

	@Test
	public void numericFieldRefusesLettersAndKeepsItsText() {
		TextField field = new TextField(null, "12", 10, TextField.NUMERIC);
		try {
			field.setString("12a");
			fail();
		} catch (IllegalArgumentException e) {
		}
		// A leading minus sign is allowed in a NUMERIC field. The refused setString left "12" in
		// place.
		field.insert("-", 0);
		assertEquals("-12", field.getString());
	}

	@Test
	public void textBeyondTheMaximumSizeIsRefused() {
		TextField field = new TextField("Name", "abc", 4, TextField.ANY);
		try {
			field.insert("de", 3);
			fail();
		} catch (IllegalArgumentException e) {
		}
		assertEquals("abc", field.getString());
		// setMaxSize returns the size it applied and truncates "abc" to its first two characters.
		assertEquals(2, field.setMaxSize(2));
		assertEquals("ab", field.getString());
	}

	@Test
	public void newConstraintsClearTextThatFailsThem() {
		TextField field = new TextField(null, "abc", 10, TextField.ANY);
		field.setConstraints(TextField.NUMERIC | TextField.PASSWORD);
		assertEquals("", field.getString());
		try {
			field.setConstraints(TextField.DECIMAL + 1);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
