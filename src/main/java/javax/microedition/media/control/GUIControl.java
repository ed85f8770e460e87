/*
 * Lets a caller choose how a control appears through initDisplayMode, which takes a mode such as
 * USE_GUI_PRIMITIVE.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * A Control that shows something in the user interface.
 */
public interface GUIControl extends Control {
	public static final int USE_GUI_PRIMITIVE = 0;

	public Object initDisplayMode(int mode, Object arg);
}
