package com.ibm.ive.midp.widgets;

/**
 * MessageWindow is a small utility to show native message boxes.
 */
public class MessageWindow
{
	/* returned from show() */
	public static final int OK	= 0;
	/**
	 * Values returned by show and showModal to name the pressed button.
	 */
	public static final int YES	= 1;
	public static final int NO	= 2;
	public static final int CANCEL	= 3;

	/* which buttons to show? */
	public static final int TYPE_OK			= 0x0000;
	/**
	 * Button types use bits 0x0 to 0x3 and icons use 0x10 to 0x40, so one of each can be added.
	 * For example, TYPE_YES_NO + ICON_QUESTION = 0x22.
	 */
	public static final int TYPE_OK_CANCEL	= 0x0001;
	public static final int TYPE_YES_NO		= 0x0002;
	public static final int TYPE_YES_NO_CANCEL = 0x0003;

	/* which icon to show?	 */
	public static final int ICON_ERROR			= 0x0010;
	public static final int ICON_QUESTION		= 0x0020;
	public static final int ICON_WARNING		= 0x0030;
	public static final int ICON_INFORMATION	= 0x0040;

	/* style modifiers */
	public static final int SET_FOREGROUND		= 0x10000;
	public static final int TOP_MOST			= 0x40000;
	/**
	 * SYSTEM_MODAL (0x50000) contains the bits of SET_FOREGROUND and TOP_MOST, so these are not
	 * independent flags; pass just one.
	 */
	public static final int	SYSTEM_MODAL		= 0x50000;

	/**
	 * A parent of 0 means no owner window.
	 */
	public static final int PARENT_NONE =0;


	/**
	 * Use this as modifier if no modifier should be used
	 */
	private static final int MODIFIER_NONE = 0;


	/**
	 * Show a native message window with the given title and message
	 */
	static public int show(String title, String message)
	{
		// This form goes straight to the native show, without style or modifier.
		return show( PARENT_NONE , title, message);
	}

	/**
	 * Show a native message window with specified ok, yes, no or cancel buttons
	 * and return the pressed button: OK, CANCEL, YES or NO
	 * @param style : possible combinations of types and icons: copy/paste from the static fields
	 *        TYPE_OK+ICON_INFORMATION.. only one from each type can be used!
	 */
	static public int show(String title, String message, int style)
	{
		return showModal( PARENT_NONE , title, message, style, MODIFIER_NONE);
	}

	/**
	 * Show a native message window with specified ok, yes, no or cancel buttons
	 * and return the pressed button: OK, CANCEL, YES or NO
	 * @param style : possible combinations of types and icons: copy/paste from the static fields
	 *        TYPE_OK+ICON_INFORMATION.. only one from each type can be used!
	 * @param styleModifier : one of SET_FOREGROUND, TOP_MOST or SYSTEM_MODAL
	 */
	public static int show(String title, String message, int style,
					int styleModifier) {
		return showModal( PARENT_NONE , title, message, style, styleModifier);
	}

	public static int showModal(int parent, String title, String message, int style) {
		return showModal( parent , title, message, style, MODIFIER_NONE);
	}

	public static native int showModal(int parent, String title, String message,
					int style, int modifier);

	public static native int show(int parent, String title, String message);

	public static native void hide(int result);

}
