/*
 * Weakly tracks a Graphics and keeps copies of its native handles, so they can still be released
 * through Graphics.dispose after the Graphics itself is garbage collected.
 */
package javax.microedition.lcdui;

import com.ibm.oti.multimidlet.Resource;

import java.lang.ref.WeakReference;

class GraphicsReference extends WeakReference implements Resource
{
	int fHandle;
	int fDisplayHandle;
	GraphicsReference(Graphics graphics)
	{
		super(graphics);
		fHandle = graphics.fData.fHandle;
		fDisplayHandle = graphics.fData.fDisplayHandle;
	}
	public void forceFree()
	{
		synchronized(Graphics.gReferenceCache)
		{
			Graphics.gReferenceCache.removeElement(this);
			// True stops dispose from calling freeResource again, since the resource manager is
			// already freeing this entry.
			Graphics.dispose(this, true);
		}
	}
}
