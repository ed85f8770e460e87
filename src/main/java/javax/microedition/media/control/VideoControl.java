/*
 * Adds to GUIControl the position, size, visibility and full-screen mode of the video, its source
 * size, and a snapshot in a named image type.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Where and how the video of a Player is shown: in an Item, or drawn straight onto a Canvas.
 */
public interface VideoControl extends GUIControl {
	/**
	 * The initDisplayMode mode for drawing on a Canvas; USE_GUI_PRIMITIVE, 0, is the Item mode.
	 */
	public static final int USE_DIRECT_VIDEO = 1;

	public void setDisplayLocation(int x, int y);

	public int getDisplayX();

	public int getDisplayY();

	public void setVisible(boolean visible);

	public void setDisplaySize(int width, int height) throws MediaException;

	public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	public int getSourceWidth();

	public int getSourceHeight();

	public int getDisplayWidth();

	public int getDisplayHeight();

	public byte[] getSnapshot(String imageType) throws MediaException;
}
