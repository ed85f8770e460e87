/*
 * Stand-in for the device VM's com.ibm.oti.vm.AbstractClassLoader: the class-path table of a
 * runtime class loader (parsedPath, types, cache) and its resource lookup. Types: 1 a folder
 * (cache holds its path bytes ending in a separator), 2 a jar (cache holds its path bytes),
 * 3 an entry that is missing. Type 4 (a VM image, Jxe) never occurs here.
 */
package com.ibm.oti.vm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

public abstract class AbstractClassLoader extends com.ibm.oti.lang.ClassLoader {

	protected String[] parsedPath;
	protected int[] types;
	protected Object[] cache;

	/** Splits a class path into parsedPath and sizes the tables; returns the path. */
	protected String parsePath(String path) {
		parsedPath = VM.splitPath(path);
		types = new int[parsedPath.length];
		cache = new Object[parsedPath.length];
		return path;
	}

	protected void fillCache(int i) {
		File file = new File(parsedPath[i]);
		if (file.isDirectory()) {
			types[i] = 1;
			String dir = parsedPath[i];
			cache[i] = (dir.endsWith(File.separator) ? dir : dir + File.separator).getBytes();
		} else if (file.isFile()) {
			types[i] = 2;
			cache[i] = parsedPath[i].getBytes();
		} else {
			types[i] = 3;
			cache[i] = new byte[0];
		}
	}

	public InputStream getResourceAsStream(String name, boolean isSystem) {
		if (name.startsWith("/")) //$NON-NLS-1$
			name = name.substring(1);
		if (isSystem || parsedPath == null)
			return VM.class.getClassLoader().getResourceAsStream(name);
		for (int i = 0; i < parsedPath.length; i++) {
			if (cache[i] == null)
				fillCache(i);
			if (types[i] == 1) {
				File file = new File(new String((byte[]) cache[i]) + name);
				if (file.isFile()) {
					try {
						return file.toURI().toURL().openStream();
					} catch (java.io.IOException e) {
						return null;
					}
				}
			} else if (types[i] == 2) {
				byte[] bytes = VM.fileFromZip(parsedPath[i], name);
				if (bytes != null)
					return new ByteArrayInputStream(bytes);
			}
		}
		return null;
	}
}
