package javax.microedition.lcdui;

import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.OS;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;

/**
 * This class manages the entities that reside in command 
 * bar for either the platform or for an individual
 * items and Canvases 
 * @see DisplayablePeer 
 */
class CommandManager {
	
	Displayable fDisplayable;
	DisplayablePeer fDisplayablePeer;

	DisplayableCommandComponent fCommandComponent;
	MenuBarComponent fMenuBarComponent;

	ItemComponent fItemMenuItem; // Item associated with menu bar (if any)
	
	// Menu component types
	static final int ACTIONS = 0;
	static final int ITEM = 1;
	static final int HELP = 2;
	static final int NAVIGATION = 3;
	
	/**
	 * Components must exist before update(), which reads fMenuBarComponent without a null check.
	 */
	CommandManager(Displayable displayable, DisplayablePeer displayablePeer) {
		fDisplayable = displayable;
		fDisplayablePeer = displayablePeer;

		createComponents();
		update();
	}
	void createComponents() {
        if (!OS.usesSoftKeys)
			fCommandComponent = new DisplayableCommandComponent(fDisplayablePeer);
		fMenuBarComponent = new MenuBarComponent(fDisplayablePeer);
	}
	
	void dispose() {
		// Dispose the associated components
		if (fCommandComponent != null) {
			fCommandComponent.dispose();
			fCommandComponent = null;
		}
		if (fMenuBarComponent != null) {
			fMenuBarComponent.dispose();
			fMenuBarComponent = null;
		}
	}

	/**
	 * Soft keys take no screen space, so this is 0. WinCE reserves only the command component
	 * height. Other platforms also reserve the menu bar height.
	 */
	static int getFixedDisplayHeight() {
        if (OS.usesSoftKeys) {
            return 0;
        }
		if (OS.IsWinCE) {
			return CommandComponent.MIN_HEIGHT;
		}
		else {
			return CommandComponent.MIN_HEIGHT + MenuBarComponent.MENU_HEIGHT; 
		}
	}

	/**
	 * The command manager dispatches various events 
	 * and handles the ones that are relevant
	 * @param event
	 */
	void dispatchEvent(Event event) {
		// Only the three negative menu event types are handled and any other type is ignored. Each
		// case checks for null because dispose() clears the menu bar component.
		switch (event.fType) {
		case -10 : // menu selection
			if (fMenuBarComponent != null) {
				fMenuBarComponent.dispatchMenuSelection(event);
			}
			break;
		case -9 : // menu hidden
			if (fMenuBarComponent != null) {
				fMenuBarComponent.hideNotify();
			}
			break;
		case -8 : // menu shown
			if (fMenuBarComponent != null) {
				fMenuBarComponent.showNotify();
			}
			break;
		}
	}
	
	void displayCommandMenu(boolean showPopup) {
		if (fMenuBarComponent != null) {
			fMenuBarComponent.show();
		}
	}
	
	/**
	 * Only the command component height is counted here, never the menu bar height.
	 */
	int getDisplayHeight(DisplayablePeer currentDisplayablePeer) {
		// On devices utilizing soft keys, the commands do not occupy
		// space that is otherwise available for the component
        if (OS.usesSoftKeys) {
            return 0;
        }

		MidletManager midletManager = fDisplayablePeer.fDisplay.fEntity.getMidletManager();
		// A non-full-screen Canvas of a MIDP 1 midlet always reserves room
		// for the command component
		boolean midp1Canvas = (currentDisplayablePeer instanceof CanvasPeer && !((CanvasPeer)currentDisplayablePeer).fFullScreen && midletManager.getMidpVersion() == 1);
		if (midp1Canvas) {
			return CommandComponent.MIN_HEIGHT;
		}
		
		// Command component will only have valid height when it is shown
		if (fCommandComponent != null && fCommandComponent.isShowing()) {
			return CommandComponent.MIN_HEIGHT;
		}
		return 0;
	}
	
