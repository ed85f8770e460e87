/*
 * Walks an id array with an index, returning each string as it is or passing it to the adapter's
 * getLandmark. A null array becomes an empty one, so hasMoreElements just compares the index with
 * the length.
 */
package com.ibm.weme.location;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates names as they are (categories), or, given a storage adapter, the landmarks with the
 * given ids, each read from the store when it is reached. A null array enumerates nothing.
 */
public class StorageEnumeration implements Enumeration {
	String[] fElements;
	StorageAdapter fAdapter;
	int fIndex;

	public StorageEnumeration(String[] elements) {
		this(elements, null);
	}

	public StorageEnumeration(String[] elements, StorageAdapter adapter) {
		fElements = elements == null ? new String[0] : elements;
		fAdapter = adapter;
	}

	public boolean hasMoreElements() {
		return fIndex < fElements.length;
	}

	public Object nextElement() {
		if (fIndex >= fElements.length) {
			throw new NoSuchElementException();
		}
		// The index advances before the read, so a landmark that fails to load is passed over
		// rather than retried.
		String element = fElements[fIndex++];
		if (fAdapter == null) {
			return element;
		}
		try {
			return fAdapter.getLandmark(element);
		} catch (IOException e) {
			throw new NoSuchElementException(e.getMessage());
		}
	}
}
