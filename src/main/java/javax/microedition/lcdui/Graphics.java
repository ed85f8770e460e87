package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.Rectangle;
import com.ibm.oti.multimidlet.ResourceManager;

/**
 *The javax.microedition.lcdui.Graphics class provides simple 2D 
 *geometric rendering capability. 
 
 *Drawing primitives are provided for text, 
 *images, lines, rectangles, triangles, 
 *and arcs. Rectangles and triangles can be drawn and filled with a solid color. 
 Arcs may be stroked with DOTTED or SOLID line styles.  Arcs may also be filled with a solid color. 
	
  The color components are 24-bit RGB values (0xRRGGBB), where 0x000000 represents black and  
  0xFFFFFF represents white. 
*/

public class Graphics {
		
	// Fields
	GraphicsData fData = new GraphicsData();
	/**
	 * Target image. resetClipRestriction, flush and copyArea read its size, and dispose locks on
	 * its fLock.
	 */
	Image  		 fImage;
	/**
	 * Non-null only for a Graphics built from a Component; getTranslateX and getTranslateY then
	 * report values relative to the component origin.
	 */
	Component    fComponent;

	/**
	 * Once the cache holds at least this many references, creating a new context first sweeps out
	 * entries whose Graphics has been collected.
	 */
	static final int GRAPHICS_REFERENCE_COUNT_THRESHOLD = 32;
	/**
	 * Holds one GraphicsReference per live native context. It is locked on itself by every method
	 * that changes it.
	 */
	static FastVector gReferenceCache = new FastVector();
	
	// Anchor point constants
	/**
	  *Horizontal center
	  **/
	public static final int HCENTER = 1;
	/**
	  *Vertical center 
	  **/
	public static final int VCENTER = 2;
	/**
	  *Position relative to the left edge
	  **/
	public static final int LEFT = 4;
	/**
	  *Position relative to the right edge
	  **/
	public static final int RIGHT = 8;
	/**
	  *Position relative to the top edge
	  **/
	public static final int TOP = 16;
	/**
	  *Position relative to the bottom edge
	  **/
	public static final int BOTTOM = 32;
	/**
	  *Baseline vertical position of the text
	  **/
	public static final int BASELINE = 64;
	
	/**
	 * Of these, VCENTER is allowed only for images and BASELINE only for strings;
	 * checkAnchorForVerticalFlags picks one of them.
	 */
	static final int VERTICAL_ANCHOR_FLAGS = TOP | BOTTOM | VCENTER | BASELINE;	
	static final int HORIZONTAL_ANCHOR_FLAGS = HCENTER | LEFT | RIGHT;
	/**
	 * The first bit above BASELINE. Any string anchor at or over this value has a bit outside the
	 * seven defined flags.
	 */
	static final int TWO_TIMES_BASELINE = 128;
	/**
	  * Dotted stroke style 
	  **/
	public static final int DOTTED = 1;
	/**
	  *Solid stroke style 
	  **/
	public static final int SOLID = 0;
	
	static final int TOP_LEFT = TOP | LEFT;
	static final int VERTICAL_FLAGS_STRING = TOP | BOTTOM |BASELINE;	
	static final int HORIZONTAL_FLAGS = HCENTER | LEFT | RIGHT;
	static final int VERTICAL_FLAGS_IMAGE = TOP | BOTTOM | VCENTER;
	
	/**
	 * Device-space bounds that every clip set through setClip or clipRect is cut down to. The
	 * default is the whole image.
	 */
	int fRestrictedClipX;
	int fRestrictedClipY;
	int fRestrictedClipWidth;
	int fRestrictedClipHeight;
	/**
	 * Clip as the caller asked for it, in translated coordinates and not clamped. The clip getters
	 * return it unchanged.
	 */
	Rectangle fClipRect;
	
