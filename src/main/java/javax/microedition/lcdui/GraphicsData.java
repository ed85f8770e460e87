/*
 * Plain state record that each Graphics owns: native handles, font, color, stroke style and
 * translation.
 */
package javax.microedition.lcdui;

class GraphicsData
{
	Font fFont;
	int fHandle;
	int fTranslateX;
	int fTranslateY;
	int fStrokeStyle;
	int fColor;
	int fDisplayHandle;
}
