/*
 * Gathers the eight transform codes in one place; the private constructor means the class is never
 * instantiated and only its constants are used.
 */
package javax.microedition.lcdui.game;

/**
 * The transforms that Graphics.drawRegion and Image.createImage take (0-7); 4 to 7 swap width
 * and height.
 */
public class Sprite {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR_ROT180 = 1;
	public static final int TRANS_MIRROR = 2;
	public static final int TRANS_ROT180 = 3;
	public static final int TRANS_MIRROR_ROT270 = 4;
	public static final int TRANS_ROT90 = 5;
	public static final int TRANS_ROT270 = 6;
	public static final int TRANS_MIRROR_ROT90 = 7;

	private Sprite() {
	}
}
