/*
 * Carries a required message; there is no empty constructor.
 */
package javax.microedition.pim;

/**
 * A PIM database that can't be opened or read.
 */
public class PIMException extends Exception {

	public PIMException(String message) {
		super(message);
	}
}
