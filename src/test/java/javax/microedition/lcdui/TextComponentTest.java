/*
 * Checks how TextComponent breaks text into lines. Each test sizes the line width from gFont's own
 * stringWidth of a sample string, so the expected breaks do not depend on glyph widths. boot runs
 * once before all tests. If Font.getDefaultFont throws UnsatisfiedLinkError, the error is kept,
 * and each font-dependent test skips itself through Assume.assumeNoException. The stripping test
 * passes a null font and always runs.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The widths come from the font itself, so the tests hold for any font metrics. They need the
 * device's font natives: those tests are skipped while the native stand-in lacks them.
 */
public class TextComponentTest {
	static Font gFont;

	/**
	 * Stays null when the default font loaded; otherwise it holds the error that assumeNoException
	 * turns into a skip.
	 */
	static UnsatisfiedLinkError gMissingNatives;

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
		try {
			gFont = Font.getDefaultFont();
		} catch (UnsatisfiedLinkError e) {
			gMissingNatives = e;
		}
	}

	/**
	 * Formats text with the same width for the first and the later lines. Only the first
	 * fFormattedTextLength entries of fFormattedText count as lines, so the copy stops there.
	 */
	static String[] lines(String text, int lineWidth, int maxLines) {
		TextComponent component = new TextComponent(Item.TYPE_LABEL, gFont);
		component.setText(text, false);
		component.parse(lineWidth, lineWidth, maxLines, false);
		String[] lines = new String[component.fFormattedTextLength];
		System.arraycopy(component.fFormattedText, 0, lines, 0, lines.length);
		return lines;
	}

	@Test
	public void linesBreakAfterTheLastSpaceThatFitsAndAtNewlines() {
		Assume.assumeNoException(gMissingNatives);
		// The width fits "aaa bbb" exactly, so the space before "ccc" is the last break that fits.
		// The newline forces a break before "dd".
		int width = gFont.stringWidth("aaa bbb");
		assertArrayEquals(new String[] {"aaa bbb", "ccc", "dd"}, lines("aaa bbb ccc\ndd", width, -1));
	}

	@Test
	public void aWordWiderThanTheLineIsCut() {
		Assume.assumeNoException(gMissingNatives);
		// There is no space to break at, so a width of "abc" forces a cut inside the word after
		// three characters.
		assertArrayEquals(new String[] {"abc", "def"}, lines("abcdef", gFont.stringWidth("abc"), -1));
	}

	@Test
	public void theLastAllowedLineEndsInDots() {
		Assume.assumeNoException(gMissingNatives);
		// With maxLines 1, the text that would wrap onto a second line is dropped and the single
		// line is marked with dots.
		String[] lines = lines("aaa bbb ccc", gFont.stringWidth("aaa bbb"), 1);
		assertEquals(1, lines.length);
		assertTrue(lines[0].endsWith("..."));
	}

	@Test
	public void unindentedChoiceElementsWrapTheirContinuationLinesEarlier() {
		Assume.assumeNoException(gMissingNatives);
		TextComponent text = new TextComponent(Item.TYPE_CHOICEGROUP, gFont);
		text.setText("aaa bbb ccc ddd", false);
		int width = gFont.stringWidth("aaa bbb");
		// The same text and width give 2 lines as a label but 3 as a choice element. With the last
		// argument true, the count returns to 2.
		assertEquals(2, text.getNumberOfLines(width, Item.TYPE_LABEL, false));
		assertEquals(3, text.getNumberOfLines(width, Item.TYPE_CHOICEGROUP, false));
		assertEquals(2, text.getNumberOfLines(width, Item.TYPE_CHOICEGROUP, true));
	}

	@Test
	public void strippingDropsTheLayoutNewlinesOnly() {
		TextComponent text = new TextComponent(Item.TYPE_LABEL, null);
		// The blank first line and the trailing newline and space are removed. The inner newline
		// and the space after "first" stay.
		text.setText("  \nName\nfirst \n ", true);
		assertEquals("Name\nfirst ", text.fStrippedText);
	}
}
