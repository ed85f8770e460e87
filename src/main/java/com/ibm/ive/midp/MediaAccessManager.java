/*
 * Keeps one process-wide list that pairs objects with media accessors, created on the first add.
 */
package com.ibm.ive.midp;

public class MediaAccessManager 
{
	private static FastVector gAccessors = null;
	
	public MediaAccessManager()
	{		
	}

	public static void addAccessor(Object object, IMediaAccessor accessor) {
		if (gAccessors == null)
			gAccessors = new FastVector(10);
				
		AccessorReference ref = new AccessorReference(object, accessor);
		gAccessors.addElement(ref);
	}
	
	public static IMediaAccessor getAccessor(Object object) {
		if (gAccessors == null)
			return null;
		
		int size = gAccessors.size();
		for (int i = 0; i < size; i++) {
			AccessorReference ref = (AccessorReference)gAccessors.elementAt(i);
			// Matches by identity (==) rather than equals, and the first match wins, so adding the
			// same object again leaves the earlier accessor in effect.
			if (ref.fObject.get() == object)
				return (IMediaAccessor)ref.fAccessor.get();
		}
		
		return null;
	}
}
