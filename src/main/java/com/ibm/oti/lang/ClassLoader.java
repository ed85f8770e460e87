/*
 * Base for class loaders that only bootstrap code may construct; forName passes the name to a
 * native lookup on this instance, and one MidletClassLoader is created when the class initializes.
 */
package com.ibm.oti.lang;

import com.ibm.oti.vm.MidletClassLoader;
import com.ibm.oti.vm.VM;

import java.io.InputStream;

public abstract class ClassLoader {

	// There will only ever be one instance of the application class loader
	private static ClassLoader applicationClassLoader = new MidletClassLoader();

	// The VM's reference to this instance
	private long vmRef;

	protected ClassLoader() {
		super();
		// Any other caller gets SecurityException, so application code cannot create its own
		// loaders.
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
	}

	public abstract Class loadClass(String name) throws ClassNotFoundException;
	
	/*
	 * Returns an input stream to the specified resource.
	 */
	public abstract InputStream getResourceAsStream(String name,
			boolean isSystem);

	public Class forName(String name) throws ClassNotFoundException {
		return forNameImpl(name);
	}

	private native Class forNameImpl(String name) throws ClassNotFoundException;

}
