/*
 * Holds an object and its IMediaAccessor weakly, so this pairing never keeps either of them
 * reachable.
 */
package com.ibm.ive.midp;

import java.lang.ref.WeakReference;

class AccessorReference {
	WeakReference fObject;
	WeakReference fAccessor;
	public AccessorReference(Object object, IMediaAccessor accessor) {
		fObject= new WeakReference(object);
		fAccessor= new WeakReference(accessor);
	}
}
