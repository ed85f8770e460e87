package javax.microedition.lcdui;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/**
 * A MIDlet's Form, set current by the suite runner in a VM of its own on the device stand-in: the
 * screen log shows its title, the TextFields' labels and texts and the command labels, and the
 * keypad's "text" line, the phonebook picker of the PHONENUMBER field (device.phonebook) and the
 * "menu" lines change the fields and fire the commands on the listener.
 */
public class FormOnScreenTest {

	public static class Greeter extends MIDlet implements CommandListener, ItemStateListener {
		TextField fName = new TextField("Name:", "Bob", 20, TextField.ANY);
		TextField fPhone = new TextField("Phone:", "", 20, TextField.PHONENUMBER);
		ChoiceGroup fColour = new ChoiceGroup("Colour:", Choice.POPUP);

		protected void startApp() {
			Form form = new Form("Greeting");
			form.append(fName);
			form.append(fPhone);
			// the popup notifies before the form is shown, and gets its entries once it is
			form.append(fColour);
			form.setItemStateListener(this);
			fColour.notifyStateChanged();
			form.addCommand(new Command("Greet", Command.OK, 1));
			form.addCommand(new Command("Quit", Command.EXIT, 1));
			form.setCommandListener(this);
			Display.getDisplay(this).setCurrent(form);
		}

		public void commandAction(Command c, Displayable d) {
			System.out.println(c.getLabel() + " " + fName.getString() + " " + fPhone.getString());
			if (fColour.size() == 0) {
				fColour.append("Red", null);
				fColour.append("Blue", null);
			}
			if (c.getCommandType() == Command.EXIT)
				notifyDestroyed();
		}

		public void itemStateChanged(Item item) {
			if (item == fColour)
				System.out.println("Colour " + fColour.getSelectedIndex());
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void keypadTypesPicksAPhonebookNumberAndChoosesTheCommands() throws Exception {
		File dir = new File("form-on-screen").getAbsoluteFile();
		dir.mkdirs();
		File jar = new File(dir, "greeter.jar");
		String entry = Greeter.class.getName().replace('.', '/') + ".class";
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry(entry));
		InputStream in = getClass().getResourceAsStream("/" + entry);
		out.write(in.readAllBytes());
		in.close();
		out.close();
		File jad = write(dir, "greeter.jad", "MIDlet-Name: Greeter\nMIDlet-Vendor: Test\nMIDlet-Version: 1.0\n"
			+ "MIDlet-1: Greeter, , " + Greeter.class.getName() + "\nMIDlet-Jar-URL: greeter.jar\nMIDlet-Jar-Size: " + jar.length()
			+ "\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
		// DOWN to the phone field, whose left soft key (-5) opens the phonebook: the second contact's
		// second number. A button fires after the events of its tap, so the next line waits.
		File input = write(dir, "input.txt", "sleep 1000\ntext  Smith\nkey -2\nsleep 500\nkey -5\nmenu Bob Ray\nmenu 5550203\n"
			+ "sleep 1000\nmenu Greet\nsleep 1000\nmenu Red\nmenu Blue\nsleep 1000\nmenu Quit\n");
		File phonebook = write(dir, "phonebook.txt", "Ann Lee;;;5550101\nBob Ray;Bob;Acme;5550202;5550203\n");
		File screen = new File(dir, "screen.txt");
		screen.delete();
		File output = new File(dir, "output.txt");

		Process vm = new ProcessBuilder(System.getProperty("basedir") + "/stubs/bin/j9midp20", "-classpath", jar.getPath(),
			"-DLcduiIsolationExecutionMode=true", "-Ddevice.screen=" + screen, "-Ddevice.input=" + input, "-Ddevice.phonebook=" + phonebook,
			"javax.microedition.lcdui.MidletSuiteExecutionContext", jad.getPath(), "-jar:" + jar, "-midlet:" + Greeter.class.getName(),
			"-domain:untrusted").redirectErrorStream(true).redirectOutput(output).start();
		if (!vm.waitFor(60, TimeUnit.SECONDS))
			vm.destroyForcibly();
		String printed = read(output);
		assertTrue(printed, printed.contains("Colour -1\n") && printed.contains("Greet Bob Smith 5550203\nColour 1\nQuit Bob Smith 5550203\n"));
		String log = read(screen);
		assertTrue(log, log.startsWith("== Greeting\n"));
		assertTrue(log, log.contains("\nName:\n"));
		assertTrue(log, log.contains("\nGreet\n"));
		assertTrue(log, log.contains("\n[Bob]\n[]\nmenu Quit\n\n"));
		assertTrue(log, log.contains("\n[Bob Smith]\n[5550203]\nmenu Quit\n\n"));
	}

	static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	static String read(File file) throws Exception {
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}
}
