package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;

public final class Font {

	FontData fData = new FontData();
	
	Object fLock = new Object();
	
	/**
	 * The FACE_SYSTEM constant represents the system's default typeface.
	 */
	public final static int FACE_SYSTEM = 0;

	/**
	 * The FACE_MONOSPACE constant represents the monospace (fixed width) typeface.
	 */
	public final static int FACE_MONOSPACE = 32;

	/**
	 * The FACE_PROPORTIONAL constant represents the proportional (variable width) typeface.
	 */
	public final static int FACE_PROPORTIONAL = 64;

	/**
	 * The SIZE_MEDIUM constant represents the medium size font.
	 */
	public final static int SIZE_MEDIUM = 0;

	/**
	 * The SIZE_SMALL constant represents the small size font.
	 */
	public final static int SIZE_SMALL = 8;

	/**
	 * The SIZE_LARGE constant represents the large size font.
	 */
	public final static int SIZE_LARGE = 16;

	/**
	 * The STYLE_BOLD constant applies a bold style to the font.
	 */
	public final static int STYLE_BOLD = 1;

	/**
	 * The STYLE_ITALIC constant applies an italicized style to the font.
	 */
	public final static int STYLE_ITALIC = 2;

	/**
	 * The STYLE_PLAIN constant is used to specify the plain style.
	 */
	public final static int STYLE_PLAIN = 0;

	/**
	 * The STYLE_UNDERLINED constant applies an underlined style to the font.
	 */
	public final static int STYLE_UNDERLINED = 4;

	private final static int VALID_STYLES =
		STYLE_PLAIN | STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED;

	public final static int FONT_INPUT_TEXT = 1;

	public final static int FONT_STATIC_TEXT = 0;

	// constants for AC3 font path

	static final String LCDUI_FONT_FILE_SPEC = "LcduiFontFileSpec";

	// constants for MPX font paths

	static final String LCDUI_MONOSPACE_FONT = "LcduiMonospaceFont";

	static final String LCDUI_MONOSPACE_BOLD_FONT = "LcduiMonospaceBoldFont";

	static final String LCDUI_PROPORTIONAL_FONT = "LcduiProportionalFont";

	static final String LCDUI_PROPORTIONAL_BOLD_FONT = "LcduiProportionalBoldFont";

	static final String LCDUI_SYSTEM_FONT = "LcduiSystemFont";

	static final String LCDUI_SYSTEM_BOLD_FONT = "LcduiSystemBoldFont";

	static String gResolvedAC3FontPath;

	// fully qualified font file names for all font faces
	static final String gMonospaceFontPath;

	static final String gMonospaceBoldFontPath;

	static final String gProportionalFontPath;

	static final String gProportionalBoldFontPath;

	static final String gSystemFontPath;

	static final String gSystemBoldFontPath;

	private int fFace;
	private int fSize;
	private int fStyle;
	private int fHeight;
	private int fBaselinePosition;

	static {
		// get AC3 font file path from system properties, if it exists
		String fileSpec = System.getProperty(LCDUI_FONT_FILE_SPEC);
		if (fileSpec != null) {

			// replace wildcard '*' with size and style
			int i = fileSpec.indexOf('*');
			// The spec must contain '*'; without one an error box is shown and class loading
			// fails.
			if (i < 0) {
				displayFontError(
					MidpMsg.getString("Font.ErrorBoxTitle"),
					MidpMsg.getString("Font.InvalidPath"));
				throw new IllegalArgumentException(MidpMsg.getString("Font.InvalidPath"));
			}

			String resolvedFile = resolveFontFile(fileSpec);
			if (resolvedFile != null) {
				String prefix = fileSpec.substring(0, i);
				gResolvedAC3FontPath = new StringBuffer(prefix).append(resolvedFile).toString();
			}
		}

		gMonospaceFontPath = System.getProperty(LCDUI_MONOSPACE_FONT);
		gMonospaceBoldFontPath = System.getProperty(LCDUI_MONOSPACE_BOLD_FONT);
		gProportionalFontPath = System.getProperty(LCDUI_PROPORTIONAL_FONT);
		gProportionalBoldFontPath = System.getProperty(LCDUI_PROPORTIONAL_BOLD_FONT);
		gSystemFontPath = System.getProperty(LCDUI_SYSTEM_FONT);
		gSystemBoldFontPath = System.getProperty(LCDUI_SYSTEM_BOLD_FONT);
		// Holds every face + style + size sum: the largest is 64 + 7 + 16 = 87, so 88 slots.
		gFonts = new Font[88];
	}

