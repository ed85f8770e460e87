package javax.microedition.lcdui;

import com.ibm.oti.multimidlet.Resource;

import java.lang.ref.WeakReference;

/**
 * Held weakly so the Image can be collected while the handle stays available for freeing.
 */
class ImageReference extends WeakReference implements Resource
{
    int fHandle;
    int fMemoryEstimate; 
    
    ImageReference(Image image, int handle)
    {
        super(image);
        fHandle = handle;
        // Estimated size in bytes. For example, 100x50 at depth 16 gives 10000.
        fMemoryEstimate = image.fData.fWidth * image.fData.fHeight
        	* image.fData.fDepth / 8;
    }

    /**
     * Frees the image, using gReferenceCache as the lock rather than
     * synchronizing on the Display instance.
     */
    public void forceFree()
    {
	    // Removal and disposal happen under the cache's own lock, so no other thread sees the
	    // entry half-freed.
	    synchronized(Image.gReferenceCache)
	    {
	        Image.gReferenceCache.removeElement(this);
	        Image.dispose(this, true);
	    }
    }
}
