/*
 * Base for composite layouts. Preferred sizes fall back to the minimum sizes unless a subclass
 * overrides them.
 */
package javax.microedition.lcdui;

abstract class Layout {
	Composite fComposite;
	int fLayoutHeight;

	abstract void layout();
	abstract Component getNextComponent(Component focused, int direction);
	abstract int getMinimumWidth();
	abstract int getMinimumHeight();

	int getPreferredHeight() { return getMinimumHeight(); }
	int getPreferredWidth() { return getMinimumWidth(); }
}
