/*
 * Wraps a native image handle kept in ImageData, where 0 means disposed. Every static createImage
 * factory holds gReferenceCache while it first calls disposeUnreferencedImages, then builds the
 * image and registers it. register records an ImageReference and adds its estimate to
 * gMemoryEstimate. Once the estimate reaches gMemoryCheckThreshold, each later creation forces a
 * garbage collection and frees the native handles of images that were collected. Per-instance
 * fLock guards the handle for getRGB, dispose and GraphicsThreadsafe; where both locks are held,
 * the cache lock is taken first.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.IOUtil;
import com.ibm.ive.midp.Rectangle;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image. The image can be mutable or immutable, see <code>isMutable()</code>.
 */
public class Image {
	// The image data
	ImageData fData = new ImageData();
	// Synchronization lock. Access to the native resource is protected by this
	// lock.
	Object fLock = new Object();
	// Estimated memory use above which unreferenced images are collected
	static long gMemoryCheckThreshold = 1024 * 1024;
	/**
	 * Sum of fMemoryEstimate over registered references: register adds to it, and each removal
	 * from the cache subtracts.
	 */
	static int gMemoryEstimate = 0;
	/**
	 * Holds one ImageReference per registered image; it is also the lock for creating, registering
	 * and disposing images.
	 */
	static FastVector gReferenceCache = new FastVector();
	
	// Image decoder registration. Built-in decoders must be registered here to ensure
	// they are registered before any images are loaded.
	static {
		ImageDecoder.registerDecoders(new String[] {
			"javax.microedition.lcdui.CustomPNGDecoder",
			"javax.microedition.lcdui.JPEGDecoder",
		});
		
		// optional override of the memory check threshold
		String memoryCheckThresholdString = System.getProperty("LcduiMemoryCheckThreshold");
		// If the property does not parse, the default of 1048576 stays in place.
		if(memoryCheckThresholdString != null) {
			try {
				gMemoryCheckThreshold = Long.parseLong(memoryCheckThresholdString);
			}
			catch(NumberFormatException nfe) {
			}
		}
	}

	Image() {
	}

	Image(Image image, int x, int y, int width, int height, int transform) {
		// The native side returns -1 when it rejects the region or transform.
		fData.fHandle = createImageWithTransform(image.fData.fHandle, x, y, width, height, transform);
		
		if(fData.fHandle == -1) 
			throw new IllegalArgumentException();
			
		// rotations by 90 or 270 degrees swap width and height
		if(transform == 5 ||
		   transform == 6 ||
		   transform == 7 ||
		   transform == 4) {
			fData.fWidth = height;
			fData.fHeight = width;	
		}
		else {
			fData.fWidth = width;
			fData.fHeight = height;
		}
		// The depth is taken from the source image and is never read back from the native copy.
		fData.fDepth  = image.fData.fDepth;
	}

	Image(byte[] data) {
		this(data, 0, data.length);
	}

	/**
	 * OutOfMemoryError is rethrown unchanged so memory exhaustion stays visible; any other decoder
	 * failure is printed and becomes IllegalArgumentException.
	 */
	Image(byte[] data, int offset, int length) {
		try {
			fData.fHandle = ImageDecoder.createImageFromBytes(data, offset, length);
		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}

		// A handle of 0 or less means the decode failed; width, height and depth are then read
		// back from the native image, since the data sets them.
		if (fData.fHandle <= 0)
			throw new IllegalArgumentException();

		fData.fWidth = getWidth(fData.fHandle);
		fData.fHeight = getHeight(fData.fHandle);
		fData.fDepth = getDepth(fData.fHandle);
	}


	/**
	 * Only this constructor marks the image mutable, so only blank images made by
	 * createImage(width, height) can hand out a Graphics.
	 */
	Image(int width, int height) {
		try {
			fData.fHandle = createImageWithSize(width, height);
		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}

		if (fData.fHandle <= 0)
			throw new IllegalArgumentException();

		fData.fWidth = width;
		fData.fHeight = height;
		fData.fDepth = getDepth(fData.fHandle);
 
		fData.fMutable = true;
	}