	/**
	 * True only for the Component constructor; copyArea refuses to run when it is set.
	 */
	boolean fHasDisplayDestination;

/**
 * The translation starts at zero, so the first setClip uses untranslated coordinates.
 */
Graphics()
{
	fData.fStrokeStyle = Graphics.SOLID;
	fData.fTranslateX = 0;
	fData.fTranslateY = 0;
}
/**
 * The order matters. fImage must be set before resetClipRestriction reads its size, and fClipRect
 * must exist before setClip writes into it.
 */
Graphics(Image image) 
{
	this();
	
	// set the native graphics context
	createGraphicsContext(image);
	
	// set the image
	fImage = image;
	
	initSetColor(0);
	initSetFont(Font.getDefaultFont());
	
	// The clip is then set to the full image, which is also the default restricted clip.
	fClipRect = new Rectangle(0,0,0,0);
	resetClipRestriction();
	setClip(0,0, image.fData.fWidth, image.fData.fHeight);
}
void initSetColor(int color)
{
	setColor(color);
}
void initSetFont(Font font)
{
	setFont(font);
}
Graphics(Component component) 
{
	// Drawing goes to the component's offscreen buffer. The display handle is created after that
	// buffer's context has been registered.
	this(component.getOffscreenBuffer());
	
	fData.fDisplayHandle = Graphics.createDisplayGraphics(component.getWindowHandle() );
	synchronized(gReferenceCache)
	{
		for(int i=0;i<gReferenceCache.size(); i++)
		{
			GraphicsReference gr = (GraphicsReference)gReferenceCache.elementAt(i);
			if(gr.get() == this)
			{
				gr.fDisplayHandle = fData.fDisplayHandle;
				break;
			}
		}
	}
	
	fHasDisplayDestination = true;
	fComponent = component;
}
/**
 * The sweep runs before the new handle is made, so collected contexts may be freed first. register
 * must follow createGC because the reference copies fHandle when it is built.
 */
void createGraphicsContext(Image image)
{
	this.disposeUnreferencedInstances();
	
	fData.fHandle = createGC(image.fData.fHandle);
	
	register();
}
void activate()
{
	activateImpl(fData.fHandle, fData.fFont.fData.fHandle);
}
/**
 * The cache entry is removed and released under the cache lock. The native context is then
 * destroyed under the image lock, and both handles are set to zero.
 */
void dispose()
{
	synchronized(Graphics.gReferenceCache)
	{
		for(int i=0;i<Graphics.gReferenceCache.size(); i++)
		{
			GraphicsReference gr = (GraphicsReference)Graphics.gReferenceCache.elementAt(i);
			if(gr.get() == this)
			{
				// The loop stops after the first match because register adds only one reference
				// per instance.
				Graphics.gReferenceCache.removeElementAt(i);
				ResourceManager.getDefault().freeResource(gr, 22);
				break;
			}
		}
	}
	synchronized(fImage.fLock)
	{
		// Destroy the native graphics context
		Graphics.disposeImpl(fData.fDisplayHandle, fData.fHandle);
		fData.fHandle = 0;
		fData.fDisplayHandle = 0;
	}
}
	/**
	* 
	* Intersects the current clip with the rectangle
	* specified by the given coordinates. Rendering operations have no effect 
	* outside of the clipping area.
	* @param x The x coordinate of the rectangle to intersect the clip with.
	* @param y The y coordinate of the rectangle to intersect the clip with.
	* @param width The width of the rectangle to intersect the clip with.
	* @param height The height of the rectangle to intersect the clip with.
	* @see #getClipX
	* @see #getClipY
	* @see #getClipWidth
	* @see #getClipHeight
	*/

public void clipRect(int x, int y, int width, int height)
{
	// The intersection is taken in translated coordinates. The result stays in fClipRect
	// unclamped, so later clipRect calls can only narrow it.
	fClipRect = fClipRect.intersection(new Rectangle(x, y, width, height));
	
	// Convert to device coordinates. Example: translate 10 and clip x -15 width 30 give actualX
	// -5, which the next step turns into x 0 width 25.
	int actualX = fData.fTranslateX + fClipRect.x;
	int actualY = fData.fTranslateY + fClipRect.y;
	int actualWidth = fClipRect.width;
	int actualHeight = fClipRect.height;
		
	if (actualX < 0)
	{
		actualWidth += actualX;
		actualX = 0;	
	}
	
	if (actualY < 0)
	{
		actualHeight += actualY;
		actualY = 0;	
	}
	
	// Trim the left and top edges up to the restricted clip origin, shrinking the size by the same
	// amount.
	if (actualX < fRestrictedClipX)
	{
		actualWidth -= (fRestrictedClipX - actualX);
		actualX = fRestrictedClipX;
	}
	
	if (actualY < fRestrictedClipY)
	{
		actualHeight -= (fRestrictedClipY - actualY);
		actualY = fRestrictedClipY;
	}
	
	// The right edge is capped at the restricted clip's right edge. The size never goes below
	// zero, so a clip with no overlap becomes empty.
	int clipWidth = Math.max(0, Math.min(actualWidth, fRestrictedClipX + fRestrictedClipWidth - actualX));
	int clipHeight = Math.max(0, Math.min(actualHeight, fRestrictedClipY + fRestrictedClipHeight - actualY));
	setClipRectImpl(actualX, actualY, clipWidth, clipHeight);
}
	/**
	* 
	* Copies a rectangular region from the internal image buffer
	* to a different location as specified by the anchor point.
	* The source rectangular region may include pixels beyond the clip region 
	* at the time. It is an error for the source rectangular region to include 
	* pixels beyond the bounds of the Graphics object.
	* @param x coordinate of the upper left corner of source region
	* @param y coordinate of the upper left corner of source region
	* @param width width of the source and destination rectangular regions
	* @param height height of the source and destination rectangular regions
	* @param x_dest coordinate of the destination location's reference point
	* @param y_dest coordinate of the destination location's reference point
	* @param anchor the anchor point
	* @exception IllegalArgumentException thrown either when the anchor parameter is invalid or when the specified source rectangular region is outside the bounds of the Graphics object
	* @exception IllegalStateException Thrown when attempting to copy an area to display onscreen.
	*/
	
public void copyArea(int x, int y, int width, int height, int x_dest, int y_dest, int anchor)
{
	// Copying within the area is allowed only for image targets. A Graphics created for a
	// Component always throws here.
	if(hasDisplayDestination())
	{
		throw new IllegalStateException();
	}

	// The source is checked in translated coordinates against the image bounds, not against the
	// clip.
	if( x + fData.fTranslateX < 0 || y + fData.fTranslateY < 0)
	{
		throw new IllegalArgumentException();
	}
	if((x + fData.fTranslateX + width > fImage.fData.fWidth) || (y + fData.fTranslateY + height > fImage.fData.fHeight))
	{
		throw new IllegalArgumentException();
	}
	
	// Anchor 0 passes the check and leaves the destination unshifted, so it is placed as top-left.
	checkAnchorForImage(anchor);
	
	x_dest += fData.fTranslateX;
	y_dest += fData.fTranslateY;
	
	// The checker allows one horizontal flag and one vertical flag, so these else-if chains see at
	// most one of each. Centering uses integer division: width 5 shifts left by 2.
	if( (anchor & HCENTER) != 0)
	{
		x_dest -= (width/2);
	}
	else if( (anchor & RIGHT) != 0)
	{
		x_dest -= width;
	}

	if( (anchor & VCENTER) != 0)
	{
		y_dest -= (height/2);
	}
	else if( (anchor & BOTTOM) != 0)
	{
		y_dest -= (height);
	}
	
	copyAreaImpl(x + fData.fTranslateX, y + fData.fTranslateY, width, height, x_dest, y_dest);
}
	/**
	* 
	* The arc is stroked using the current color. Note that this method's parameter
	* specifications are nearly identical to fillArc(), except that this method does not
	* fill interior regions.
	*
	* Example:
	* <code> drawArc(0,0, 15, 20, 0, 360); </code>
	* would draw the outline of an ellipse that would reside within a 16x21 rectangle.
	
	* @param x The x coordinate of the upper left corner of the arc to be stroked.
	* @param y The y coordinate of the upper left corner of the arc to be stroked.
	* @param width The width of the arc to be stroked.
	* @param height The height of the arc to be stroked.
	* @param startAngle the beginning angle.
	* @param arcAngle the angular extent of the arc, relative to the starting angle.
	* @see #fillArc
	*/
	
public native void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);
	/**
	  	* 
		* Draws the specified character using the current color and font.
		* @param character The character to be drawn
		* @param x the x coordinate of the anchor point
		* @param y the y coordinate of the anchor point
		* @param anchor the anchor constant
		* @exception IllegalArgumentException thrown when the anchor parameter is invalid
		* @see #drawChars
		* @see #drawString
		* @see #drawSubstring
	  */

