/*
 * Declares native hooks that set a display's current displayable, and pause or resume that
 * setting, for the given Display.
 */
package com.ibm.ive.midp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class DisplayAccess
{

    public static native void callSetCurrentImpl(Display display, Displayable displayable);

    public static native void callPauseSetCurrent(Display display);

    public static native void callUnpauseSetCurrent(Display display);

}