	static native String resolveFontFile(String fontSpec);
	
	static native void displayFontError(String msgTitle, String defaultMsg);

	/**
	 * A resolved AC3 path overrides every face and style. Otherwise bold tries the face's bold
	 * file, then its regular file, then the system bold file, then the system file. The result is
	 * null when none of the properties is set.
	 */
	static String getFontFileName(int face, int style) {

		// First, if specified, check for a font file in AC3 font path
		if (gResolvedAC3FontPath != null) {
			return gResolvedAC3FontPath;
		}

		// For MPX version, check for an appropriate font file in MPX font paths
		if (face == FACE_MONOSPACE) {
			if ((style & STYLE_BOLD) != 0) {
				if (gMonospaceBoldFontPath != null) {
					return gMonospaceBoldFontPath;
				}
			}
			if (gMonospaceFontPath != null) {
				return gMonospaceFontPath;
			}
		} else if (face == FACE_PROPORTIONAL) {
			if ((style & STYLE_BOLD) != 0) {
				if (gProportionalBoldFontPath != null) {
					return gProportionalBoldFontPath;
				}
			}
			if (gProportionalFontPath != null) {
				return gProportionalFontPath;
			}
		}

		// If we reach this point, then return System font as the default font
		if ((style & STYLE_BOLD) != 0) {
			if (gSystemBoldFontPath != null) {
				return gSystemBoldFontPath;
			}
		}
		return gSystemFontPath;
	}

	Font(int face, int style, int size) {
		fData.fHandle = createNewFont(getFontFileName(face, style), face, style, size);

		// The -1 check must come first, because the wider check below would otherwise report
		// memory exhaustion as a bad font path.
		if (fData.fHandle == -1) {
			throw new OutOfMemoryError();
		}

		// Zero also fails here, since a zero handle is what marks a font as disposed.
		if (fData.fHandle <= 0) {
			// font file name is invalid
			displayFontError(
				MidpMsg.getString("Font.ErrorBoxTitle"),
				MidpMsg.getString("Font.InvalidPath"));
			throw new RuntimeException();
		}

		fStyle = style;
		fHeight = getHeightImpl();
		fBaselinePosition = getBaselinePositionImpl();
		fFace = face;
		fSize = size;
	}

