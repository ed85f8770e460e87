/*
 * Holder for one image's native handle, its size and depth, and whether it may be drawn on.
 */
package javax.microedition.lcdui;

/**
 * The native image handle, the size and depth of the image buffer, and whether it may be drawn on.
 */
class ImageData
{
	int fHandle;
	int fWidth;
	int fHeight;
	int fDepth;
	boolean fMutable;
}
