/*
 * Holds one input, window or system notification as a mutable record. fType picks the kind:
 * negative codes for lcdui events (-1 to -33), negative codes for sys events (-50 to -72), or
 * codes above 1024 for internal work. The int fields carry that event's data. Each constructor
 * fills its own subset of fields and leaves the rest at zero, and clone copies every field into a
 * new object.
 */
package com.ibm.ive.midp;

public class Event
{
	// event types for the lcdui package
	public static final int KEY_PRESSED = -1;
	public static final int KEY_RELEASED = -2;
	public static final int KEY_REPEATED = -3;
	public static final int POINTER_PRESSED = -4;
	public static final int POINTER_RELEASED = -5;
	public static final int POINTER_DRAGGED = -6;
	public static final int POINTER_MOVED = -7;
	public static final int MENU_OPENING = -8;
	public static final int MENU_CLOSING = -9;
	public static final int MENU_SELECTED = -10;
	public static final int WINDOW_ACTIVATE = -11;
	public static final int WINDOW_DEACTIVATE = -12;
	public static final int WINDOW_OBSCURED = -13;
	/**
	 * Shares the value -14 with WINDOW_RESIZE, and KEYCODE_ROCKER_DOWN shares -15 with
	 * WINDOW_CLOSED, so fType alone cannot tell these pairs apart and a switch cannot list both of
	 * a pair as cases.
	 */
	public static final int KEYCODE_ROCKER_UP = -14;
   public static final int KEYCODE_ROCKER_DOWN = -15;
	public static final int WINDOW_RESIZE = -14;
   public static final int WINDOW_CLOSED = -15;
	public static final int WINDOW_PAINT = -16;
	public static final int VERTICAL_SCROLL = -17;
	public static final int CHARACTER = -18;
	public static final int COMMAND = -19;
	public static final int BACK = -20;
	public static final int WINDOW_FOCUSIN = -21;
	public static final int WINDOW_FOCUSOUT = -22;
	public static final int DATE_CALENDAR_CLOSE = -23;
	public static final int TEXTFIELD_PASTE = -24;
	public static final int TEXTFIELD_CUT = -25;
	public static final int TEXTFIELD_CLEAR = -26;
	public static final int TEXTFIELD_UNDO = -27;
	public static final int APP_PAUSE = -28;
    // -29 is not used.
	public static final int SOFT_KEY_LEFT = -30;
	public static final int SOFT_KEY_RIGHT = -31;
	public static final int HOTKEY = -32;
	public static final int END_KEY = -33;


	// event types for the sys package
	public static final int APPLICATION_STATE = -50;
	public static final int APPLICATION_STATUS = -51;
	public static final int AUDIO_OUTPUT = -52;
	public static final int BACKLIGHT = -53;
	public static final int BATTERY_CHARGING = -54;
	public static final int BATTERY_LEVEL = -55;
	public static final int BODY_OPEN = -56;
	public static final int DATA_NETWORK = -57;
	public static final int EXTERNAL_POWER = -58;
	public static final int SYSTEM_STATE = -59;
	public static final int VOICE_CALL = -60;
	public static final int VOICE_NETWORK = -61;
	public static final int VOICE_NETWORK_SIGNAL_LEVEL = -62;
	public static final int DATA_NETWORK_TYPE = -63;
	public static final int LCD_STATE = -64;
	public static final int TIMEZONE_CHANGE = -65;
	public static final int DEVICE_CHANGE = -66;
	public static final int HEADSET_PRESENT = -67;
    public static final int INCOMING_CALL = -68;
    public static final int VOICE_MAIL = -69;
    public static final int SMS_MSG = -70;
    public static final int PTT = -71;
    public static final int CELL_NETWORK_TYPE = -72;

	// event types for this class only
	private static final int USER_EVENT = 1024;
	public static final int EVENT_UI_RUNNABLE = USER_EVENT + 1;
	public static final int EVENT_DISPLAYABLE_UPDATE_RUNNABLE = USER_EVENT + 2;
	public static final int EVENT_STOP = USER_EVENT + 4;
	/**
	 * Type of the event. 
	 */
	public int fType;
	public int fX;
	public int fY;
	public int fKeyCode;
	public int fScrollOrSelectionIndex;
	public int fHandle;
	public int fArg1;
	public int fArg2;

	public Event()
	{
	}

	public Event(int aType)
	{
		this.fType = aType;
	}

	/**
	 * Copies aKeyCode into fKeyCode, fScrollOrSelectionIndex, fArg1 and fX, and copies arg2 into
	 * fY and fArg2, so each handler finds the value in the field it reads. For example, Event(h,
	 * VERTICAL_SCROLL, 3, 0) yields fScrollOrSelectionIndex 3 and also fKeyCode 3.
	 */
	public Event(int aHandle, int aType, int aKeyCode, int arg2)
	{
		this.fHandle = aHandle;
		this.fType = aType;
		this.fKeyCode = aKeyCode;
		this.fScrollOrSelectionIndex = aKeyCode;
		this.fArg1 = aKeyCode;
		this.fX = aKeyCode;
		this.fY = this.fArg2 = arg2;
	}

	public Event(int aType, int aX, int aY)
	{
		this.fType = aType;
		this.fX = aX;
		this.fY = aY;
	}

	public Event(int aType, int aKeyCode)
	{
		this.fType = aType;
		this.fKeyCode = aKeyCode;
	}

	/**
	 * Builds a new Event and copies all eight fields by hand instead of using Object.clone, so any
	 * field added to Event must be copied here as well.
	 */
	public Object clone()
	{
		Event e = new Event(this.fType);
		e.fX = this.fX;
		e.fY = this.fY;
		e.fKeyCode = this.fKeyCode;
		e.fScrollOrSelectionIndex = this.fScrollOrSelectionIndex;
		e.fHandle = this.fHandle;
		e.fArg1 = this.fArg1;
		e.fArg2 = this.fArg2;
		return e;
	}

}