	/**
	 * The previous item's commands are removed before the new focus is looked at. Moving focus to
	 * a component without commands therefore leaves the item menu empty.
	 */
	void focusChanged(Component newFocusComponent) {
		// Remove any commands associated with the last ItemComponent that had focus
		if (fItemMenuItem != null) {
			if (fMenuBarComponent != null) {
				fMenuBarComponent.updateItemMenu(null);
				fItemMenuItem = null;
			}
		}

		// If the new focus is an ItemComponent with commands then
		// show its commands in the menu bar
		if (newFocusComponent instanceof ItemComponent) {
			ItemComponent itemComponent = (ItemComponent) newFocusComponent;
			FastVector commands = itemComponent.fItem.fCommands;
			if (commands == null || commands.size() == 0) {
				return; // no commands, nothing to do
			}
			
			// Create menu bar component if not already present
			if (fMenuBarComponent == null) {
				// Recreated here if dispose() cleared it earlier.
				fMenuBarComponent = new MenuBarComponent(fDisplayablePeer);
			}
			
			// Add the item's commands to the menu bar
			fMenuBarComponent.updateItemMenu(itemComponent.fItem);
			fItemMenuItem = itemComponent;
		}
	}
	
	void update() {
		// Both shown states are captured before the commands change so the checks at the end can
		// detect a change in visibility.
		boolean initialMenuBarShown = fMenuBarComponent.isShown();
		boolean initialCommandComponentShown = fCommandComponent != null ? fCommandComponent.isShown() : false;

		FastVector displayableCommands = null;
		if (fDisplayablePeer.fDisplayable.fCommands != null) {
			displayableCommands = (FastVector)fDisplayablePeer.fDisplayable.fCommands.clone();  // must clone so sorting is safe
		} else {
			displayableCommands = new FastVector();
		}

		int[] menuComponentTypes = new int[] {Command.SCREEN, Command.OK, Command.CANCEL};
		
		FastVector menuCommands = fDisplayablePeer.fDisplayable.getSortedCommands(displayableCommands, menuComponentTypes);

		// The result of setCommands is used as the index of the last command the component shows.
		// A result of 1 removes elements 0 and 1 from the copy. It stays -1 with no command
		// component, so nothing is removed.
		int numberOfMenuCommands = -1;
		if (fCommandComponent != null)
			numberOfMenuCommands = fCommandComponent.setCommands(menuCommands);

        /* Remove commands that are shown in the command component from
           the commands list.*/
        for (int i = 0; i <= numberOfMenuCommands; i++) {
            displayableCommands.removeElement(menuCommands.elementAt(i));
        }

        FastVector itemMenuCommands = null;
		if (fItemMenuItem != null && fItemMenuItem.fItem.fCommands != null) {
			if (fItemMenuItem != null) {
                itemMenuCommands = (FastVector)fItemMenuItem.fItem.fCommands.clone();  // must clone so sorting is safe
			}
		} else {
			itemMenuCommands = new FastVector();
		}
		
		// The menu bar only receives commands not already shown by the command component, plus a
		// copy of the focused item's commands.
		fMenuBarComponent.setCommands(displayableCommands, itemMenuCommands);

		// If the "show" or "hide" state of the menu bar changed,
		// then repaint everything (reflow components, etc)
		if (initialMenuBarShown != fMenuBarComponent.isShown()) {
			fDisplayablePeer.scheduleUpdate(32);
		} else if (fCommandComponent != null) {
			if (initialCommandComponentShown != fCommandComponent.isShown()) {
				fDisplayablePeer.scheduleUpdate(32);
			} else {
                // Layout and repaint the command component, since its shown state
				// has not changed, but its number of commands changed and the
				// widths and positions will need to be recalulated
                if (initialCommandComponentShown) {
				    fCommandComponent.layout();
				    fCommandComponent.repaint();
                }
			}
		}
	}
}
