/*
 * Holder for one font's native handle.
 */
package javax.microedition.lcdui;

/**
 * The native font handle. 0 marks a disposed font.
 */
class FontData
{
	int fHandle;
}
