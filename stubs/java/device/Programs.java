/*
 * Stand-in for the device's program launcher (ProgramLauncher.NativeLaunch, through
 * stubs/native/system.c). The program is the VM's start script, stubs/bin/j9midp20 (the property
 * com.ibm.midp.vm.executable, or its link bin/j9midp20.exe in the device home); the VM command
 * line that LaunchConfiguration built is split into its arguments as the device's command line
 * was: at blanks, except inside double quotes, where \" stands for a quote. The start script
 * takes -classpath and -D options and passes over the options of the device's VM (-jcl:,
 * -Xbootclasspath/p:, -jxe:). The program writes to this program's standard output and error.
 */
package device;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.Vector;

/**
 * launch puts the program in front of the words split from the argument line and closes the
 * child's standard input at once; unless wait is set, it returns 0 without the exit code.
 */
public final class Programs {

	/** Starts the program; returns 0, its exit code when wait is set, or -1 if it can't run. */
	public static int launch(String program, String arguments, boolean wait) {
		Vector command = split(arguments);
		command.insertElementAt(program, 0);
		try {
			Process process = new ProcessBuilder(command).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
			process.getOutputStream().close();
			return wait ? process.waitFor() : 0;
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	static Vector split(String line) {
		Vector arguments = new Vector();
		StringBuffer argument = null;
		boolean quoted = false;
		for (int i = 0; line != null && i < line.length(); i++) {
			char c = line.charAt(i);
			if (!quoted && Character.isWhitespace(c)) {
				if (argument != null)
					arguments.addElement(argument.toString());
				argument = null;
				continue;
			}
			if (argument == null)
				argument = new StringBuffer();
			if (c == '"')
				quoted = !quoted;
			else if (c == '\\' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"')
				argument.append(line.charAt(++i));
			else
				argument.append(c);
		}
		if (argument != null)
			arguments.addElement(argument.toString());
		return arguments;
	}
}
