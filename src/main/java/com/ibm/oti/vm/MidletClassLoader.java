package com.ibm.oti.vm;

import com.ibm.oti.connection.file.FileInputStream;
import com.ibm.oti.multimidlet.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MidletClassLoader extends AbstractClassLoader {
	private static BootstrapClassLoader bootClassLoader;

	/**
	 * The static initializer takes the bootstrap singleton, so any later singleton() call throws
	 * and this getter is the way to reach it.
	 */
	static com.ibm.oti.lang.ClassLoader getBootLoader() {
		return bootClassLoader;
	}

	private String classPath;

	static {
		// Make sure the bootstrap class loader exists before any midlet loader
		bootClassLoader = (BootstrapClassLoader) BootstrapClassLoader
				.singleton();
	}

	public MidletClassLoader() {
		// This will cause the VM property with java.class.path to be
		// split into classPath elements
		// This should only be called by the BootstrapClassLoader
		if (!VM.callerIsBootstrap())
			throw new SecurityException();

		String path = System.getProperty("java.class.path");
		this.classPath = parsePath(path);

		// We've got the classpath, now initialize the VM
		VM.initializeClassLoader(this, false);

		// Make sure the classpath is what we got
		VM.setClassPathImpl(this, this.classPath);
	}

	/**
	 * Null or empty elements throw IllegalArgumentException. Elements are joined with the first
	 * character of path.separator, e.g. {"a.jar", "lib"} with ':' gives "a.jar:lib".
	 */
	public MidletClassLoader(String[] path) {
		// Use the given classPath elements instead of java.class.path
		// This should only be called by the BootstrapClassLoader
		if (!VM.callerIsBootstrap())
			throw new SecurityException();

		char pathSeparator = System.getProperty("path.separator").charAt(0);
		// Copy each element of path and join them into this.classPath
		parsedPath = new String[path.length];
		types = new int[path.length];
		cache = new Object[path.length];
		StringBuffer pathBuilder = new StringBuffer();
		for (int i = 0; i < path.length; i++) {
			if (path[i] == null)
				throw new IllegalArgumentException();
			if (path[i].length() == 0)
				throw new IllegalArgumentException();
			parsedPath[i] = path[i];
			pathBuilder.append(path[i]);
			if (i < path.length - 1)
				pathBuilder.append(pathSeparator);
		}
		this.classPath = pathBuilder.toString();

		// We've got the classpath, now initialize the VM
		VM.initializeClassLoader(this, false);

		// Make sure the classpath is what we got
		VM.setClassPathImpl(this, this.classPath);
	}

	/**
	 * Entries are searched in classpath order and the first manifest found wins; null when no
	 * entry has one.
	 */
	public InputStream getManifest() {
		String manifestName = "META-INF/MANIFEST.MF";
		for (int i = 0; i < cache.length; i++) {
			if (cache[i] == null)
				fillCache(i);
			switch (types[i]) {
			case 1: {
				// Directory entry: the manifest is a plain file
				byte[] path = (byte[]) cache[i];
				byte[] resBytes = manifestName.getBytes();
				// No separator is inserted; the manifest name follows the cached path bytes
				// directly.
				byte[] name = new byte[path.length + resBytes.length];
				System.arraycopy(path, 0, name, 0, path.length);
				System.arraycopy(resBytes, 0, name, path.length, resBytes.length);
				// A failed open is reported with failedCreation, and the search moves on to the
				// next entry.
				ResourceManager.getDefault().checkCreation(4);
				try {
					FileInputStream in = new FileInputStream(name);
					ResourceManager.getDefault().registerResource(in, 4);
					in.register();
					return in;
				} catch (IOException e) {
					ResourceManager.getDefault().failedCreation(4);
				}
				break;
			}

			case 2: {
				byte[] bytes = VM.readManifest((byte[]) cache[i]);
				if (bytes != null) {
					return new ByteArrayInputStream(bytes);
				}
				break;
			}

			case 4: {
				Jxe jxe = (Jxe) cache[i];
				InputStream jxeStream = jxe.getResourceAsStream(manifestName);
				if (jxeStream != null) {
					return jxeStream;
				}
				break;
			}
			}
		}

		return null;
	}

	public String getClassPath() {
		return classPath;
	}

	public boolean checkParentForResources() {
		return false;
	}

	public void closeJars() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		closeJarsImpl();
	}

	private native void closeJarsImpl();

	private static Object findClassLock = new Object();

	/**
	 * Delegates to the bootstrap loader first; only when it returns null does this loader search
	 * its own classpath. Returns null rather than throwing when neither finds the class.
	 */
	public Class loadClass(String className) throws ClassNotFoundException {
		Class loadedClass = bootClassLoader.loadClass(className);
		if (loadedClass != null)
			return loadedClass;

		// Perform a check using this classloader
		synchronized (findClassLock) {
			loadedClass = VM.findClassOrNull(className, this);
		}
		return loadedClass;
	}
}