public void drawChar(char character, int x, int y, int anchor)
{
	drawString(String.valueOf(character),  x, y, anchor);
}
	/**
	* 
	* Draws the specified characters using the current
	* color and font. 
	* A valid anchor parameter can only include TOP, BOTTOM, BASELINE, LEFT, RIGHT, 
	* and HCENTER. An attempt to specify VCENTER results in an IllegalArgumentException being thrown.
	* @param data array of characters to be drawn
	* @param offset zero-based index into the character array of the first character to be drawn
	* @param length the number of characters to be drawn
	* @param x the x coordinate of the anchor point
	* @param y the y coordinate of the anchor point
	* @param anchor the anchor constant
	* @exception ArrayIndexOutOfBoundsException thrown when the offset and length parameters are out of bounds
	* @exception IllegalArgumentException thrown when the anchor parameter is invalid
	* @see #drawChar
	*/
	
public void drawChars(char[] data, int offset, int length, int x, int y, int anchor)
{
	if (offset < 0 || length < 0 || (offset + length) > data.length)
	{
		throw new ArrayIndexOutOfBoundsException();
	}
	
	String s = new String(data, offset, length);
	drawString(s, x, y, anchor);

}
	/**
	*	
	* Draws the specified image by using the anchor point.
	* The image can be drawn in different positions relative to the
	* anchor point by passing the appropriate position constants.
	*
	* @param image the specified image to be drawn
	* @param x x coordinate of the anchor point
	* @param y y coordinate of the anchor point
	* @param anchor the anchor point for positioning the image
	* @exception IllegalArgumentException thrown when the anchor parameter is invalid
	*/

public native void drawImage(Image image, int x, int y, int anchor);		
	/**	
	* 
	* Draws a line between the coordinates (x1,y1)
	* and (x2,y2) using the current color and stroke style.
	* @param x1 the first point's x coordinate
	* @param y1 the first point's y coordinate
	* @param x2 the second point's x coordinate
	* @param y2 the second point's y coordinate
	
	* @see #getStrokeStyle()
	* @see #setStrokeStyle(int)
	*/

public native void drawLine(int x1, int y1, int x2, int y2);
	/**
	
	* Draws the outline of the specified rectangle using 
	* the current color and stroke style.
	* @param x The x coordinate of the rectangle to be stroked.
	* @param y The y coordinate of the rectangle to be stroked.
	* @param width The width of the rectangle to be stroked.
	* @param height The height of the rectangle to be stroked.
	* @see #fillRect
	*/
	
