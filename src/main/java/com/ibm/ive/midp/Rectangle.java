package com.ibm.ive.midp;

/**
 * Defines a Rectangle instance.  The rectangle spans width pixels to the right
 * and height pixels down from x, y.
 */
public final class Rectangle {

	/** the x coordinate of the Rectangle in pixels */
	public int x;

	/** the y coordinate of the Rectangle in pixels */
	public int y;

	/** the width of the Rectangle in pixels */
	public int width;

	/** the height of the Rectangle in pixels */
	public int height;
/**
 * Constructs a new instance of the receiver at the specified x, y position with
 * the specified width and height.
 *
 * @param x the x coordinate of the Rectangle in pixels
 * @param y the y coordinate of the Rectangle in pixels
 * @param width the width of the Rectangle in pixels
 * @param height the height of the Rectangle in pixels
 */
public Rectangle(int x, int y, int width, int height) {
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
}
/**
 * Modifies this rectangle to be the union with rectangle.  This is the smallest
 * rectangle that contains both the original rectangle and rectangle.  New position
 * and extent are the union.
 *
 *	r1.add(r2) will give result r1: {1, 1, 4, 4}
 *	
 *  0 1 2 3 4 5
 *	
 *	1	+------+
 *		| +--+ |
 *		| +--+ |
 *	3	+------+
 *
 * @param rectangle the rectangle to merge with this rectangle, must not be null.
 */
public void add(Rectangle rectangle) {
	// The union spans from the smaller origin to the larger far edge, where the far edge is x +
	// width and is exclusive. For example, {1, 1, 4, 4} added with {2, 2, 1, 1} gives newX = 1 and
	// maxX = max(5, 3) = 5, so the width stays 4.
	int newX = x < rectangle.x ? x : rectangle.x;
	int newY = y < rectangle.y ? y : rectangle.y;
	int maxX = (x + width) > (rectangle.x + rectangle.width) ? x + width : rectangle.x + rectangle.width;
	int maxY = (y + height) > (rectangle.y + rectangle.height) ? y + height : rectangle.y + rectangle.height;
	x = newX;
	y = newY;
	width = maxX - newX; 
	height = maxY - newY;
}
/**
 * Modifies this rectangle to be the union with Rectangle  described by rx, ry, rw, and rh.  This is the smallest
 * rectangle that contains both the original rectangle and rectangle.  New position
 * and extent are the union.
 *
 *	r1.add(r2) will give result r1: {1, 1, 4, 4}
 *	
 *  0 1 2 3 4 5
 *	
 *	1	+------+
 *		| +--+ |
 *		| +--+ |
 *	3	+------+
 *
 * @param rx the x coordinate of the Rectangle in pixels
 * @param ry the y coordinate of the Rectangle in pixels
 * @param rw the width of the Rectangle in pixels
 * @param rh the height of the Rectangle in pixels
 */
public void add(int rx, int ry, int rw, int rh) {	
	int newX = x < rx ? x : rx;
	int newY = y < ry ? y : ry;
	int maxX = (x + width) > (rx + rw) ? x + width : rx + rw;
	int maxY = (y + height) > (ry + rh) ? y + height : ry + rh;
	x = newX;
	y = newY;
	width = maxX - newX; 
	height = maxY - newY;
}
/**
 * Answers true if the specified x, y coordinates are
 * within the bounds of this rectangle x, y (inclusive).
 * 
 * @return boolean whether the point is within the receiver
 * @param x int 
 * @param y int
 */
public boolean contains(int x, int y) {
	// The origin is subtracted before comparing against the extent, so the far edge is exclusive.
	// With x = 1 and width = 4, x values 1 to 4 are inside and 5 is not. A zero or negative extent
	// never contains any point.
	if (x >= this.x && y >= this.y && x - this.x < width && y - this.y < height)
		return true;
	else return false;
}
/**
 * Returns true if the rectangle and receiver position and extent are the same.
 * 
 * @return boolean  true if ref.x == x && ref.y == y && ref.height == height && ref.width == width
 */
public boolean equals(Object object) {
	if (object == this) return true;
	if (!(object instanceof Rectangle)) return false;
	Rectangle rectangle = (Rectangle) object;
	if (rectangle.x == x && rectangle.y == y && rectangle.width == width && rectangle.height == height) return true;
	return false;
}
/**
 * return hascode
 */
public int hashCode() {
	// Equal rectangles always give equal hashes, as equals requires. Different rectangles can
	// still collide, for example {1, 2, 0, 0} and {2, 1, 0, 0}.
	return x ^ y ^ width ^ height;
}
/**
 * Answers a new rectangle which is equal to the intersection of the
 * receiver and rectangle.  Along an axis where there is no intersection,
 * the position and extent of the result are 0.
 * 
 * @param rectangle	Rectangle
 * @return Rectangle.
 */
public Rectangle intersection(Rectangle rectangle) {
	// Even the intersection with itself returns a new instance, so the caller may change the
	// result without touching the receiver.
	if (this == rectangle) return new Rectangle(x, y, width, height);
	int newX = x > rectangle.x ? x : rectangle.x;
	int newY = y > rectangle.y ? y : rectangle.y;
	// The far edges are computed in long so that x + width beyond Integer.MAX_VALUE does not wrap.
	// The smaller far edge is then clamped to Integer.MAX_VALUE before the cast back to int.
	int maxX = (int) Math.min((long) Integer.MAX_VALUE,
		(long) x + width < (long) rectangle.x + rectangle.width ? (long) x + width : (long) rectangle.x + rectangle.width);
	int maxY = (int) Math.min((long) Integer.MAX_VALUE, 
		(long) y + height < (long) rectangle.y + rectangle.height ? (long) y + height : (long) rectangle.y + rectangle.height);
	// Each axis is handled on its own. {0, 0, 2, 2} with {5, 0, 2, 2} gives newX = 5 and maxX = 2,
	// so the result is x = 0, width = 0 while y = 0 and height = 2 are kept. Touching edges give a
	// zero extent at newX.
	return new Rectangle(maxX < newX ? 0 : newX, maxY < newY ? 0 : newY, maxX < newX ? 0 : maxX - newX, maxY < newY ? 0 : maxY - newY);	
}
/**
 * Return true if receiver intersects with r
 *
 * @param r Rectangle
 * @return boolean are rectanges interstecting
 */
public boolean intersects(Rectangle r) {
	// A rectangle always intersects itself, even when it is empty. Edges that only touch, such as
	// r.x == x + width, do not count as intersecting.
	return 	!(r != this && (r.x >= x + width || r.y >= y + height || r.x + r.width <= x || r.y + r.height <= y));
}
/**
 * Return true if the width or the height of the rectangle is not positive.
 */
public boolean isEmpty() {
	return !(width > 0 && height > 0);
}
/**
 * Returns a string representation of the receiver
 *
 * @return String
 */
public String toString() {
	return new StringBuffer("Rectangle {").append(x).append(", ").append(y).append(", ").append(width).append(", ").append(height).append("}").toString();
}
/**
 * Answers the union of the receiver and rectangle.  This is
 * the smallest rectangle that contains both the original rectangle and rectangle.
 *
 * @param rectangle the rectangle to union with the receiver, must not be null
 * @return the new union of the two rectangles
 */
public Rectangle union(Rectangle rectangle) {
	int newX = x < rectangle.x ? x : rectangle.x;
	int newY = y < rectangle.y ? y : rectangle.y;
	int maxX = (x + width) > (rectangle.x + rectangle.width) ? x + width : rectangle.x + rectangle.width;
	int maxY = (y + height) > (rectangle.y + rectangle.height) ? y + height : rectangle.y + rectangle.height;
	// This is the same arithmetic as add, but the receiver is left unchanged.
	return new Rectangle(newX, newY, maxX - newX, maxY - newY);
}

}
