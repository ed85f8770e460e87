/*
 * Builds the single bootstrap loader, sizing its per-entry type and cache tables to the VM's
 * classpath count before registering it with the VM, and resolves classes through
 * VM.findClassOrNull, whose result is returned as is.
 */
package com.ibm.oti.vm;

public final class BootstrapClassLoader extends AbstractClassLoader {
	private static BootstrapClassLoader singleton;

	private BootstrapClassLoader() {
		// Size the classpath tables from the VM's classpath count
		int count = VM.getClassPathCount();
		types = new int[count];
		cache = new Object[count];
		VM.initializeClassLoader(this, true);
	}

	public Class loadClass(String className) throws ClassNotFoundException {
		Class loadedClass = VM.findClassOrNull(className, this);
		return loadedClass;
	}

	/**
	 * Only the first call gets the loader; any later call throws SecurityException instead.
	 */
	public static com.ibm.oti.lang.ClassLoader singleton() {
		if (singleton == null) {
			singleton = new BootstrapClassLoader();
			return singleton;
		} else {
			throw new SecurityException(com.ibm.oti.util.Msg
					.getString("K0084")); //$NON-NLS-1$
		}
	}
}
