/*
 * Stand-in for the device's native message boxes (widgets.MessageWindow, through
 * stubs/native/device.c): prints the title, the text and the buttons on standard output, and
 * answers a modal box with the button named by the property device.messagebox.button (OK, YES,
 * NO or CANCEL); when it is unset, with the first button of the box.
 */
package device;

/**
 * showModal returns the configured button's index in BUTTONS; without one, 1 (YES) for box types 2
 * and 3, else 0 (OK).
 */
public final class MessageBox {

	/** In the order of their values in MessageWindow: OK 0, YES 1, NO 2, CANCEL 3. */
	static final String[] BUTTONS = { "OK", "YES", "NO", "CANCEL" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/** The buttons of each box type (MessageWindow.TYPE_OK to TYPE_YES_NO_CANCEL). */
	static final String[] TYPES = { "OK", "OK/CANCEL", "YES/NO", "YES/NO/CANCEL" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static void show(String title, String message) {
		System.out.println("[" + title + "] " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static int showModal(String title, String message, int style) {
		int type = style & 3;
		show(title, message + " (" + TYPES[type] + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		String answer = System.getProperty("device.messagebox.button"); //$NON-NLS-1$
		for (int i = 0; i < BUTTONS.length; i++) {
			if (BUTTONS[i].equalsIgnoreCase(answer))
				return i;
		}
		return type >= 2 ? 1 : 0;
	}
}
