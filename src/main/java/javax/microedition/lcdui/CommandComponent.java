/*
 * Command bar that turns a list of commands into buttons from left to right until the width runs
 * out, and shows itself only when one button or more was made. Each button reports back through
 * buttonFired, which passes its Command to the subclass's fireCommand. setCommands rebuilds all
 * buttons, so it has to be called again whenever the commands or the parent's width change.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;

/**
 * A bar of push buttons, one for each command that fits, in the order given. It is hidden while it
 * shows no command. A fired button hands its command to fireCommand.
 */
abstract class CommandComponent extends Composite implements IButtonListener {
	static final int MARGIN = 1;
	/**
	 * One button plus the margin above and below; the bar asks for this height as both minimum and
	 * preferred.
	 */
	static final int MIN_HEIGHT = CommandButton.HEIGHT + MARGIN * 2;

	CommandComponent(Composite parent) {
		super(parent);
		// a bar of its own at the full width
		fLayoutData |= Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_EXPAND;
		// Stays hidden until setCommands makes one button or more.
		fShown = false;
	}

	Layout createLayout() {
		return new CompositeLayout(this, MARGIN, MARGIN, MARGIN, MARGIN, 0);
	}

	abstract void fireCommand(Command command);

	/**
	 * Makes buttons for the commands from the first while they fit in the parent's width (the
	 * first always gets one), and returns the index of the last command shown, -1 for none.
	 */
	int setCommands(FastVector commands) {
		// Old buttons are disposed first, so the bar never mixes old and new commands.
		disposeComponents();
		int room = fParent.fWidth - MARGIN * 2;
		int used = 0;
		int last = -1;
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command)commands.elementAt(i);
			PushButton button = new PushButton(this, command.fLabel, command);
			// Example: room 100, first button 60, second 45; 60 + 1 + 45 = 106 > 100, so the
			// second is disposed and 0 is returned; the first is kept even when wider than the
			// room.
			if (i > 0 && used + MARGIN + button.fWidth > room) {
				button.dispose();
				break;
			}
			button.setListener(this);
			// A MARGIN gap is counted before every button except the first.
			used += (i > 0 ? MARGIN : 0) + button.fWidth;
			last = i;
		}
		if (last == -1) {
			hide();
		} else {
			show();
		}
		return last;
	}

	boolean isShowing() {
		return fShown;
	}

	int getMinimumHeight() {
		return MIN_HEIGHT;
	}

	int getPreferredHeight() {
		return MIN_HEIGHT;
	}

	public void buttonFired(ButtonWidget button) {
		// Every child is a PushButton made in setCommands, so the cast to CommandButton holds.
		fireCommand(((CommandButton)button).fCommand);
	}
}
