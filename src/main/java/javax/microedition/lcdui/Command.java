/*
 * Command value object: label, optional long label, type and priority, set once in the constructor
 * and only read afterwards.
 */
package javax.microedition.lcdui;

/**
 * A command's label, type and priority. Displayable and Item order their commands by priority
 * (lower first) and type; the peers read fLabel and fLongLabel directly.
 */
public class Command {
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;

	/**
	 * Never null, because the constructor rejects a null short label.
	 */
	String fLabel;
	/**
	 * null when no long label was given; the menus then show fLabel.
	 */
	String fLongLabel;
	int fCommandType;
	int fPriority;

	public Command(String label, int commandType, int priority) {
		this(label, null, commandType, priority);
	}

	/**
	 * A null short label throws NullPointerException, a type outside SCREEN..ITEM throws
	 * IllegalArgumentException.
	 */
	public Command(String shortLabel, String longLabel, int commandType, int priority) {
		if (shortLabel == null) {
			throw new NullPointerException();
		}
		// SCREEN through ITEM are the codes 1 to 8, so 0 or 9 fails here.
		if (commandType < SCREEN || commandType > ITEM) {
			throw new IllegalArgumentException();
		}
		fLabel = shortLabel;
		fLongLabel = longLabel;
		fCommandType = commandType;
		// Priority is not checked; any int, negative included, is kept as given.
		fPriority = priority;
	}

	public int getCommandType() {
		return fCommandType;
	}

	public String getLabel() {
		return fLabel;
	}

	public String getLongLabel() {
		return fLongLabel;
	}

	public int getPriority() {
		return fPriority;
	}
}