public native void drawRect(int x, int y, int width, int height);
	/**
	
	* Draws a rectangular region from the specified
	* source image at a specified location and with a specified transform.
	* All coordinate values must be within the  bounds of the image.
	* The source rectangular region may include pixels beyond the clip region.
	* @param image The source image to be copied from.
	* @param x_src The x coordinate of the region to be copied.
	* @param y_src The y coordinate of the region to be copied.
	* @param width The width of the region to be copied.
	* @param height The height of the region to be copied.
	* @param transform The transform to be applied to the region during copying, in the range 0-7.
	* @param x_dest The x coordinate of the anchor point at the destination.
	* @param y_dest The y coordinate of the anchor point at the destination.
	* @param anchor The anchor point for positioning the region.
	* @exception IllegalArgumentException thrown with the following conditions.
	* <OL>
	* <LI> If the source region does not lie within the source image.
	* <LI> If an invalid transform is specified.
	* <LI> If the source image's current destination is the same as this Graphics object.
	* <LI> If the modifying anchor parameter is invalid.
	* </OL>
	* @exception NullPointerException thrown when the image parameter is null.
	*/

public void drawRegion(Image image, int x_src, int y_src, 
					   int width, int height, int transform, 
					   int x_dest, int y_dest, int anchor)
{
	// The checks run in a fixed order. A null image, the image's own destination, a source outside
	// the image, a transform outside 0-7 and a bad anchor all throw before the zero-size early
	// return.
	if (image == null)
	{
		throw new NullPointerException();
	}
		
	if (image.hasSameDestination(this ))
	{
		throw new IllegalArgumentException(); // the source image cannot be drawn onto itself
	}
	// Check bounds
	if (x_src < 0 || y_src < 0)
	{
		throw new IllegalArgumentException();
	}
	if ((x_src + width) > image.getWidth() || (y_src + height) > image.getHeight())
	{
		throw new IllegalArgumentException();
	}
	
	// Check transform
	if (transform < 0 || transform > 7)
	{
		throw new IllegalArgumentException();
	}
	
	// Check anchor
	checkAnchorForImage(anchor);
	
	if (width == 0 || height == 0)
	{
		return;
	}
	
	// Perform functionality
	Image transformedImage = new Image(image, x_src, y_src, width, height, transform);
	drawImage(transformedImage, x_dest, y_dest, anchor);
	transformedImage.dispose();
	
}
	/**	
		* 
		* Draws an RGB image represented as an array of integers in ARGB format. 
		* @param rgbData an array of 0xAARRGGBB pixel values
		* @param offset the array index of the first pixel value to be drawn
		* @param scanlength the number of array elements that represent one row of pixels
		* @param x the x coordinate of the upper-left corner of the region to draw the pixels
		* @param y the y coordinate of the upper-left corner of the region to draw the pixels
		* @param width the width of the region to draw the pixels
		* @param height the height of the region to draw the pixels
		* @param processAlpha true indicates that the alpha values of the rgbData are significant
		* @exception ArrayIndexOutOfBoundsException Thrown when the region is not within the bounds of the rgbData array
		* @exception NullPointerException Thrown when the rgbData array is NULL 
		*/

public void drawRGB(int[] rgbData, int offset, int scanlength, 
	int x, int y, int width, int height, boolean processAlpha)
{
	if(rgbData == null)
	{
		throw new NullPointerException();
	}
	// A negative size throws the array exception, not IllegalArgumentException.
	if( width < 0 || height < 0)
	{
		throw new ArrayIndexOutOfBoundsException();
	}
	// An empty region returns before the offset check, so any offset is accepted when width or
	// height is zero.
	if( width == 0 || height == 0)
	{
		return;
	}
	if( offset < 0 || offset >= rgbData.length)
	{
		throw new ArrayIndexOutOfBoundsException();
	}
	// last index of image data
	int lastIndex = (offset + width - 1 + (height - 1)*scanlength);
	if( lastIndex < 0 || lastIndex >= rgbData.length || offset + width > rgbData.length)
	{
		throw new ArrayIndexOutOfBoundsException();
	}
	drawRGBImpl(rgbData, offset, scanlength, x, y, width, height, processAlpha);
}
native void drawRGBImpl( int[] rgbData, int offset, int scanlength, 
						  int x, int y, int width, int height, boolean processAlpha);

		
	/**
	* 
	* The rectangular outline is stroked using the current color.
	* Note that this method's parameter specifications are nearly identical to fillRoundRect(),
	* except that this method does not fill interior regions.
	* Example:
	* drawRoundRect(0, 0, 9, 9, 2, 2);
	* would draw the outline of a 10x10 rectangle with rounded corners.
	* @param x the x coordinate of the upper-left corner of the rounded rectangle to be drawn
	* @param y the y coordinate of the upper-left corner of the rounded rectangle to be drawn
	* @param width the width of the rounded rectangle to be drawn
	* @param height the height of the rounded rectangle to be drawn
	* @param arcWidth the horizontal measure of the arc used for the corners of the rectangle
	* @param arcHeight the vertical measure of the the arc used for the corners of the rectangle
	* @see #fillRoundRect
	*/

public native void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
/**
 * Package-private route to the native drawRoundRect.
 */
void _drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
{
	drawRoundRect(x, y, width, height, arcWidth, arcHeight);
}
	/** 
	*Draws the specified string using the current color and font.
	* @param str the String to be drawn
	* @param x The x coordinate of the anchor point
	* @param y The y coordinate of the anchor point
	* @param anchor The anchor constant
	* @exception IllegalArgumentException thrown when the anchor parameter is invalid
	* @exception NullPointerException thrown when the specified string is null
	* @see #drawSubstring
	* @see #drawChar
	* @see #drawChars
	*/
	
