package com.ibm.ive.midp;

/**
 * Java side of native window, menu and device calls. Window and menu handles are carried as int.
 */
public class OS {
	
	// true if we are running on Windows CE, false otherwise
	
	public static boolean IsWinCE = false;
	
	// true if we are running on a Smartphone device, false otherwise
	
	public static boolean IsSP = false;
	
	// true if we are running on a Pocket PC version 2003
	public static boolean IsPPCWM2003 = false;
	
	// true if we are running on a Pocket PC version 5
	public static boolean IsPPCWM5 = false;
	
	/**
	 * A compile-time constant, so callers inline it and must be recompiled if it changes.
	 */
	public static final boolean IsUnicode = true;
	
	// true if the device has soft menu keys
	public static boolean usesSoftKeys = false;
	
	// Initialize the OS flags
	static { 
		// A native call runs during class initialization, so the native library must be linked
		// before OS is first used, or an UnsatisfiedLinkError follows. Type 0 is not Windows CE, 1
		// is Smartphone, 2 is Pocket PC 2003 and 3 is Pocket PC 5; any other positive value sets
		// only IsWinCE.
		int OS_TYPE = getOsType();
		// The flags are declared with "= false" above this block. Moving the block above those
		// declarations would reset the flags to false after it runs.
		IsWinCE = OS_TYPE > 0; // is it a CE device of any type?
		IsSP = OS_TYPE == 1;  
		IsPPCWM2003 = OS_TYPE == 2;
		IsPPCWM5 = OS_TYPE == 3;
		// Soft menu keys are assumed on Smartphone and Pocket PC 5 but not on Pocket PC 2003.
		usesSoftKeys = IsSP || IsPPCWM5;
		// SYS_COLOR_INDEX_FLAG is a blank final assigned only here, so it is not inlined and
		// reflects the OS type at run time.
		SYS_COLOR_INDEX_FLAG = IsWinCE ? 0x40000000 : 0x00;
	}
	
	public static final native int createMenuBar(int hwnd, int menu);
	
	// Determine the type of OS that is running
	
	public static final native int getOsType();
	
	// creates a window and returns its handle
	
	public final static native int CreateWindow(String windowName, int style, int width, int height, int hwndParent);	
	
	
	// calls SetWindowPos C-API; 
	
	public static final native void SetWindowPos(int hwnd, int place, int x, int y, int width, int height, int noFlags);
	
	// calls C-API GetWindowText
	
	public static final native String GetWindowText(int hwnd);
	
	// calls C-API SetWindowText
	
	public static final native void SetWindowText(int hwnd, String windowText);
	
	// calls C-API DestroyWindow
	
	public static final native void DestroyWindow(int hwnd);
	
	// calls C-API EnableWindow
	
	public static final native void EnableWindow (int hwnd, boolean enable);
	
	// calls C-API BringWindowToTop
	
	public static final native void BringWindowToTop(int hwnd);
	
	// calls C-API FindWindow
	
	public static final native int FindWindow(String strName, String windowText);
	
	// calls C-API ShowWindow
	
	public static final native void ShowWindow(int hwnd, int mode);
	
	// calls C-API SetForegroundWindow
	
	public static final native void SetForegroundWindow(int hwnd);
	
	// returns the x position of the window
	
	public static final native int GetWindowX(int hwnd);
	
	// returns the y position of the window
	
	public static final native int GetWindowY(int hwnd);
	
	// returns the height of the window
	
	public static final native int GetWindowHeight(int hwnd);
	
	// calls C-API PostMessage
	
	public static final native int PostMessage(int hwnd, int msg, int wparam, int lparam);
	
	// calls C-API InvalidateRect
	// eraseFirst to erase the background
	
	public static final native void InvalidateRect(int hwnd, boolean eraseFirst);
	
	// calls C-API InsertMenu
	// menu:  Menu to insert the new menu item into
	// uPosition:  Menu item immediately preceding new menu item
	// uFlags: MF_BYCOMMAND or MF_BYPOSITION
	// uIDNewItem: Command ID of new menu item (or HMENU if uFlags is MF_POPUP)
	// contentStr: New menu item content
	
	public static final native void InsertMenu(int menu, int uPosition, int uFlags, int uIDNewItem, String contentStr);
	
	
	// calls C-API RemoveMenu
	// menu: Menu to delete the item from
	// itemID: uIDItem - Menu item to be deleted
	// uFlags: MF_BYCOMMAND or MF_BYPOSITION
	
	public static final native int RemoveMenu(int menu, int itemID, int uFlags);
	
	
	// calls C-API DrawMenuBar             
	
	public static final native void DrawMenuBar(int hwnd);
	
	public static final native int  GetMenuBarSize();
	
	// calls C-API DestroyMenu
	
	public static final native void DestroyMenu(int hMenu);
	
	// calls C-API CommandBar_Destroy
	
	public static final native void CommandBar_Destroy(int hCommandBar);
	
	// calls C-API CreatePopupMenu
	
	public static final native int CreatePopupMenu();
	
	// adds a submenu to the given menu
	
