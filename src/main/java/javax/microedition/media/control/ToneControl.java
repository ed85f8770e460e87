/*
 * Takes a whole tone sequence as one byte array, made of the tokens below and note numbers.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Sets the tone sequence a tone Player plays. The constants are the tokens of the tone sequence
 * language, middle C and the rest note.
 */
public interface ToneControl extends Control {
	public static final byte VERSION = -2;
	public static final byte TEMPO = -3;
	public static final byte RESOLUTION = -4;
	public static final byte BLOCK_START = -5;
	public static final byte BLOCK_END = -6;
	public static final byte PLAY_BLOCK = -7;
	public static final byte SET_VOLUME = -8;
	public static final byte REPEAT = -9;
	/**
	 * The tokens are all negative, while notes such as C4 are not; SILENCE is -1, a rest in place
	 * of a note.
	 */
	public static final byte C4 = 60;
	public static final byte SILENCE = -1;

	public void setSequence(byte[] sequence);
}