public void drawString(String str, int x, int y, int anchor)
{
	// a null string fails on length()
	if (str.length() == 0)
	{
		// An empty string returns before the anchor is checked, so it never throws for a bad
		// anchor.
		return;
	}
	checkAnchorForString(anchor);

	// The current font's native handle and its underline flag are passed on every call. Stroke
	// style and colour are not passed.
	drawStringImpl(str, x, y, anchor, fData.fFont.fData.fHandle, fData.fFont.isUnderlined());
}
final native void drawStringImpl(String str, int x, int y, int anchor, int font, boolean underlined);

/**
 * Unlike drawString, this method does no anchor check and has no empty-string shortcut. Only null
 * is rejected here.
 */
void drawStringWithTabExpansion(String str, int x, int y, int anchor)
{
	if(str == null)
	{
		throw new NullPointerException();
	}
	drawStringWithTabExpansionImpl(str, x, y, anchor, fData.fFont.fData.fHandle, fData.fFont.isUnderlined());
}
final native void drawStringWithTabExpansionImpl(String str, int x, int y, int anchor, int font, boolean underlined);
	/**
	* 
	* Draws the specified <code>String</code> using the current color and font. 
	* @param str the String to be drawn
	* @param offset zero-based index into the string of the first character to be drawn
	* @param len the number of characters to be drawn
	* @param x the x coordinate of the anchor point
	* @param y the y coordinate of the anchor point
	* @param anchor the anchor constant
	* @exception StringIndexOutOfBoundsException thrown when offset or len are out of bounds
	* @exception IllegalArgumentException thrown when the anchor parameter is invalid
	* @exception NullPointerException thrown when the specified string is null
	* @see #drawString
	*/

public void drawSubstring(String str, int offset, int len, 
					int x, int y, int anchor)
{
	// A null string throws NullPointerException from length() here. The bounds are checked before
	// substring, so the exception type is always StringIndexOutOfBoundsException.
	if(((offset+len) > str.length()) || (offset < 0) || (len < 0) )
	{
		throw new StringIndexOutOfBoundsException();
	}
	String s = str.substring(offset, offset+len);
	drawString(s, x, y, anchor);
}
	/**		
		* 
		* Fills the interior of an arc bounded by the specified rectangle with the current color. 
		* The resulting arc begins at startAngle and extends for arcAngle degrees. 
		* This method uses the same parameters as drawArc(), except that this method fills interior regions.
		
		* @param x The x coordinate of the upper left corner of the arc to be filled.
		* @param y The y coordinate of the upper left corner of the arc to be filled.
		* @param width The width of the arc to be filled.
		* @param height The height of the arc to be filled.
		* @param startAngle The beginning angle.
		* @param arcAngle The angular extent of the arc, relative to the starting angle.
		* @see #drawArc
		*/


public native void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);
	/**
	
	* Fills the specified rectangle with the current color.
	* @param x X coordinate of the rectangle to be filled.
	* @param y Y coordinate of the rectangle to be filled.
	* @param width Width of the rectangle to be filled.
	* @param height Height of the rectangle to be filled.
	* @see #drawRect
	*/
	
public native void fillRect(int x, int y, int width, int height);
	/**
	* 
	* Fills the specified, rounded corner rectangular path with the 
	* current color.
	* @param x The x coordinate of the rectangle to be filled.
	* @param y The y coordinate of the rectangle to be filled.
	* @param width The width of the round rectangle to be filled.
	* @param height The height of the round rectangle to be filled.
	* @param arcWidth The horizontal measure of the the arc used for the corners of the rounded rectangle.
	* @param arcHeight The vertical measure of the the arc used for the corners of the rounded rectangle.
	*/
	
public native void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);
/**
 * Package-private route to the native fillRoundRect.
 */
void _fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
{
	fillRoundRect(x, y, width, height, arcWidth, arcHeight);
}
		/**
	* 
	* Fills the triangle defined by the passed-in coordinates 
	* with the current color.
	* @param x1 The x coordinate of the first vertex of the triangle.
	* @param y1 The y coordinate of the first vertex of the triangle.
	* @param x2 The x coordinate of the second vertex of the triangle.
	* @param y2 The y coordinate of the second vertex of the triangle.
	* @param x3 The x coordinate of the third vertex of the triangle.
	* @param y3 The y coordinate of the third vertex of the triangle.
	*/

public native void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
/**
 * The region is passed in image coordinates, with no translation applied.
 */
void flush(int x, int y, int width, int height)
{	
	flushImpl(fData.fDisplayHandle, fData.fHandle, x, y, width, height);
}
void flush()
{
	// Flushes the whole target image.
	this.flush(0,0,fImage.fData.fWidth, fImage.fData.fHeight);
}
void flush(Rectangle r)
{
	this.flush(r.x, r.y, r.width, r.height);
}

/**
		* Gets the height of the clip rectangle. 
		* @return the height of the clip rectangle.
		* @see #getClipWidth
		* @see #clipRect
		* @see #setClip
	 */

public int getClipHeight()
{
	return fClipRect.height;
}
	/**
		 * Gets the width of the clip rectangle. 
		 * @return the width of the clip rectangle.
		 * @see #getClipHeight
		 * @see #clipRect
		 * @see #setClip
		 */
	
