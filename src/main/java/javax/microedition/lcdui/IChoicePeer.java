/*
 * Calls a native choice peer takes to mirror a choice's element list, fonts and selection state.
 */
package javax.microedition.lcdui;

interface IChoicePeer {
	public void insert(int elementNum, String stringPart, Image imagePart) ;
	public void delete(int elementNum) ;
	public void deleteAll() ;
	public void set(int elementNum, String stringPart, Image imagePart) ;
    public void setFont(int elementNum, Font font) ;
    public void setSelectedIndex(int selectedIndex, boolean state) ;
}
