package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;

/**
 *	 The superclass of all high-level user interface classes.
 */
public abstract class Displayable {
	DisplayablePeer fPeer;
	
	static final int TYPE_CANVAS = 0;
	static final int TYPE_LIST = 1;
	static final int TYPE_FORM = 2;
	static final int TYPE_ALERT = 3;
	static final int TYPE_TEXTBOX = 4;
	static final int TYPE_DATEEDITOR = 5;
	static final int TYPE_TIMEEDITOR = 6;
	static final int TYPE_MENU = 7;
	static final int TYPE_POPUP_CHOICE = 8;
	static final int TYPE_POPUP_MENU = 9;
	static final int TYPE_POPUP_PHONE_MENU = 10;
	static final int TYPE_ALERT_POPUP = 11;	
	
	FastVector fCommands;
	CommandListener fCommandListener;
	String fTitle;
	String fDisplayReadyTitle;
	Ticker fTicker;
	
	/**
	 * For equal priorities, a command type's index here is its rank, so BACK sorts first and HELP
	 * last.
	 */
	static int[] gCommandTypeOrderPriority = { Command.BACK, Command.OK, Command.EXIT, Command.CANCEL, Command.STOP,
			Command.ITEM, Command.SCREEN, Command.HELP };

	abstract int getDisplayableType();

	Displayable(String title) {
		fTitle = title;
		fDisplayReadyTitle = null;
	}
	/**
	 * Add a command to this Screen.
	 * 
	 * If the given <code>Command</code> is already in the Screen, the request is ignored.
	 * 
	 * Commands are kept ordered by Command.getPriority() and, for equal priorities, by
	 * Command.getCommandType().
	 */
	public void addCommand(Command cmd) {
		synchronized (Device.gDisplayableLock) {
			_addCommand(cmd);
		}
	}

	/**
	 * Callers hold gDisplayableLock. A null command throws, and adding a command already present
	 * does nothing.
	 */
	void _addCommand(Command c) {
		if (c == null)
			throw new NullPointerException();
		int index = -1;

		if (fCommands == null) {
			fCommands = new FastVector();
		} else if (fCommands.contains(c)) {
			return;
		}

		//Insert the command into the fCommands in the proper order. If no position is found, we insert it at the end.
		for (int i = 0; i < fCommands.size(); i++) {
			int priority = c.getPriority();
			if (priority < ((Command) fCommands.elementAt(i)).getPriority()) {
				fCommands.insertElementAt(c, i);
				index = i;
				break;
			}

			if ((priority == ((Command) fCommands.elementAt(i)).getPriority())
					&& (getCommandTypeOrderPriority(c.getCommandType()) < getCommandTypeOrderPriority(((Command) fCommands
							.elementAt(i)).getCommandType()))) {
				fCommands.insertElementAt(c, i);
				index = i;
				break;
			}
		}
		// No slot found, so append; index is always the command's position in fCommands, which the
		// peer relies on.
		if (index == -1) {
			index = fCommands.size();
			fCommands.addElement(c);
		}

		if (fPeer != null)
			fPeer.addCommand(c, index);
	}