	public static final native void AddSubMenu(int menu, int uFlags, int uIDNewItem, int menuItemHandle, String contentStr);
	
	// removes a submenu from the given menu
	
	public static final native void RemoveSubMenu(int menu, int itemID, int uFlags);
	
	// returns the width of the client area
	public static final native int GetClientWidth(int hwnd);
	
	
	// returns the height of the client area
	public static final native int GetClientHeight(int hwnd);
	
	// calls C-API SendMessageW
	
	public static final native int SendMessageW(int hwnd, int msg, int wParam, int lParam);
	
	/**
	 * Sends a message to the Windows api using SendMessageW and using a Java string as the last 
	 * parameter (for char pointers etc).
	 */
	public static final native int SendMessageW(int hwnd, int msg, int wParam, String lParam);
	
	/**
	 * Sends a message to the Windows api using SendMessageW and using int[] as the
	 * parameters (for array pointers useful for SYSTEMTIME etc).
	 */
	public static final native int SendMessageW(int hwnd, int msg, int[] wParam, int[] lParam);
	
	/**
	 * Sends a message to the Windows api using SendMessageW and using an short[] as the last 
	 * parameter (for short[] pointers and strings).
	 */
	public static final native int SendMessageW(int hwnd, int msg, int wParam, short[] lParam);
	
	// calls C-API SetFocus
	
	public static final native void SetFocus(int hwnd);	
	
	// calls C-API GetFocus
	// returns hwnd of the focused window, or native null for no focused window
	
	public static final native int GetFocus();	        
	
	// calls C-API MessageBeep
	
	public static final native void MessageBeep(int beepNum);	
	
	/**
	 * When using a Windows Date/Time control (SYSTEMTIME), this function gets the date/time from it
	 * and places it into the provided array. returns whether successful or not.
	 */
	public static final native int DateTime_GetSystemTime (int hDateTime, int[] time);
	
	/**
	 * Places the startx,starty,width,height for the provided window into the given array
	 */
	public static final native void GetWindowDimensions(int hwnd, int[] dimensions);
	
	/**
	 * Creates a child window at the provided position and size and returns its handle.
	 */
	public static final native int CreateChildWindow(int parentHwnd, int gtkwidget, int x, int y, int width, int height);

	/**
	 * sets the images of a button
	 */
	public static final native void SetButtonInfo(int hwndButton, int imageammount, String imagenames);

	
	// returns the string passed in the lParam of a message
	
	public static native String getMsgLParam(int lParam);	

	public static final native void SHSendBackToFocusWindow(int msgType, int param, int param2);	

	public static final native void SHNavigateBack();	


	public static final native boolean Vibrate();
	public static final native void VibrateStop();
	
	public static final native void FlashBacklight();
	public static final native void FlashBacklightStop();
	
	// sets the input mode of an edit control
	public static final native void Edit_SetInputMode(int editHandle, int mode);
	
	/**
	 * 0x80000000 is Integer.MIN_VALUE as an int. CW_USEDEFAULT and WS_POPUP share this value and
	 * differ only by the argument they are passed in.
	 */
	public final static int CW_USEDEFAULT = 0x80000000;
	public final static int WS_BORDER = 0x00800000;
	
	/**
	 * WS_CAPTION includes the WS_BORDER bit, so a style test against WS_BORDER is also true for
	 * captioned windows.
	 */
	public final static int WS_CAPTION = 0x00c00000;
	public final static int WS_CHILD = 0x40000000;
	public final static int WS_CLIPCHILDREN = 0x02000000;
	public final static int WS_CLIPSIBLINGS = 0x04000000;
	public final static int WS_HSCROLL = 0x100000;
	public final static int WS_POPUP = 0x80000000;
	public final static int WS_SYSMENU = 0x00080000;
	public final static int WS_THICKFRAME = 0x00040000;
	public final static int WS_VISIBLE = 0x10000000;
	public final static int WS_VSCROLL = 0x00200000;
	
	// MessageBox Settings
	
	public final static int MB_OK = 0x00;
	public final static int MB_ICONQUESTION = 0x20;
	
	public static final int WM_ACTIVATE = 0x06;
	public static final int WM_CHAR = 0x102;
	public static final int WM_CLOSE = 0x10;
	public static final int WM_COMMAND = 0x111;
					   
	public static final int WM_COPYDATA = 0x4A;
	public static final int WM_HOTKEY = 0x0312;

	// window messages 
	public static final int WM_KEYDOWN = 0x100;
	public static final int WM_KEYUP = 0x101;
	public static final int WM_LBUTTONDOWN = 0x0201;
	public static final int WM_LBUTTONUP = 0x0202;
	public static final int WM_MOUSEMOVE = 0x0200;
	public static final int WM_PAINT = 0x0F;
	public static final int WM_SETFOCUS = 0x07;
	public static final int WM_SIZE = 0x05;
	public static final int WM_USER = 0x0400;

	public static final int WM_SETREDRAW = 0x000B;
	public static final int EM_SETPASSWORDCHAR = 0x00CC;