public int getClipWidth()
{
	return fClipRect.width;
}
	/**
	
	  	* Gets the x origin of the clip rectangle. This x is the 
		* origin of the modifiable clip used with the 
		* clipRect() and setClip() methods. It is not 
		* necessarily the same x value that 
		* was passed to setClip().
		* @return the x origin of the clip 
		* rectangle.
		* @see #getClipY 
		* @see #clipRect 
		* @see #setClip 
	 */

public int getClipX() 
{
	return fClipRect.x;
}

	/**
	
		 * Gets the y origin of the clip rectangle. This y is the 
		 * origin of the modifiable clip used with the 
		 * clipRect() and setClip() methods. It is not 
		 * necessarily the same y value that 
		 * was passed to setClip().
		 * @return the y origin of the clip rectangle.
		 * @see #getClipX
		 * @see #clipRect
		 * @see #setClip 
	 */

public int getClipY() 
{
	return fClipRect.y;
}
	/**
	* 
	* Gets the current color. The value is in the form <pre>0x00RRGGBB</pre>
	* @return the color for the context, in the form <pre>0x00RRGGBB</pre>  
	* @see #setColor
	*/
	
public int getColor()
{
	return fData.fColor;
}
public native int getDisplayColor(int color);
		/**
			* Returns the current font being used. 
			* @return the current font.
			* @see #setFont
		 */

public Font getFont() 
{
	return fData.fFont;
}
	/**
	* 
	* Gets the gray scale value (0-255) of the current color,
	* taken from its lowest byte.
	* @return gray scale value between 0 and 255
		* @see #setGrayScale 
		* @see #setColor
		* @see #getRedComponent
		* @see #getGreenComponent 
		* @see #getBlueComponent 
	 */
	
public int getGrayScale()
{
	// The gray level is read from the lowest byte, so it always equals getBlueComponent. Example:
	// 0x336699 gives 0x99 = 153.
	return ((fData.fColor & 0x000000FF) );
}
	/**
			* Gets the red component of the color. 
			* Used to retrieve the red component of the color in the form 
			* 0x00RRGGBB. The return value will be between 0 and 255.
			* @return the red component of the color, in the range 0-255 
			* @see #getGreenComponent 
			* @see #getBlueComponent 
			* @see #setColor 
		 */
	
public int getRedComponent()
{
	// Example: 0x336699 gives 0x33 = 51.
	return (fData.fColor & 0x00FF0000) >> 16;
}
	/**
			* Gets the green component of the color. 
			* Used to retrieve the green component of the color in the form 
			* 0x00RRGGBB. The return value will be between 0 and 255.
			* @return the green component of the color, in the range 0-255 
			* @see #getRedComponent 
			* @see #getBlueComponent 
			* @see #setColor 
		 */

public int getGreenComponent() 
{
	// Example: 0x336699 gives 0x66 = 102.
	return (fData.fColor & 0x0000FF00) >> 8;
}
	/**
	* 
	* Gets the blue component of the color. Used to retrieve the 
	* blue component of the color in the form 0x00RRGGBB. The 
	* return value will be between 0 and 255.
	* @return the blue component of the color, in the range 0-255 
	* @see #getRedComponent
	* @see #getGreenComponent 
	* @see #setColor 
*/
public int getBlueComponent() 
{
	return (fData.fColor & 0x000000FF);
}

	/**
	
	* Gets the stroke style used for drawing lines, arcs, rectangles, and rounded rectangles.
	* @return either <code>SOLID</code> or <code>DOTTED</code>
	* @see #setStrokeStyle
		* @see #drawLine
		* @see #drawArc
		* @see #drawRect
		* @see #drawRoundRect 
		* @see #SOLID 
		* @see #DOTTED
	 */
	
public int getStrokeStyle()
{
	return fData.fStrokeStyle;
}
	/**
		 * Gets the X coordinate of the translated origin of 
		 * this Graphics object.
		 * @return the X coordinate of the origin
		 * @see #getTranslateY 
		 * @see #translate 
	 */

public int getTranslateX()
{
	if(fComponent != null)
	{
		// fTranslateX holds the device offset. The component origin is subtracted so callers see
		// only their own translate calls.
		return fData.fTranslateX - fComponent.getOriginX();
	}
	return fData.fTranslateX;
}
	/**
		 * Gets the Y coordinate of the translated origin of 
		 * this Graphics object.
		 * @return the Y coordinate of the origin
		 * @see #getTranslateX 
		 * @see #translate 
	 */

public int getTranslateY()
{
	if(fComponent != null)
	{
		return fData.fTranslateY - fComponent.getOriginY();
	}
	return fData.fTranslateY;
}
boolean hasDisplayDestination()
{
	return fHasDisplayDestination;
}
	/**
	
	* 
	* Sets the current clip to the rectangle specified by the
	* given coordinates. Rendering operations have no effect 
	* outside of the clipping area. The clip is actually intersected with 
	* the restricted clip area.
	* @param x the x coordinate of the new clip rectangle
	* @param y the y coordinate of the new clip rectangle
	* @param width the width of the new clip rectangle
	* @param height the height of the new clip rectangle
	* @see #getClipX
	* @see #getClipY
	* @see #getClipWidth
	* @see #getClipHeight
	* @see #clipRect 
	*/

