/*
 * startApp builds five displayables once: a form with one item of each kind, an implicit list, a
 * text box with a ticker, a plain Canvas and a GameCanvas. Each gets the shared Next command, with
 * this as listener. commandAction prints the list selection or the text box contents on any
 * command, and advances fShown on Next. Changes to the form's items come in through
 * itemStateChanged.
 */
package midlets;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet of the test suite that shows each kind of screen in turn; "Next" moves on. It prints
 * what the keypad did to each screen.
 */
public class Screens extends MIDlet implements CommandListener, ItemStateListener {

	Command fNext = new Command("Next", Command.SCREEN, 1);
	Display fDisplay;
	Displayable[] fScreens;
	/**
	 * Index in fScreens of the screen moved to last. It only grows, and reaching fScreens.length
	 * ends the MIDlet.
	 */
	int fShown;

	protected void startApp() {
		fDisplay = Display.getDisplay(this);
		Form form = new Form("Items");
		form.append(new StringItem("Name:", "Ann"));
		form.append(new TextField("Text", "", 20, TextField.ANY));
		form.append(new ChoiceGroup("Pick", ChoiceGroup.EXCLUSIVE, new String[] { "Red", "Green" }, null));
		form.append(new DateField("Date", DateField.DATE));
		form.append(new Gauge("Level", true, 10, 3));
		form.append(new ImageItem("Icon", Image.createImage(8, 8), Item.LAYOUT_DEFAULT, "icon"));
		form.append(new Spacer(10, 10));
		form.append(new CustomItem("Custom") {
			protected int getMinContentWidth() { return 40; }
			protected int getMinContentHeight() { return 10; }
			protected int getPrefContentWidth(int height) { return 40; }
			protected int getPrefContentHeight(int width) { return 10; }
			protected void paint(Graphics g, int w, int h) { g.drawString("custom paint", 0, 0, 0); }
		});
		form.setItemStateListener(this);
		List list = new List("Colors", List.IMPLICIT, new String[] { "Red", "Green", "Blue" }, null);
		TextBox box = new TextBox("Note", "", 30, TextField.ANY);
		box.setTicker(new Ticker("news"));
		fScreens = new Displayable[] { form, list, box, new Board(), new Game() };
		for (int i = 0; i < fScreens.length; i++) {
			fScreens[i].addCommand(fNext);
			fScreens[i].setCommandListener(this);
		}
		fDisplay.setCurrent(form);
	}

	public void itemStateChanged(Item item) {
		// Only a TextField's value is printed; other items print just their label.
		System.out.println("changed " + item.getLabel() + ": " + (item instanceof TextField ? ((TextField) item).getString() : ""));
	}

	public void commandAction(Command c, Displayable d) {
		// The list and the text box print their state on every command, including Next, before the
		// Next check.
		if (d instanceof List)
			System.out.println("list " + ((List) d).getString(((List) d).getSelectedIndex()));
		if (d instanceof TextBox)
			System.out.println("textbox " + ((TextBox) d).getString());
		if (c != fNext)
			return;
		// With five screens, the fifth Next press makes fShown 5, so the MIDlet ends instead of
		// looking for a sixth screen.
		if (++fShown == fScreens.length) {
			// callSerially queues the run on the event thread after this commandAction returns.
			// The vibrate and flashBacklight results are printed before notifyDestroyed.
			fDisplay.callSerially(new Runnable() {
				public void run() {
					System.out.println("serially vibrate " + fDisplay.vibrate(100) + " backlight " + fDisplay.flashBacklight(100));
					notifyDestroyed();
				}
			});
		} else if (fShown == 2) {
			Alert alert = new Alert("Note", "timed", null, AlertType.INFO);
			alert.setTimeout(1000);
			// Moving to the text box, index 2, goes through a one-second alert, after which the
			// display shows fScreens[2].
			fDisplay.setCurrent(alert, fScreens[2]);
		} else {
			fDisplay.setCurrent(fScreens[fShown]);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	static class Board extends Canvas {
		Board() {
			setTitle("Board");
		}

		protected void paint(Graphics g) {
			g.drawString("board", 0, 0, 0);
		}

		protected void keyPressed(int key) {
			// Prints the raw key code together with the game action the canvas maps it to.
			System.out.println("key " + key + " action " + getGameAction(key));
		}
	}

	static class Game extends GameCanvas {
		Game() {
			// false keeps key events going to keyPressed instead of suppressing them.
			super(false);
			setTitle("Game");
		}

		protected void showNotify() {
			// Two columns of 8 by 8 cells from a 16 by 8 image, which holds tiles 1 and 2.
			// setCell(1, 0, 2) puts tile 2 in the second column, and getCell reads it back as 2.
			TiledLayer layer = new TiledLayer(2, 1, Image.createImage(16, 8), 8, 8);
			layer.setCell(1, 0, 2);
			Graphics g = getGraphics();
			layer.paint(g);
			g.drawString("tiles " + layer.getCell(1, 0), 0, 10, 0);
			// flushGraphics copies the off-screen buffer to the display; without it, nothing drawn
			// in showNotify would appear.
			flushGraphics();
		}

		protected void keyPressed(int key) {
			// getKeyStates gives a bit mask of the game keys pressed since its last call.
			System.out.println("game keys " + getKeyStates());
		}
	}
}
