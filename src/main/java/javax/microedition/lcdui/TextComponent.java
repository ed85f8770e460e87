/*
 * Holds one text and breaks it into lines for drawing. setText stores the text, stripped of layout
 * newlines if asked, and discards any stored lines. getNumberOfLines only counts lines. parse
 * empties fFormattedText and refills it through breakLines, which walks the newline-separated
 * paragraphs and asks nextBreak where each line ends. Font.getCharsInLine decides how many
 * characters fit in a width.
 */
package javax.microedition.lcdui;

/**
 * Breaks a text into the lines that a label, string item or choice element draws. A line ends at
 * a newline or where the next character no longer fits; a line that is too wide is broken after
 * its last space, or inside a word that has no space. The spaces at a break are dropped.
 */
class TextComponent {
	/**
	 * The Item.TYPE_* code of the owner. Choice elements that are not indented for a selection
	 * indicator draw their continuation lines ChoiceElement.INDENT further right.
	 */
	int fType;
	Font fFont;
	/**
	 * The text as set, or with the layout newlines removed (see setText).
	 */
	String fStrippedText;
	/**
	 * Only the first fFormattedTextLength entries are current. There is always room for one line.
	 */
	String[] fFormattedText = new String[4];
	int fFormattedTextLength;

	TextComponent(int type, Font font) {
		fType = type;
		fFont = font;
	}

	/**
	 * With strip set, leading spaces up to a newline and a trailing newline followed only by spaces
	 * are removed: those ask for a line break before or after the item (ItemComponent), they are
	 * not lines of text. "  \nName\n " gives "Name".
	 */
	void setText(String text, boolean strip) {
		// Lines from the old text no longer match, so the owner has to parse again before drawing.
		fFormattedTextLength = 0;
		if (text == null || !strip) {
			fStrippedText = text;
			return;
		}
		int start = 0;
		int end = text.length();
		// A leading newline is dropped only when nothing but spaces comes before it: " \nA"
		// becomes "A", but "x\nA" stays as it is.
		for (int i = 0; i < end; i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				start = i + 1;
				break;
			}
			if (c != ' ') {
				break;
			}
		}
		// The backward scan stops at start, so it never reaches the part the forward scan removed.
		// "A\n  " becomes "A".
		for (int i = end - 1; i >= start; i--) {
			char c = text.charAt(i);
			if (c == '\n') {
				end = i;
				break;
			}
			if (c != ' ') {
				break;
			}
		}
		fStrippedText = text.substring(start, end);
	}

	/**
	 * The number of lines the text takes at lineWidth pixels, for an owner of the given type.
	 */
	int getNumberOfLines(int lineWidth, int type, boolean indented) {
		return breakLines(lineWidth, -1, type, indented, false);
	}

	/**
	 * Breaks the text into fFormattedText. lineWidth is capped at width, the owner's width.
	 * maxLines -1 means no limit; otherwise at least one line is kept, and when the text needs
	 * more lines the last one ends in "...".
	 */
	void parse(int width, int lineWidth, int maxLines, boolean indented) {
		if (lineWidth > width) {
			lineWidth = width;
		}
		if (maxLines != -1 && maxLines < 1) {
			maxLines = 1;
		}
		fFormattedTextLength = 0;
		breakLines(lineWidth, maxLines, fType, indented, true);
	}

	/**
	 * Returns the number of lines. When store is set the lines are put in fFormattedText, the last
	 * one shortened with "..." if maxLines cuts the text.
	 */
	int breakLines(int lineWidth, int maxLines, int type, boolean indented, boolean store) {
		if (fStrippedText == null) {
			return 0;
		}
		// Continuation lines of a non-indented choice element are INDENT narrower. lines counts
		// over the whole text, so only the very first line gets the full width.
		int indent = (type == Item.TYPE_CHOICEGROUP && !indented) ? ChoiceElement.INDENT : 0;
		int lines = 0;
		int start = 0;
		int length = fStrippedText.length();
		// Using <= means a trailing newline adds one empty last line, and an empty text still
		// counts as one line.
		while (start <= length) {
			int end = fStrippedText.indexOf('\n', start);
			if (end < 0) {
				end = length;
			}
			// '\r' before the newline is not drawn
			int paragraphEnd = (end > start && fStrippedText.charAt(end - 1) == '\r') ? end - 1 : end;
			char[] chars = fStrippedText.substring(start, paragraphEnd).toCharArray();
			int offset = 0;
			// The do-while gives an empty paragraph one empty line instead of none.
			do {
				int width = lines == 0 ? lineWidth : lineWidth - indent;
				int next = nextBreak(chars, offset, width);
				String line = new String(chars, offset, trimEnd(chars, offset, next) - offset);
				offset = next;
				// Spaces at a break are skipped, so the next line never starts with them.
				while (offset < chars.length && chars[offset] == ' ') {
					offset++;
				}
				// On the last allowed line, if text remains in this paragraph or in a later one,
				// that line gets "..." and the count stops at maxLines. With maxLines 2 and three
				// lines of text, the second line ends in "..." and 2 is returned.
				if (maxLines != -1 && lines == maxLines - 1 && (offset < chars.length || end < length)) {
					if (store) {
						addLine(Widget.format(line + "...", width, fFont)); //$NON-NLS-1$
					}
					return maxLines;
				}
				if (store) {
					addLine(line);
				}
				lines++;
			} while (offset < chars.length);
			start = end + 1;
		}
		return lines;
	}

	/**
	 * The index after the last character of the line that starts at offset.
	 */
	int nextBreak(char[] chars, int offset, int width) {
		if (offset >= chars.length) {
			return offset;
		}
		int count = fFont.getCharsInLine(chars, offset, width);
		// -1: the rest fits
		if (count == -1 || offset + count >= chars.length) {
			// Reaching the end of the paragraph ends the line there.
			return chars.length;
		}
		int end = offset + count;
		// The first character that does not fit is a space, so the line breaks right before it.
		if (chars[end] == ' ') {
			return end;
		}
		// Searches back for a space. For "hello world" with 8 characters fitting, the space at 5
		// gives 6, so the line is "hello" and the next starts at "world". The search stops above
		// offset, so a line is never broken before its first character.
		for (int i = end - 1; i > offset; i--) {
			if (chars[i] == ' ') {
				return i + 1;
			}
		}
		// A word with no space in it is cut after the characters that fit.
		return end;
	}

	int trimEnd(char[] chars, int offset, int end) {
		while (end > offset && chars[end - 1] == ' ') {
			end--;
		}
		return end;
	}

	void addLine(String line) {
		// The array doubles when it is full, as in Row.add.
		if (fFormattedTextLength == fFormattedText.length) {
			String[] lines = new String[fFormattedText.length * 2];
			System.arraycopy(fFormattedText, 0, lines, 0, fFormattedTextLength);
			fFormattedText = lines;
		}
		fFormattedText[fFormattedTextLength++] = line;
	}
}
