/*
 * Callback carrying the index of the element the user selected.
 */
package javax.microedition.lcdui;

/**
 * Told when an element of a choice is selected through the user interface.
 */
interface IChoiceListener {
	public void itemSelected(int index);
}