	/**
	 * This call returns the advance width of the specified array of characters when drawn in this
	 * Font.
	 * 
	 * @param data
	 *            An array of characters
	 * @param offset
	 *            An offset from position 0 in the character array
	 * @param length
	 *            The length of the character array length to be used in the calculation
	 * @return The advance width of a char array in this Font.
	 * @exception NullPointerException
	 *                if data is null
	 * @exception ArrayIndexOutOfBoundsException
	 *                if offset and length index values are outside the bounds of the char array
	 */
	public int charsWidth(char data[], int offset, int length) {
		if (data == null) {
			throw new NullPointerException();
		}

		// Each bound is checked alone first, so offset + length is at most twice data.length and
		// cannot overflow.
		if (offset < 0 || length < 0 || offset > data.length || 
			length > data.length ||
			offset + length > data.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		// The lock keeps dispose from freeing the handle between the disposed check and the native
		// call.
		synchronized (fLock) { 
			// After disposal the width is estimated as one font height per character; for example
			// 5 chars at height 12 give 60.
			if (isDisposed())
				return length * fHeight;			
	
			return getStringWidthImpl(new String(data, offset, length));	
		}	
	}

	/**
	 * This call returns the advance width of the specified character when drawn in this font.
	 * 
	 * @param ch
	 *            The specified character whose width will be calculated
	 * @return The width of the character in this font.
	 */

	public int charWidth(char ch) {
		synchronized (fLock) {
		
			if (isDisposed())
				return fHeight;			
	
			return getStringWidthImpl(String.valueOf(ch));
		}
	}


	/**
	 * The getBaselinePosition method returns the distance in pixels from the top of the text's
	 * bounding box to the text's baseline.
	 * 
	 * @return the distance in pixels from the top of the bounding box to the baseline
	 */
	public int getBaselinePosition() {
		return _getBaselinePosition();
	}
	
	int _getBaselinePosition() {
		return fBaselinePosition;
	}

	public static Font getDefaultFont() {
		// Built on first use and then reused; it comes from the same cache as getFont.
		if (gDefaultFont == null) {
			gDefaultFont = getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return gDefaultFont;
	}

	/**
	 * Gets the face value of this font.
	 * 
	 * @return the face value of this font: one of FACE_SYSTEM, FACE_MONOSPACE or FACE_PROPORTIONAL
	 */
	public int getFace() {
		return fFace;
	}

	public static Font getFont(int fontSpecifier) {
		// Both specifiers map to the default font; any other value is rejected.
		if (fontSpecifier == FONT_INPUT_TEXT || fontSpecifier == FONT_STATIC_TEXT) {
			return getDefaultFont();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Creates or retrieves a font.
	 * 
	 * @param face
	 *            The font face: FACE_SYSTEM, FACE_MONOSPACE, or FACE_PROPORTIONAL
	 * @param style
	 *            The font style: PLAIN, BOLD, ITALIC or UNDERLINED
	 * @param size
	 *            The font size: SIZE_SMALL, SIZE_MEDIUM, or SIZE_LARGE
	 * @return The specified font
	 */
	public static Font getFont(int face, int style, int size) {
		// Any style from 1 to 7 passes, so every combination of bold, italic and underlined is
		// accepted.
		if (face != FACE_MONOSPACE && face != FACE_PROPORTIONAL && face != FACE_SYSTEM
			|| (style != STYLE_PLAIN && (style <= 0 || style > VALID_STYLES))
			|| size != SIZE_LARGE && size != SIZE_MEDIUM && size != SIZE_SMALL) {
			throw new IllegalArgumentException();
		}
	
			
		// fonts are cached by the sum of face, style and size
		int index = face + style + size;
		if (gFonts[index] != null) {
			return gFonts[index];
		}
	
		Font f = new Font(face, style, size);
		gFonts[index] = f;
		return f;
	}

	/**
	 * The getHeight method returns the standard height of a line of text in this font. This includes
	 * the leading space between lines of text in this font. The height is the sum of ascent, descent
	 * and leading.
	 * 
	 * @return the standard height of a line of text in the font
	 */

	public int getHeight() {
		return _getHeight();
	}
	
	int _getHeight() {
		return fHeight;
	}

	/**
	 * Gets the size of this font.
	 * 
	 * @return the size of this font: one of SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE
	 */
	public int getSize() {
		return fSize;
	}

	/**
	 * Gets the style of this font.
	 * 
	 * @return the style of this font
	 */
	public int getStyle() {
		return fStyle;
	}

	/**
	 * Checks if the font is bold.
	 * 
	 * @return true if font is bold; false otherwise
	 */
	public boolean isBold() {
		return (fStyle & STYLE_BOLD) == STYLE_BOLD ? true : false;
	}

	/**
	 * Checks if this font is italic.
	 * 
	 * @return true if font is italic; false otherwise
	 */
	public boolean isItalic() {
		return (fStyle & STYLE_ITALIC) == STYLE_ITALIC ? true : false;
	}

	/**
	 * Checks if this font is the plain style.
	 * 
	 * @return true if font is the plain style; false otherwise
	 */
	public boolean isPlain() {
		return fStyle == Font.STYLE_PLAIN ? true : false;
	}

	/**
	 * Checks if this font is underlined.
	 * 
	 * @return true if font is underlined; false otherwise
	 */
	public boolean isUnderlined() {
		return (fStyle & STYLE_UNDERLINED) == STYLE_UNDERLINED ? true : false;
	}

	/**
	 * Returns the total advance width for showing this String in this Font. The advance is the
	 * distance from the leftmost point (to the right) to the rightmost point.
	 * 
	 * @param str
	 *            The String to be measured in this Font
	 * @return the total advance width of this String in this Font
	 */
	public int stringWidth(String str) {
		if (str == null) {
			throw new NullPointerException();
		}
	
		synchronized (fLock) {
			if (isDisposed())
				return str.length() * fHeight;			

			return getStringWidthImpl(str);
		}		
	}

	/**
	 * Unlike stringWidth, null gives IllegalArgumentException, and there is no lock and no
	 * disposed check.
	 */
	int getStringWidth(String str) {
		if (str == null) {
			throw new IllegalArgumentException();
		}
		return getStringWidthImpl(str);
	}
	
	native int getStringWidthImpl(String s);

	/**
	 * Returns the total advance width for showing this sub string in this Font.
	 * 
	 * @param str
	 *            The String to be measured in this Font
	 * @param offset
	 *            The offset into the String for the first character
	 * @param len
	 *            The length of the substring to be measured
	 * @return the total advance width of this String in this Font
	 */
	public int substringWidth(String str, int offset, int len) {
		if (str == null) {
			throw new NullPointerException();
		}
		if (offset < 0 || len < 0 || offset + len > str.length()) {
			throw new StringIndexOutOfBoundsException();
		}
	
		synchronized (fLock) {
			if (isDisposed())
				return len * fHeight;			
	
			return getStringWidthImpl(str.substring(offset, offset + len));
		}
	}

	int getCharsInLine(char chars[], int offset, int maxWidth) {
		return getCharsInLineImpl(chars, offset, maxWidth, fData.fHandle);
	}
	
	native int getCharsInLineImpl(char chars[], int offset, int maxWidth, int fontHandle);

	/**
	 * Empty text gives 0 rows. A native result of -1 ends the loop, and that row is still counted.
	 */
	int getNumberOfLines(String text, int maxWidth) {
		int numRows = 0;
		int width = 0;
		int offset = 0;
		char chars[] = text.toCharArray();
		while (width != -1 && offset < chars.length) {
			width = getCharsInLine(chars, offset, maxWidth);
			numRows++;
			offset += width;
		}
		return numRows;
	}

	/**
	 * Frees every cached handle, then drops the cache and closes the native library.
	 */
	static void disposeAll() {
		if (gFonts != null) {	
			for (int i = 0; i < gFonts.length; i++) {
				if (gFonts[i] != null)
					gFonts[i].dispose();
			}
			
			gFonts = null;	
		}
		closeFontLibrary();		
	}
	
	void dispose() {
		synchronized(fLock) {
			// Zero is the disposed marker, so a second dispose does nothing.
			if (fData.fHandle != 0) {
				disposeImpl(fData.fHandle);
				fData.fHandle = 0;
			}
		}
	}
	
	boolean isDisposed() {
		if (fData.fHandle == 0)
			return true;
		return false;
	}
	
	static native int createNewFont(String fontPath, int face, int style, int size);
	
	native void disposeImpl(int handle);	

	native int getBaselinePositionImpl();

	native int getHeightImpl();
	
	static native void closeFontLibrary();
	
	static private Font gDefaultFont;
	
	static Font[] gFonts;	
}