public void setClip(int x, int y, int width, int height)
{
	// The request is stored exactly as given so the getters return it. Only the native clip below
	// is clamped.
	fClipRect.x = x;
	fClipRect.y = y;
	fClipRect.width = width;
	fClipRect.height = height;
	
	// Same clamping as in clipRect: shift to device space, cut at zero, then cut to the restricted
	// clip. Example: restricted x 20 and actualX 5 width 40 give x 20 width 25.
	int actualX = x + fData.fTranslateX;
	int actualY = y + fData.fTranslateY;
	int actualWidth = width;
	int actualHeight = height;

	if (actualX < 0)
	{
		actualWidth += actualX;
		actualX = 0;
	}
	
	if (actualY < 0)
	{
		actualHeight += actualY;
		actualY = 0;
	}
	
	if (actualX < fRestrictedClipX)
	{
		actualWidth -= (fRestrictedClipX - actualX);
		actualX = fRestrictedClipX;
	}
	
	if (actualY < fRestrictedClipY)
	{
		actualHeight -= (fRestrictedClipY - actualY);
		actualY = fRestrictedClipY;
	}
	
	int clipWidth = Math.max(0, Math.min(actualWidth, fRestrictedClipX + fRestrictedClipWidth - actualX));
	int clipHeight = Math.max(0, Math.min(actualHeight, fRestrictedClipY + fRestrictedClipHeight - actualY));
	setClipRectImpl(actualX, actualY, clipWidth, clipHeight);

}
	/**
			* Sets the current color. 
			* @param red the red component of the color being set in range 0-255
			* @param green the green component of the color being set in range 0-255
			* @param blue the blue component of the color being set in range 0-255
			* @see #getRedComponent
			* @see #getGreenComponent
			* @see #getBlueComponent 
			* @see #getColor 
		 */
	
public native void setColor(int red, int green, int blue);

	/**
		 * Sets the current color to the specified 
		 * RGB values. All subsequent rendering operations will use 
		 * this specified color. 
		 * @param RGB color value in form <pre>0x00RRGGBB</pre> 
		 * @see #getColor 
	*/

public native void setColor(int RGB);
	/**
	* 
		 * Sets the font for all subsequent text rendering operations.
		 * @param font the specified font
		 * @see #getFont
	*/

public void setFont(Font font)
{
	// a null font selects the default font
	if (font == null)
	{
		font = Font.getDefaultFont();
	}
	// nothing to do if the font is unchanged
	if (fData.fFont == font)
	{
		return;
	}
	// fFont is updated before the native call. In the constructor it starts as null, so the
	// default font always reaches native code once.
	fData.fFont = font;
	setFontImpl(font.fData.fHandle);
}
	/**
		 * Sets the current grayscale to be used for all 
		 * subsequent rendering operations. For monochrome displays, the value 255 is white
		 * and 0 is black.
		 * Calling this method with a value of X is the equivalent of separately calling:
		 * <pre>setColor(X, X, X);</pre>
		 * @param value integer in range 0-255 
		 * @see #getGrayScale
		 */

public native void setGrayScale(int value);
	/**
		 * Sets the stroke style used for drawing 
		 * lines, arcs, rectangles, 
		 * and rounded rectangles, either 
		 * <A HREF="Graphics.html#DOTTED"> 
		 * <CODE>DOTTED</CODE></A> or <A HREF="Graphics.html#SOLID">
		 * <CODE>SOLID</CODE></A>.
		 * 
		 * @param style the stroke style.
		 * @see #getStrokeStyle
		 * @see #DOTTED 
		 * @see #SOLID 
		 * @see #drawRect
		 * @see #drawLine 
		*/

public native void setStrokeStyle(int style);
	/**
			* Translates the origin of all subsequent drawing operations
			* by the x and y coordinates. 
			* The new origin for all 
			* subsequent operations will be at the point (x, y) in the 
			* previous coordinate system, so calls accumulate.
			* @param x the X offset added to the origin
			* @param y the Y offset added to the origin
			* @see #getTranslateX
			* @see #getTranslateY
		 */
	
public void translate(int x, int y) 
{
	fData.fTranslateX += x;
	fData.fTranslateY += y;
	
	// the clip rectangle is kept in translated coordinates
	fClipRect.x -= x;
	// The native clip is not reissued, because the same device area stays clipped. Example: clip x
	// 10 followed by translate(4, 0) gives clip x 6.
	fClipRect.y -= y;
}
		  

/**
 * Anchor 0 is accepted. Otherwise the anchor needs exactly one of TOP, BOTTOM or BASELINE and
 * exactly one of LEFT, RIGHT or HCENTER. Any anchor with VCENTER is rejected.
 */
private void checkAnchorForString(int anchor)
{
	if (anchor == 0)
	{
		return;
	}
	if (anchor >= TWO_TIMES_BASELINE || anchor < 0)
	{
		throw new IllegalArgumentException();
	}

	checkAnchorForVerticalFlags(anchor, true);
	checkAnchorForHorizontalFlags(anchor);
}

