/*
 * Builds a Form with four distinct commands and checks the order of its fCommands, then the order
 * of the subset that getSortedCommands picks for the given types. assertOrder compares sizes
 * first, then labels.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import com.ibm.ive.midp.FastVector;

import org.junit.Test;

/**
 * The order in which CommandManager.update receives a displayable's commands: by priority, then
 * by type rank (BACK first, HELP last), and for its command component only SCREEN, OK and CANCEL.
 */
public class CommandOrderTest {

	@Test
	public void commandsSortByPriorityThenType() {
		Command ok = new Command("ok", Command.OK, 2);
		Command screen = new Command("screen", Command.SCREEN, 1);
		Command cancel = new Command("cancel", Command.CANCEL, 1);
		Command back = new Command("back", Command.BACK, 0);
		Form form = new Form("f");
		form.addCommand(ok);
		form.addCommand(screen);
		form.addCommand(cancel);
		form.addCommand(back);
		// Adding the same Command a second time still leaves four entries.
		form.addCommand(screen);
		// back has priority 0; cancel and screen share priority 1, where CANCEL ranks before
		// SCREEN; ok has priority 2.
		assertOrder(new Command[] {back, cancel, screen, ok}, form.fCommands);

		int[] menuTypes = new int[] {Command.SCREEN, Command.OK, Command.CANCEL};
		// back is dropped because BACK is not in menuTypes, and the rest keep their order.
		assertOrder(new Command[] {cancel, screen, ok}, form.getSortedCommands(form.fCommands, menuTypes));
	}

	static void assertOrder(Command[] expected, FastVector commands) {
		assertEquals(expected.length, commands.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i].getLabel(), ((Command) commands.elementAt(i)).getLabel());
		}
	}
}