	/**
	 * Copies the pixels into a new handle without setting fMutable; createImage(Image) uses this
	 * to snapshot a mutable image.
	 */
	Image(Image image) {
		try {
			fData.fHandle = createImageFromImage(image.fData.fHandle);
		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}

		if (fData.fHandle <= 0)
			throw new IllegalArgumentException();

		fData.fWidth = image.fData.fWidth;
		fData.fHeight = image.fData.fHeight;
		fData.fDepth  = image.fData.fDepth;
		
		
	}

	Image(int[] rgbData, int width, int height, boolean processAlpha) {
		fData.fHandle = createImageFromRGBs(rgbData, width, height, processAlpha);

		if (fData.fHandle <= 0)
			throw new IllegalArgumentException();

		fData.fWidth = width;
		fData.fHeight = height;
		fData.fDepth  = getDepth(fData.fHandle);
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Image newImage;

		// The lock spans cleanup, construction and register, so the cache and the memory estimate
		// change together.
		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			
			// Rejects ranges past the array, e.g. offset 10 with length 20 on a 25-byte array
			// fails because 30 > 25.
			if (imageOffset < 0 || imageLength < 0 || imageOffset + imageLength > imageData.length)
				throw new ArrayIndexOutOfBoundsException();
			newImage = new Image(imageData, imageOffset, imageLength);
			register(newImage);
		}