	// scrollable control Windows messages
	public static final int WM_VSCROLL = 0x0115;
	
	
	/**
	 * Values of the low word of wParam in WM_ACTIVATE.
	 */
	public static final int WA_INACTIVE = 0;
	public static final int WA_ACTIVE = 1;
	public static final int WA_CLICKACTIVE = 2;
	
	public static final int SW_HIDE = 0;
	public static final int SW_SHOW = 5;             
	
	/**
	 * wParam value of WM_SIZE when the window has been minimized.
	 */
	public static final int SIZE_MINIMIZED = 1;
	
	// SetWindowPos Flags
	
	public static final int SWP_NOSIZE = 0x0001;
	public static final int SWP_NOZORDER = 0x0004;
	public static final int SWP_DRAWFRAME = 0x0020;
	/**
	 * These are bit flags combined with |. SWP_NOSIZE makes SetWindowPos ignore the width and
	 * height it is given.
	 */
	public static final int SWP_NOACTIVATE = 0x0010;
	
	// COMBOBOX messages
	public static final int CB_DELETESTRING = 0x0144;
	public static final int CB_ADDSTRING = 0x0143;
	public static final int CB_SETCURSEL = 0x014E;
	public static final int CB_GETCURSEL = 0x0147;
	public static final int CB_RESETCONTENT = 0x014B;
	public static final int CB_INSERTSTRING = 0x014A;
	public static final int CB_SETHORIZONTALEXTENT = 0x015E;
	public static final int CB_GETDROPPEDSTATE = 0x0157;
	public static final int CB_SHOWDROPDOWN = 0x014F;
	
	
	/**
	 * Notification codes arrive in the high word of wParam of WM_COMMAND, not as message ids.
	 */
	public static final int CBN_SELCHANGE = 1;
	public static final int CBN_CLOSEUP = 8;
	
	public static final int CBS_AUTOHSCROLL = 0x40;
	/**
	 * CBS_DROPDOWNLIST is a two-bit type value, not a single flag, so style & CBS_DROPDOWNLIST is
	 * also nonzero for the other combo box types.
	 */
	public static final int CBS_DROPDOWNLIST = 0x0003;
	public static final int CBS_NOINTEGRALHEIGHT = 0x400;
	
	
	public static final int EM_GETSEL = 0x00B0;
	public static final int EM_SETSEL = 0x00B1;
	
	// Constants for Edit Box 
	public static final int EM_SETLIMITTEXT = 0x00C5;
	public static final int EM_SETREADONLY = 0x00CF;
	public static final int ES_AUTOHSCROLL = 0x0080;
	public static final int ES_MULTILINE = 0x0004;
	public static final int ES_AUTOVSCROLL = 0x0040;
	public static final int ES_NUMBER = 0x2000;
	public static final int ES_NOHIDESEL = 0x100;
	

	
	/**
	 * 0x0591 is WM_USER + 0x191.
	 */
	public static final int SHCMBM_GETSUBMENU = 0x0591;
	public static final int MF_BYPOSITION = 0x0400;
	public static final int MF_POPUP = 16;
	
	// Virtual Key codes
	public static final int VK_BACK   = 0x08;
	public static final int VK_RETURN	= 0x0D;
	
	public static final int VK_F9 = 0x78;
	public static final int VK_F8 = 0x77;
	
	public static final int VK_ESCAPE = 0x1B;
	
	public static final int VK_LEFT = 0x25;
	public static final int VK_RIGHT = 0x27;
	public static final int VK_UP = 0x26;
	public static final int VK_DOWN = 0x28;
	
	
	/* 
	 * Device-specific Virtual Keys
	 */
	
	public static final int VK_ROCKER = 0x84;
	public static final int VK_DPAD = 0x85;
	public static final int VK_ACTION = 0x86;
	
	/**
	 * Same value as VK_ESCAPE (0x1B), so a key handler cannot tell the two apart by code.
	 */
	public static final int VK_TBACK   = 0x1B;
	
	// system color index flag, set on Windows CE
	static final int SYS_COLOR_INDEX_FLAG;
	
	// DateTimePicker messages and styles
	public static final int DTM_GETMONTHCAL = 0x1008;
	/**
	 * The date-time messages are offsets from DTM_FIRST: DTM_SETSYSTEMTIME is DTM_FIRST + 2,
	 * DTM_GETMONTHCAL is + 8 and DTM_SETFORMATW is + 0x32.
	 */
	public static final int DTM_SETFORMATW = 0x1032;
	public static final int DTM_SETSYSTEMTIME = 0x1002;
	public static final int DTM_FIRST = 0x1000;
	/**
	 * DTS_SHORTDATEFORMAT adds no bits and is the default. DTS_TIMEFORMAT (9) includes the up-down
	 * bit 1.
	 */
	public static final int DTS_SHORTDATEFORMAT = 0;
	public static final int DTS_TIMEFORMAT = 9;
	
	// input modes for Edit_SetInputMode
	public static final int EIM_SPELL = 0;
	public static final int EIM_NUMBERS = 2;
}
