/*
 * Abstract painter for component frames, queried per component type for its side widths.
 */
package javax.microedition.lcdui;

/**
 * The frame drawn around a component. The type selects the frame of one kind of component (the
 * Item.TYPE_* codes) and the sizes are those of one side.
 */
abstract class Border {
	abstract int getWidth(int type);
	abstract int getHeight(int type);

	/**
	 * width and height are those of the drawn rectangle, so a frame around the whole of a
	 * component is painted with fWidth - 1 and fHeight - 1.
	 */
	abstract void paint(Component component, Graphics g, boolean focus, int x, int y, int width, int height);
}