		return newImage;
	}

	/**
	* Create an image
	* @param width - the width
	* @param height - the height
	* @throws IllegalArgumentException - width <= 0 *or* height <= 0
	* @throws OutOfMemoryError - if there is not enough room
	* @return the image
	*/
	public static Image createImage(int width, int height) {
		Image newImage;
		
		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();
		
		
		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			
			newImage = new Image(width, height);
			register(newImage);
		}

		return newImage;
	}

	/**
	* Create an image
	*
	* @param stream - at a beginning of an image in a supported format
	* @throws NullPointerException - stream==null
	* @throws IOException - stream didn't contain an image in a supported format
	* @return the image
	*/
	public static Image createImage(InputStream stream) throws IOException {
		Image newImage;

		if (stream == null)
			throw new NullPointerException();
			
		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			try {
				// Decode failures reach the caller as IOException, not IllegalArgumentException.
				newImage = new Image(IOUtil.getByteArray(stream));
			} catch (IllegalArgumentException e) {
				throw new IOException();
			}
			register(newImage);
		}

		return newImage;
	}

	public static Image createImage(String name) throws IOException {
		Image newImage;
		
		if (name == null)
			throw new NullPointerException();
		// Adds a leading slash so that "img.png" becomes "/img.png", an absolute resource path.
		if (!name.startsWith("/"))
			name = new StringBuffer("/").append(name).toString();

		// first ask the VM for the resource	
		InputStream is = VM.getResourceAsStream(name, false);	
		
		// then try to ask the java way
		if(is == null) {
			is = name.getClass().getResourceAsStream(name);
		}
				
		// Fails only after both lookups return null.
		if(is == null)
			throw new IOException( new StringBuffer("resource not found: ").append(name).toString());

		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			try {
				newImage = new Image(IOUtil.getByteArray(is));
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			} finally {
				// The stream is closed whether or not decoding succeeds.
				is.close();
			}
			register(newImage);
		}
		
		return newImage;
	}

	public static Image createImage(Image image) {
		Image newImage;

		if (image == null)
			throw new NullPointerException();

		// An immutable image cannot change, so the same instance is returned and no copy is made.
		if (!image.isMutable())
			return image;

		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			newImage = new Image(image);
			register(newImage);
		}

		return newImage;
	}

	public static Image createImage(
		Image image,
		int x,
		int y,
		int width,
		int height,
		int transform) {
			
		Image newImage;

		if (image == null)
			throw new NullPointerException();

		if (width <= 0 || height <= 0 || x < 0 || y < 0)
			throw new IllegalArgumentException();

		if (x + width > image.getWidth() || y + height > image.getHeight())
			throw new IllegalArgumentException();

		if (transform < 0 || transform > 7)
			throw new IllegalArgumentException();

		// an untransformed copy of a whole immutable image is the image itself
		if (!image.fData.fMutable && width == image.fData.fWidth && height == image.fData.fHeight
			&& transform == 0) {
			// Since x + width was checked against the image width, an equal width forces x to be 0
			// (and y likewise), so this is truly the whole image.
			return image;
		}

		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			newImage = new Image(image, x, y, width, height, transform);
			register(newImage);
			
		}

		return newImage;
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		Image newImage;

		if (rgb == null)
			throw new NullPointerException();

		if (width <= 0 || height <= 0)
			throw new IllegalArgumentException();

		// The array must hold at least width * height entries, e.g. 12 for a 4 by 3 image.
		if (rgb.length < (width * height))
			throw new ArrayIndexOutOfBoundsException();

		synchronized (gReferenceCache) {
			disposeUnreferencedImages();
			newImage = new Image(rgb, width, height, processAlpha);
			register(newImage);
		}

		return newImage;
	}

	/**
	 * Each call makes a new GraphicsThreadsafe; a disposed mutable image gets a stand-alone
	 * Graphics instead of an exception.
	 */
	public Graphics getGraphics() {
		if (!isMutable())
			throw new IllegalStateException();

		synchronized (Graphics.gReferenceCache) {
			synchronized (fLock) {
				if(isDisposed()) return getFakeGraphics();
			
				return new GraphicsThreadsafe(this);
			}
		}
	}

	/**
	 * Builds a plain Graphics with no native surface, the default font and a clip the size of the
	 * image.
	 */
	Graphics getFakeGraphics() {
		Graphics retval = new Graphics();
		retval.fImage = this;
		retval.fData.fFont = Font.getDefaultFont();
		retval.fClipRect = new Rectangle(0, 0, 0, 0);
		retval.fClipRect.x = 0;
		retval.fClipRect.y = 0;
		// report the image size so clients get valid values
		retval.fClipRect.width = fData.fWidth;
		retval.fClipRect.height = fData.fHeight;
		return retval;
	}

	public int getHeight() {
		return _getHeight();
	}

	int _getHeight() {
		return fData.fHeight;
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		if (rgbData == null)
			throw new NullPointerException();

		if (x < 0 || y < 0)
			throw new IllegalArgumentException();

		if (width <= 0 || height <= 0)
			return;

		if (x + width > getWidth() || y + height > getHeight())
			throw new IllegalArgumentException();

		// The row stride must be at least the width in magnitude, e.g. width 5 rejects scanlength
		// 3 and -3 but accepts -5.
		if ((scanlength >= 0 && scanlength < width) || (scanlength < 0 && -scanlength < width))
			throw new IllegalArgumentException();

		// Checks that every row fits the array, e.g. offset 0, scanlength 10 and height 3 need a
		// length of at least 30.
		if (offset < 0 || offset >= rgbData.length || offset + (scanlength * (height - 1)) < 0
			|| offset + (scanlength * height) > rgbData.length || offset + width > rgbData.length)

			throw new ArrayIndexOutOfBoundsException();

		// Validation runs without the lock; only the native read is serialized against dispose.
		synchronized (fLock) {
			if(isDisposed()) return;
			getRGBImpl(fData.fHandle, rgbData, offset, scanlength, x, y, width, height);
		}
	}

	public int getWidth() {
		return _getWidth();
	}

	int _getWidth() {
		return fData.fWidth;
	}

	/**
	 * True only for a GraphicsThreadsafe that draws into this image; the plain Graphics from
	 * getFakeGraphics never counts.
	 */
	boolean hasSameDestination(Graphics g) {
		if(g instanceof GraphicsThreadsafe && ((GraphicsThreadsafe)g).fImage == this) 
			return true;
		return false;
	}

	public boolean isMutable() {
		return fData.fMutable;
	}

	boolean isDisposed() {
		if(fData.fHandle == 0)
			return true;
		return false;		
	}

	/**
	 * First removes this image's own reference under the cache lock, subtracting its estimate and
	 * releasing it from ResourceManager, then frees the handle under fLock. Setting the handle to
	 * 0 makes a second call, and any later drawing, do nothing.
	 */
	void dispose() {
		synchronized (gReferenceCache) {
			int count = gReferenceCache.size();
			for(int i = 0; i < count; i++) {
				ImageReference imageRef = (ImageReference)gReferenceCache.elementAt(i);
				if(imageRef.get() == this) {
					gMemoryEstimate -= imageRef.fMemoryEstimate;
					gReferenceCache.removeElementAt(i);
					ResourceManager.getDefault().freeResource(imageRef, 21);
					break;
				}
			}			
		}
		synchronized (fLock) {
			if (fData.fHandle != 0) {
				disposeImage(fData.fHandle);
				fData.fHandle = 0;
			}
		}
	}
	
	/**
	 * @param imageRef the image reference to dispose
	 * @param isBeingFreedFromResourcePool whether the reference is already being freed from the resource manager
	 */
	static void dispose(ImageReference imageRef, boolean isBeingFreedFromResourcePool) {
		if(!isBeingFreedFromResourcePool)
				ResourceManager.getDefault().freeResource(imageRef, 21);
		
		if (imageRef.fHandle != 0) {
			disposeImage(imageRef.fHandle);
			imageRef.fHandle = 0;
		}
	}
	
	/**
	 * Below the threshold this returns at once, so the forced collection only runs once enough
	 * image memory is estimated.
	 */
	static void disposeUnreferencedImages() {
		
		if(gMemoryEstimate < gMemoryCheckThreshold)
			return;
		
		// collect unreachable images so their references are cleared
		System.gc();
		
		synchronized(gReferenceCache) {
			// Walking backwards keeps the indexes of entries not yet visited valid after
			// removeElementAt.
			for(int i = gReferenceCache.size() - 1; i >=0; i--) {
				ImageReference imageRef = (ImageReference)gReferenceCache.elementAt(i);
				
				if(imageRef.get() == null) {
					gMemoryEstimate -= imageRef.fMemoryEstimate;
					gReferenceCache.removeElementAt(i);
					dispose(imageRef, false);
				}
			}
		}
	}

	static void register(Image image) {
		synchronized (gReferenceCache) {
			// The reference keeps the handle apart from the Image, so disposeUnreferencedImages
			// can free native memory after the Image is collected.
			ImageReference reference = new ImageReference(image, image.fData.fHandle);
			ResourceManager.getDefault().registerResource(reference, 21);
			gReferenceCache.addElement(reference);
			gMemoryEstimate += reference.fMemoryEstimate;
		}
	}

	/**
	 * Live images go through their own dispose, which also takes them out of the cache; references
	 * to collected images are freed directly by handle.
	 */
	static void disposeAll() {
		synchronized (gReferenceCache) {
			for(int i = gReferenceCache.size() - 1; i >=0; i--) {
				ImageReference imageRef = (ImageReference)gReferenceCache.elementAt(i);
				
				Image image = (Image) imageRef.get();
				if(image != null) {
					image.dispose();
				} else {
					dispose(imageRef, false);
				}
			}
		}
	}
	/**
	 * The native factories return a handle, where 0 or less means failure.
	 */
	native int createImageWithSize(int width, int height);

	native int createImageFromImage(int handle);

	// Create Image from RGB data
	native int createImageFromRGBs(int[] rgbData, int width, int height, boolean processAlpha);

	native int createImageWithTransform(int handle, int x, int y, int width, int height, int transform);

	native void getRGBImpl(int handle, int[] rgbData, int offset, int scanlength, int x, int y, int width, int height);
	static native void disposeImage(int handle);
 	native int getWidth(int handle);
 	native int getHeight(int handle);
	native int getDepth(int handle);

}
