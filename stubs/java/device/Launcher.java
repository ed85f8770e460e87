/*
 * Stand-in for the device's VM executable (j9midp20.exe), started by stubs/bin/j9midp20. It
 * loads the native stand-in before any project class, sets the microedition.* properties that
 * the VM's own System set, takes the VM options of the command lines the runtime builds, and
 * runs the named main class, its thread bound to a default entity as the VM's System did. For
 * the command-line front end (UEIHandler) the program's own arguments become the properties
 * uei.arg1..N.
 *
 * Usage: Launcher [-classpath path] [-Dkey=value] [other VM options] MainClass [arguments]
 */
package device;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.lang.ThreadGroup;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.vm.MidletClassLoader;
import com.ibm.oti.vm.VM;

/**
 * main reads leading dash options up to the first other word, which names the main class, and boot
 * then sets only the properties that no -D option already gave. The class loads through the
 * MidletClassLoader of a new default entity bound to the current thread. Its main is then invoked
 * reflectively, and an exception it throws is rethrown unwrapped.
 */
public final class Launcher {

	static final String UEI = "com.ibm.ive.midp.ams.uei.UEIHandler"; //$NON-NLS-1$

	public static void main(String[] args) throws Throwable {
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i++) { //$NON-NLS-1$
			String option = args[i];
			if ((option.equals("-classpath") || option.equals("-cp")) && i + 1 < args.length) //$NON-NLS-1$ //$NON-NLS-2$
				// the VM's class path: where MidletClassLoader() finds a suite's classes
				System.setProperty("java.class.path", args[++i]); //$NON-NLS-1$
			else if (option.startsWith("-D") && option.indexOf('=') > 2) //$NON-NLS-1$
				System.setProperty(option.substring(2, option.indexOf('=')), option.substring(option.indexOf('=') + 1));
			// -jcl:, -jxe:, -Xbootclasspath/p:, -X... and -debug: choose parts of the device's
			// VM that do not exist here
		}
		if (i == args.length) {
			System.err.println("usage: j9midp20 [-classpath path] [-Dkey=value] MainClass [arguments]"); //$NON-NLS-1$
			System.exit(1);
		}
		String mainClass = args[i++];
		String[] programArgs = new String[args.length - i];
		System.arraycopy(args, i, programArgs, 0, programArgs.length);
		if (mainClass.equals(UEI)) {
			for (int n = 0; n < programArgs.length; n++)
				System.setProperty("uei.arg" + (n + 1), programArgs[n]); //$NON-NLS-1$
		}
		boot();
		// the main class loads from the VM's class path, the runtime's own classes first
		Class main = createDefaultEntity().getClassLoader().loadClass(mainClass);
		if (main == null)
			throw new ClassNotFoundException(mainClass);
		try {
			// the VM starts a main class that is not public too (MidletSuiteExecutionContext)
			java.lang.reflect.Method method = main.getMethod("main", new Class[] { String[].class }); //$NON-NLS-1$
			method.setAccessible(true);
			method.invoke(null, new Object[] { programArgs });
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** What the device's VM did before any class of the runtime ran. */
	public static void boot() {
		System.loadLibrary(VM.LIBRARY);
		setDefault("microedition.configuration", "CLDC-1.1"); //$NON-NLS-1$ //$NON-NLS-2$
		setDefault("microedition.profiles", "MIDP-2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		// a JTWI 1.0 device (SMS and push, see sms.Connection): MidletSuiteVerifier accepts MIDlet-Push-n only then
		setDefault("microedition.jtwi.version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		setDefault("microedition.encoding", System.getProperty("file.encoding")); //$NON-NLS-1$ //$NON-NLS-2$
		setDefault("microedition.platform", System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
		Locale locale = Locale.getDefault();
		setDefault("microedition.locale", locale.getCountry().length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry()); //$NON-NLS-1$
		setDefault("com.ibm.oti.configuration", "midp20"); //$NON-NLS-1$ //$NON-NLS-2$
		setDefault("com.ibm.oti.configuration.dir", "jclMidp20"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The entity, memory controller and thread group of a program's main thread. */
	static Entity createDefaultEntity() {
		Thread thread = Thread.currentThread();
		Entity entity = BaseEntity.createDefaultEntity(new MidletClassLoader());
		Entity.setThreadsEntity(thread, entity);
		MemoryController controller = new MemoryController(ThreadGroup.getCurrentThreadGroup().getName(), 0);
		controller.setMemoryController(thread);
		MemoryController.setNoLimitController(controller);
		entity.initialize(ThreadGroup.getCurrentThreadGroup(), controller);
		return entity;
	}

	static void setDefault(String key, String value) {
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}
}