	/**
	 * An unlisted type returns 0 and ranks the same as BACK.
	 */
	int getCommandTypeOrderPriority(int commandType) {
		for (int i = 0; i < gCommandTypeOrderPriority.length; i++) {
			if (gCommandTypeOrderPriority[i] == commandType) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Gets the <code>Ticker</code> used by this <b>Screen</b>. Returns null if no Ticker object is used in this Screen.
	 */
	public Ticker getTicker() {
		synchronized (Device.gDisplayableLock) {
			return fTicker;
		}
	}
	/**
	 * Gets the title of the <code>Screen</code>.
	 */
	public String getTitle() {
		synchronized (Device.gDisplayableLock) {
			return fTitle;
		}
	}
	/**
	 * return the current height of the <code>Screen</code> in pixels.
	 */
	public int getHeight() {
		synchronized (Device.gDisplayableLock) {
			if (fPeer != null) {
				return fPeer.getHeight();
			} else {
				return DisplayablePeer.getDisplayableHeight();
			}
		}
	}
	/**
	 * return the current width of the <code>Screen</code> in pixels.
	 */
	public int getWidth() {
		synchronized (Device.gDisplayableLock) {
			if (fPeer != null) {
				return fPeer.getWidth();
			} else {
				return DisplayablePeer.getDisplayableWidth();
			}
		}
	}
	/**
	 * Returns <b>true</b> if the <code>Screen</code> is currently visible on the display.
	 */
	public boolean isShown() {
		synchronized (Device.gDisplayableLock) {
			return _isShown();
		}
	}
	
	boolean _isShown() {
		// Shown means a peer exists, it is marked shown, and the display peer is not obscured.
		if ((fPeer != null) && fPeer.fShown && !fPeer.fDisplay.fPeer.isObscured()) {
			return true;
		}
		return false;
	}
	/**
	 * Removes a command from this Screen.
	 * 
	 * If the <code>Command</code> does not exist in the Screen, the request is ignored.
	 */
	public void removeCommand(Command comm) {
		synchronized (Device.gDisplayableLock) {
			if (comm == null)
				return;
			if (fCommands == null)
				return;
			// The removed index is passed so the peer drops the same slot.
			int index = fCommands.indexOf(comm);
			if (index != -1) {
				fCommands.removeElementAt(index);
				if (fPeer != null)
					fPeer.removeCommand(comm, index);
			}
		}
	}
	/**
	 * Sets a listener for <code>Command</code> events.
	 * @param l - The <code>CommandListener</code> to be notified or <code>null</code> if no more commands should be
	 *            delivered
	 */
	public void setCommandListener(CommandListener l) {
		synchronized (Device.gDisplayableLock) {
			fCommandListener = l;
		}
	}

	/**
	 * Sets the <code>Ticker</code> used by this Screen.
	 */
	public void setTicker(Ticker t) {
		synchronized (Device.gDisplayableLock) {
			fTicker = t;
			if (fPeer != null)
				fPeer.setTicker(t);
		}
	}
	/**
	 * Sets the title of the <code>Screen</code>. If a <code>null</code> or an empty string is used, then a blank line
	 * appears in place of the title
	 */
	public void setTitle(String s) {
		synchronized (Device.gDisplayableLock) {
			
			// An unchanged title (same reference, both null, or equal text) skips the peer update.
			if ((this.fTitle == s) || ((s != null) && s.equals(this.fTitle)))
				return;
			fTitle = s;
			// Clears the cache so getDisplayReadyTitle recomputes from the new title.
			fDisplayReadyTitle = null;
			// A null title reaches the peer as null, not as the blank " ".
			if (fPeer != null)
				fPeer.setTitle((s == null)?null:getDisplayReadyTitle());		
		}
	}

	/**
	 * Returns the display ready version of the screen's title 
	 * @return The display ready title
	 */
	String getDisplayReadyTitle() {
		// Cached until setTitle clears it.
		if (fDisplayReadyTitle != null)
			return fDisplayReadyTitle;

		// A null or empty title becomes one space so a blank line is shown.
		if ((fTitle == null) || (fTitle.length() == 0))
			fDisplayReadyTitle = " "; //$NON-NLS-1$
		else {
			boolean foundBreak = false;
			int cutIndex, length = fTitle.length();
	
			// Cuts at the first CR or LF: "Main\nMenu" gives "Main", and "\nMenu" gives " ".
			for (cutIndex = 0; cutIndex < length; cutIndex++) {
				if ((fTitle.charAt(cutIndex) == '\r') || (fTitle.charAt(cutIndex) == '\n')) {
					foundBreak = true;
					break;
				}
			}
	
			if (foundBreak) {
				if (cutIndex == 0)
					fDisplayReadyTitle = " "; //$NON-NLS-1$
				else
					fDisplayReadyTitle = fTitle.substring(0, cutIndex);
			} else
				fDisplayReadyTitle = fTitle;
		}
		return fDisplayReadyTitle;
	}

	/**
	 * Called by the system to notify this <code>Screen</code> that its visible size has changed.
	 */
	protected void sizeChanged(int w, int h) {
	}
	
	int numApplicationCommands() {
		if (fCommands == null)
			return 0;
		return fCommands.size();
	}

	FastVector getAllCommands() {
		return fCommands;
	}

	void sendCommand(final Command c) {
		// The listener runs on the entity's event thread and is read at that time, so a listener
		// set after sending gets the command.
		fPeer.fDisplay.fEntity.postRunnable(new Runnable() {
			public void run() {
				if (fCommandListener != null) {
					// Any Throwable from the listener is printed, so the posted runnable always
					// completes normally.
					try {
						fCommandListener.commandAction(c, Displayable.this);
					} catch (Throwable t) {
						System.err.println(MidpMsg.getString("Displayable.sendCommand.CommandError", c.fLabel)); //$NON-NLS-1$
						t.printStackTrace();
					}
				}
			}
		});
	}

	boolean hasCommandListener() {
		if (fCommandListener != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null commandTypes accepts every type. Each command goes after all commands of equal or
	 * lower priority, so priorities [2,1,2] give [1,2,2] with the two 2s in input order.
	 */
	FastVector getSortedCommands(FastVector unsortedCommands, int[] commandTypes) {
		FastVector sortedCommands = new FastVector();
		for (int i = 0; i < unsortedCommands.size(); i++) {
			Command command = (Command) unsortedCommands.elementAt(i);
			boolean canDisplay;
			
			if (commandTypes != null) {
				canDisplay = false;
				for (int j = 0; j < commandTypes.length; j++) {
					if (command.getCommandType() == commandTypes[j]) {
						canDisplay = true;
						break;
					}
				}
			} else {
				canDisplay = true;
			}
			
			if (canDisplay) {
				int position = 0;
				for (int j = 0; j < sortedCommands.size(); j++, position++) {
					Command sortedCommand = (Command) sortedCommands.elementAt(j);
					if (command.getPriority() < sortedCommand.getPriority()) {
						break;
					}
				}
				sortedCommands.insertElementAt(command, position);
			}
		}
		return sortedCommands;
	}
	
	Display getDisplay() {
		return fPeer.fDisplay;
	}

	void changePeerSize(int newWidth, int newHeight) {
		// Does nothing without a live peer.
		if ((fPeer == null) || fPeer.fDisposed)
			return;
		fPeer.resize(newWidth, newHeight);
	}
	
	void showNotify() {
	}
	
	void hideNotify() {
	}
	
	/**
	 * Exceptions from showNotify are printed, not propagated.
	 */
	void callShowNotify() {
		try {
			showNotify();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void callHideNotify() {
		try {
			hideNotify();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires fCommands to be non-null; returns null when no command has the type.
	 */
	Command getFirstCommandOfType(int type) {
		Command firstCommandOfType = null;
		for (int i = 0; i < fCommands.size(); i++) {
			Command command = (Command) fCommands.elementAt(i);
			if (command.getCommandType() == type) {
				firstCommandOfType = command;
				return command;
			}
		}
		return firstCommandOfType;
	}
}
