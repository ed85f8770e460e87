/*
 * Stand-in for the device VM's internal class com.ibm.oti.vm.VM. The real VM did this work in
 * its own runtime; here the JDK does it: suite class loading through one URLClassLoader per
 * runtime class loader, jar and manifest reading with java.util.zip, the one native library of
 * the device stand-in, system properties and exit control.
 */
package com.ibm.oti.vm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.security.midp.PermissionManager;

public final class VM {

	/** The one JNI library of the device stand-in; every library name the code loads maps to it. */
	public static final String LIBRARY = "midpdevice"; //$NON-NLS-1$

	static Hashtable gSuiteLoaders = new Hashtable();
	static volatile boolean gExitStopped;
	static volatile boolean gExitAllowed;
	static final StackWalker gWalker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	/** A suite's own classes load through this; its parent is the runtime's loader. */
	static final class SuiteLoader extends URLClassLoader {
		SuiteLoader(URL[] urls) {
			super(urls, VM.class.getClassLoader());
		}
	}

	private VM() {
	}

	/**
	 * True when the class that called the method asking is the runtime's own, false when it was
	 * loaded from a MIDlet suite.
	 */
	public static boolean callerIsBootstrap() {
		Class caller = (Class) gWalker.walk(new Function() {
			public Object apply(Object frames) {
				Iterator it = ((Stream) frames).skip(2).iterator();
				return it.hasNext() ? ((StackWalker.StackFrame) it.next()).getDeclaringClass() : null;
			}
		});
		return caller == null || !(caller.getClassLoader() instanceof SuiteLoader);
	}

	public static void loadLibrary(String name) throws IOException {
		System.loadLibrary(LIBRARY);
	}

	public static void setSystemProperty(String key, String value) {
		System.setProperty(key, value);
	}

	public static void addShutdownClass(Runnable runnable) {
		Runtime.getRuntime().addShutdownHook(new Thread(runnable));
	}

	/**
	 * From now on System.exit is refused until allowMidpExit is called. A permission that names a
	 * MIDP permission (LocationPermission) goes to the current suite's permission manager, as the
	 * device VM's security manager did; the JDK's own checks all pass.
	 */
	public static void stopExit() {
		if (gExitStopped)
			return;
		gExitStopped = true;
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
				PermissionManager manager;
				if (perm.getName().startsWith("javax.microedition.") && (manager = PermissionManager.getManager()) != null) //$NON-NLS-1$
					manager.checkPermission(perm.getName());
			}
			public void checkPermission(java.security.Permission perm, Object context) {
			}
			public void checkExit(int status) {
				if (!gExitAllowed)
					throw new SecurityException();
			}
		});
	}

	public static void allowMidpExit() {
		gExitAllowed = true;
	}

	public static int getClassPathCount() {
		return splitPath(System.getProperty("java.class.path")).length; //$NON-NLS-1$
	}

	static String[] splitPath(String path) {
		Vector parts = new Vector();
		if (path != null) {
			StringTokenizer tokens = new StringTokenizer(path, File.pathSeparator);
			while (tokens.hasMoreTokens())
				parts.addElement(tokens.nextToken());
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static void initializeClassLoader(AbstractClassLoader loader, boolean bootstrap) {
		if (!bootstrap && loader.parsedPath != null)
			setClassPathImpl(loader, String.join(File.pathSeparator, loader.parsedPath));
	}

	public static void setClassPathImpl(AbstractClassLoader loader, String path) {
		String[] parts = splitPath(path);
		URL[] urls = new URL[parts.length];
		try {
			for (int i = 0; i < parts.length; i++)
				urls[i] = new File(parts[i]).toURI().toURL();
		} catch (IOException e) {
			throw new IllegalArgumentException(path);
		}
		gSuiteLoaders.put(loader, new SuiteLoader(urls));
	}

	/** Closes the jars of a class loader's class path (MidletClassLoader.closeJarsImpl). */
	public static void closeSuiteLoader(AbstractClassLoader loader) {
		SuiteLoader suite = (SuiteLoader) gSuiteLoaders.remove(loader);
		if (suite != null) {
			try {
				suite.close();
			} catch (IOException e) {
			}
		}
	}

	static SuiteLoader suiteLoader(AbstractClassLoader loader) {
		return (SuiteLoader) gSuiteLoaders.get(loader);
	}

	/** The runtime's own classes. */
	public static Class findClassOrNull(String name, BootstrapClassLoader loader) {
		try {
			return Class.forName(name, false, VM.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	/** A class of the loader's own class path (the runtime's classes come from the bootstrap loader). */
	public static Class findClassOrNull(String name, MidletClassLoader loader) {
		SuiteLoader suite = suiteLoader(loader);
		if (suite == null)
			return null;
		try {
			return Class.forName(name, false, suite);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * A resource of the current entity's class path, else one of the runtime's own; with isSystem
	 * set, only the runtime's own.
	 */
	public static InputStream getResourceAsStream(String name, boolean isSystem) {
		if (name.startsWith("/")) //$NON-NLS-1$
			name = name.substring(1);
		if (!isSystem) {
			Entity entity = Entity.getCurrentEntity();
			com.ibm.oti.lang.ClassLoader loader = entity == null ? null : entity.getClassLoader();
			InputStream in = loader == null ? null : loader.getResourceAsStream(name, false);
			if (in != null)
				return in;
		}
		return VM.class.getClassLoader().getResourceAsStream(name);
	}

	public static InputStream getManifest() {
		Entity entity = Entity.getCurrentEntity();
		if (entity == null || !(entity.getClassLoader() instanceof MidletClassLoader))
			return null;
		return ((MidletClassLoader) entity.getClassLoader()).getManifest();
	}

	public static byte[] manifestFromZip(String path) {
		return fileFromZip(path, "META-INF/MANIFEST.MF"); //$NON-NLS-1$
	}

	public static byte[] readManifest(byte[] path) {
		return manifestFromZip(new String(path));
	}

	/** The bytes of one entry of a zip file, or null when the file or the entry is missing. */
	public static byte[] fileFromZip(String zip, String file) {
		if (file.startsWith("/")) //$NON-NLS-1$
			file = file.substring(1);
		try {
			ZipFile zipFile = new ZipFile(zip);
			try {
				ZipEntry entry = zipFile.getEntry(file);
				if (entry == null)
					return null;
				InputStream in = zipFile.getInputStream(entry);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
				return out.toByteArray();
			} finally {
				zipFile.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