private void checkAnchorForVerticalFlags(int anchor, boolean hasBaseline)
{
	// The mask includes both VCENTER and BASELINE, so a wrong one survives masking and fails the
	// equality tests. Combinations such as TOP|BOTTOM (48) also fail.
	int vertical = anchor & VERTICAL_ANCHOR_FLAGS;

	if (vertical == 0 
		|| !(vertical == TOP || vertical == BOTTOM 
			|| (hasBaseline ? vertical == BASELINE : vertical == VCENTER)))
	{
		throw new IllegalArgumentException();
	}
}

private void checkAnchorForHorizontalFlags(int anchor)
{
	// Exactly one horizontal flag is required. HCENTER|LEFT (5), for example, is rejected.
	int horizontal = anchor & HORIZONTAL_FLAGS;
	if (horizontal == 0 
		|| !(horizontal == HCENTER || horizontal == LEFT || horizontal == RIGHT))
	{
		throw new IllegalArgumentException();
	}
}

/**
 * Anchor 0 is accepted. Values of 64 or more carry BASELINE or an undefined bit, and both are
 * rejected for images.
 */
private void checkAnchorForImage(int anchor)
{
	if (anchor == 0)
	{
		return;
	}
	if (anchor >= BASELINE || anchor < 0)
	{
		throw new IllegalArgumentException();
	}
	
	checkAnchorForVerticalFlags(anchor, false);
	checkAnchorForHorizontalFlags(anchor);
}

/**
 * The origin is clamped to the image size, and the size is clamped so the area ends at the image
 * edge. Example: image width 100, x 80, width 50 gives width 20. The new bounds apply from the
 * next setClip or clipRect call.
 */
void restrictClip(int x, int y, int width, int height)
{
	int imageWidth = fImage._getWidth();
	int imageHeight = fImage._getHeight();
	
	fRestrictedClipX = Math.min(x, imageWidth);
	fRestrictedClipY = Math.min(y, imageHeight);
	fRestrictedClipWidth = Math.min(width, (imageWidth - fRestrictedClipX));
	fRestrictedClipHeight = Math.min(height, (imageHeight - fRestrictedClipY));
}

/**
 * Restores the restriction to the full image. The native clip is left unchanged until the next
 * setClip or clipRect call.
 */
void resetClipRestriction()
{
	fRestrictedClipX = 0;
	fRestrictedClipY = 0;
	fRestrictedClipWidth = fImage.fData.fWidth;
	fRestrictedClipHeight = fImage.fData.fHeight;
}

void reset()
{
	resetImpl(fData.fDisplayHandle);
}

// FUNCTIONS TO SUPPORT REFERENCE BASED DISPOSE

static void disposeAll()
{
	synchronized(gReferenceCache)
	{
		// The loop runs backwards because g.dispose removes its own entry, and only later indices
		// shift. The cache lock is taken again there, which is fine because monitors are
		// reentrant. The image lock is taken while this one is held.
		for(int i= gReferenceCache.size() - 1; i >= 0; i--)
		{
			GraphicsReference ir = (GraphicsReference)Graphics.gReferenceCache.elementAt(i);
			Graphics g = (Graphics)ir.get();
			if(g != null)
			{
				g.dispose();
			}
			else
			{
				// A collected instance's handles are freed through its reference. The entry stays
				// in the cache with fHandle 0, so a later dispose of it does nothing.
				Graphics.dispose(ir, false);
			}
		}
	}
}
static void disposeUnreferencedInstances()
{
	// This size read is not locked. It serves only as a cheap early exit below the threshold.
	if(gReferenceCache.size() < Graphics.GRAPHICS_REFERENCE_COUNT_THRESHOLD)return;

	synchronized(gReferenceCache)
	{
		// The loop runs backwards so removing an entry does not skip the one after it.
		for(int i= gReferenceCache.size() - 1; i >= 0; i--)
		{
			GraphicsReference gr = (GraphicsReference)Graphics.gReferenceCache.elementAt(i);
			if(gr.get() == null)
			{
				Graphics.gReferenceCache.removeElementAt(i);
				Graphics.dispose(gr, false);
			}
		}
	}
}

static void dispose(GraphicsReference ir, boolean fromResourceManager)
{
	// A zero handle marks the reference as already freed, which makes repeated calls harmless.
	if(ir.fHandle == 0) return;
	// forceFree passes true and skips freeResource. Every other caller releases the registration
	// here, using the same type code as register.
	if(!fromResourceManager)
	{
		ResourceManager.getDefault().freeResource(ir, 22);
	}
	Graphics.disposeImpl(ir.fDisplayHandle, ir.fHandle);
	ir.fHandle = 0;
}

void register()
{
	synchronized(gReferenceCache)
	{
		// The reference copies fHandle and fDisplayHandle as they are at this moment.
		GraphicsReference ir = new GraphicsReference(this);
		ResourceManager.getDefault().registerResource(ir, 22);
		gReferenceCache.addElement(ir);
	}
}

native void activateImpl(int handle, int font);
native int createGC(int imageHandle);
static native void disposeImpl(int displayHandle, int handle);
native void initGraphics(Font font, int x, int y, int width, int height);
static native int createDisplayGraphics(int displayHandle);
native void setFontImpl(int handle);
native void setClipRectImpl(int x, int y, int width, int height);
native void flushImpl(int displayHandle, int handle, int x, int y, int width, int height);
native void copyAreaImpl(int x,int y, int width, int height, int x_dest, int y_dest);
static native void resetImpl(int displayHandle);
}
