/*
 * Shows a DateField as one or two native Win32 date-time picker controls placed on the form's
 * content window: one for a date, one for a time, or both side by side. While the field has no
 * value, each control shows a fixed text instead of a date pattern. Key, focus and pointer events
 * set fGetDate to mark that the user may have changed the value. On traverseOut the value is read
 * back through getCurrentDate and compared with fCachedDate, and notifyStateChanged fires only on
 * a real change. Most native calls run inside Device.syncExec or Device.asyncExec.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.MsgDrawnCommon;
import com.ibm.ive.midp.OS;

import java.util.Calendar;
import java.util.Date;

/**
 * Keeps the DateField's fPeer pointing back at this object from construction until dispose.
 */
class DateFieldPeer extends Win32Component implements IEventListener
{
    DateField       fDateField;
    /**
     * A handle of 0 means that control was not created, and every method checks this before using
     * it.
     */
    int             fDateHandle;
    int             fTimeHandle;
    /**
     * The last value either set by code or already reported to listeners; traverseOut compares
     * against it to decide whether to notify.
     */
    Date            fCachedDate;
    /**
     * Set when user input may have changed a control, so traverseOut knows it must read the
     * controls; cleared once read, on a null date and on dispose.
     */
    boolean         fGetDate;
    /**
     * True while the controls show the placeholder text instead of a formatted value.
     */
    boolean         fInNullState;
    
    /**
     * Lower bounds that the constructor raises to fit the measured control text; one control is
     * laid out with fMinContentWidth.
     */
    int             fMinContentHeight = 25;
    int             fMinContentWidth = 90;
    
    /**
     * Added to the measured text width and height; BORDER_BETWEEN is the gap between the date and
     * time controls.
     */
    final static public int HMARGIN = 40;
    final static public int VMARGIN = 10;
    final static public int BORDER_BETWEEN = 5;
    
    /**
     * Returns the new control's handle, with the style bits from getFlags.
     */
    static native int createDate(int parent, int style);
    /**
     * Writes the text width into size[0] and the height into size[1].
     */
    static native void getDateFieldTextSize(int wnd, int[] size);
    
    DateFieldPeer(Composite parent, final DateField dateField)
    {
        super(parent);
        fDateField = dateField;
        fDateField.fPeer = this;
        fInNullState = true;

        // Sizing must come after createWindows and setDate, because it measures the text the
        // controls are already showing. For example, a measured width of 60 gives 60 + 40 = 100,
        // which replaces the default 90.
        Device.syncExec(new Runnable() {
            public void run() {
                createWindows();
                setDate(dateField.fDate);
                
                int[] contentSize = new int[2];
                if (fDateHandle != 0)
                {
                    // The same array is reused for the time control, and its size can only raise
                    // the minimums, never lower them.
                    getDateFieldTextSize(fDateHandle, contentSize);
                    fMinContentWidth = Math.max(fMinContentWidth,
                            contentSize[0] + (HMARGIN));
                    fMinContentHeight = Math.max(fMinContentHeight, 
                            contentSize[1] + VMARGIN);
                }
                if (fTimeHandle != 0)
                {
                    getDateFieldTextSize(fTimeHandle, contentSize);
                    fMinContentWidth = Math.max(fMinContentWidth,
                            contentSize[0] + (HMARGIN)); 
                    fMinContentHeight = Math.max(fMinContentHeight, 
                            contentSize[1] + VMARGIN);
                }
            }
        });
    }
    
    void setFormatStrings()
    {
        Device.syncExec(new Runnable()
        {
            public void run()
            {
                // Text inside single quotes is literal in a date-time picker format, so the whole
                // placeholder shows as it stands instead of being read as date fields.
                if (fInNullState)
                {
                    if (fDateHandle != 0)
                    {
                        String dateText = MsgDrawnCommon.getString(
                                "DateFieldPeer.DateString");
                        OS.SendMessageW(fDateHandle, OS.DTM_SETFORMATW, 0,
                                "'" + dateText + "'");
                    }
                    if (fTimeHandle != 0)
                    {
                        String timeText = MsgDrawnCommon.getString(
                                "DateFieldPeer.TimeString");
                        OS.SendMessageW(fTimeHandle, OS.DTM_SETFORMATW, 0,
                                "'" + timeText + "'");
                    }
                }
                else 
                {
                    // The slashes, colon and space are quoted so they appear as literal separators
                    // between the month, day, year, hour, minute and AM/PM fields.
                    if (fDateHandle != 0)
                        OS.SendMessageW(fDateHandle, OS.DTM_SETFORMATW, 0,
                                "M'/'dd'/'yyyy");
                    if (fTimeHandle != 0)
                        OS.SendMessageW(fTimeHandle, OS.DTM_SETFORMATW, 0,
                                "hh':'mm' 'tt");
                }
            }
        });
    }
    
    void createWindows() 
    {
        // Requires that the displayable peer is a FormPeer whose content component is a
        // FormContentComponent; otherwise the casts throw.
        int content = ((FormContentComponent)((FormPeer)getDisplayablePeer()).fContentComponent).fHandle;
        switch (fDateField.fInputMode)
        {
            case DateField.DATE:
                fDateHandle = createDate(content, getFlags());
                break;
            case DateField.TIME:
                fTimeHandle = createDate(content, getFlags());
                break;
            // getFlags adds no format bits in DATE_TIME mode, so the date control gets the default
            // short date style and the time control gets 9 added here.
            case DateField.DATE_TIME:
                fDateHandle = createDate(content, getFlags());
                // 9 = DTS_TIMEFORMAT
                fTimeHandle = createDate(content, getFlags() | 9);
                break;
        }
        // Registering each handle routes its native events to dispatchEvent.
        if (fDateHandle != 0) {
            Device.addEventListener(this, fDateHandle);
        }
        if (fTimeHandle != 0) {
            Device.addEventListener(this, fTimeHandle);
        }
    }

    /**
     * The Graphics argument is unused; the native controls draw themselves once their windows are
     * invalidated.
     */
    void paint(Graphics g) {
        Device.asyncExec (new Runnable() {
            public void run() {
                if (fDateHandle != 0)
                    OS.InvalidateRect(fDateHandle, true);
                if (fTimeHandle != 0)
                    OS.InvalidateRect(fTimeHandle, true);
            }
        });
    }
    
    void showNotify()
    {
        Device.syncExec(new Runnable() {
            public void run() {
                if (fTimeHandle != 0)
                    OS.ShowWindow(fTimeHandle, OS.SW_SHOW);
                if (fDateHandle != 0)
                    OS.ShowWindow(fDateHandle, OS.SW_SHOW);
            }
        });
    }
    
    /**
     * Unlike showNotify, calls ShowWindow directly on the calling thread instead of going through
     * Device.syncExec.
     */
    void hideNotify()
    {
        if (fDateHandle != 0)
            OS.ShowWindow(fDateHandle, OS.SW_HIDE);
        if (fTimeHandle != 0)
            OS.ShowWindow(fTimeHandle, OS.SW_HIDE);
    }
    
    void sizeChanged(final int width, final int height)
    {
        Device.asyncExec(new Runnable() {
            public void run() {
                int flags = OS.SWP_DRAWFRAME
                        | OS.SWP_NOZORDER 
                        | OS.SWP_NOACTIVATE;
                if (OS.IsWinCE && ((flags & OS.SWP_NOSIZE) != 0))
                    flags &= ~OS.SWP_DRAWFRAME;

                // The origin is taken from the parent at the moment the queued task runs, so it
                // reflects any scrolling done before then.
                int x = fParent.getOriginX(DateFieldPeer.this);
                int y = fParent.getOriginY(DateFieldPeer.this);
                
                // In DATE_TIME mode both controls get fMinContentWidth. With x = 0 and a width of
                // 100, the date control spans 0 to 100 and the time control starts at 105.
                if (fDateField.fInputMode == DateField.DATE_TIME)
                {
                    OS.SetWindowPos(fDateHandle, 0, x, y, fMinContentWidth,
                            getHeight(), flags);
                    OS.SetWindowPos(fTimeHandle, 0, x + fMinContentWidth
                            + BORDER_BETWEEN, y, fMinContentWidth, 
                            getHeight(), flags);
                }
                else
                {
                    if (fDateHandle != 0)
                        OS.SetWindowPos(fDateHandle, 0, x, y, fWidth,
                                getHeight(), flags);
                    if (fTimeHandle != 0) 
                        OS.SetWindowPos(fTimeHandle, 0, x, y, fWidth,
                                getHeight(), flags);
                }
                // Positioning happens first, so the controls appear at their final place.
                show();
            }
        });
    }
    
    int getHeight()
    {
        return fHeight;
    }

    // ---------------------------------------------------------
    // Update position relative to top window.
    // ---------------------------------------------------------
    void updatePosition()
    {
        Device.asyncExec(new Runnable() {
            public void run() {
                int x = fParent.getOriginX(DateFieldPeer.this);
                int y = fParent.getOriginY(DateFieldPeer.this);
                int flags = OS.SWP_DRAWFRAME | OS.SWP_NOZORDER | OS.SWP_NOACTIVATE;

                if (fDateField.fInputMode == DateField.DATE_TIME)
                {
                    OS.SetWindowPos(fDateHandle, 0, x, y, fMinContentWidth,
                            fHeight, flags);
                    OS.SetWindowPos(fTimeHandle, 0, x + fMinContentWidth
                            + BORDER_BETWEEN, y, fMinContentWidth, fHeight,
                            flags);
                }
                else
                {
                    if (fDateHandle != 0)
                        OS.SetWindowPos(fDateHandle, 0, x, y, fWidth, fHeight, flags);
                    if (fTimeHandle != 0)
                        OS.SetWindowPos(fTimeHandle, 0, x, y, fWidth, fHeight, flags);
                }
            }
        });
    }
    
    //------------------------------------------
    // Get appropriate window style flags.
    //------------------------------------------
    int getFlags() 
    {
        // WS_VISIBLE makes each control appear as soon as createDate returns, before any
        // positioning.
        int flags = OS.WS_VISIBLE | OS.WS_CHILD | OS.WS_BORDER; 
        
        switch (fDateField.fInputMode)
        {
            case DateField.DATE:
                // 0 = DTS_SHORTDATEFORMAT
                flags |= 0;
                break;
            case DateField.TIME:
                // 9 = DTS_TIMEFORMAT
                flags |= 9;
                break;
        }

        return flags;
    }
    
    /**
     * Listeners are removed before each window is destroyed, and the handles are zeroed so later
     * calls skip the destroyed controls.
     */
    void dispose()
    {
        fGetDate = false;
        super.dispose();
        if (fDateHandle != 0)
        {
            Device.removeEventListener(this, fDateHandle);
            Device.syncExec(new Runnable() {
                public void run() {
                    OS.DestroyWindow(fDateHandle);
                }
            });
            fDateHandle = 0;
        }
        if (fTimeHandle != 0)
        {
            Device.removeEventListener(this, fTimeHandle);
            Device.syncExec(new Runnable() {
                public void run() {
                    OS.DestroyWindow(fTimeHandle);
                }
            });
            fTimeHandle = 0;
        }
        fDateField.fPeer = null;
    }
    
    void setDate(Date date)
    {
        Calendar calendar = null;
        if (date != null)
        {
            // The calendar from the field supplies its time zone, and setTime overwrites its
            // fields with the given date.
            calendar = fDateField.getCalendar();
            calendar.setTime(date);
        }
        setDate(calendar);
    }
    
    // ---------------------------------------------------------
    // Sets the controls to the given calendar, or switches to
    // the null state when the calendar is null.
    // ---------------------------------------------------------
    public void setDate(Calendar calendar)
    {
        if (calendar != null)
        {
            short[] SYSTEMTIME = new short[8];
            SYSTEMTIME[0] = (short)calendar.get(Calendar.YEAR);
            SYSTEMTIME[1] = (short)(calendar.get(Calendar.MONTH) + 1);
            // Converts Calendar's day of week, where Sunday is 1, to 0 for Sunday. The month is
            // likewise shifted from 0-based to 1-based, so January (0) becomes 1.
            SYSTEMTIME[2] = (short)(calendar.get(Calendar.DAY_OF_WEEK) -1);
            SYSTEMTIME[3] = (short)calendar.get(Calendar.DAY_OF_MONTH);
            SYSTEMTIME[4] = (short)calendar.get(Calendar.HOUR_OF_DAY);
            SYSTEMTIME[5] = (short)calendar.get(Calendar.MINUTE);
            SYSTEMTIME[6] = (short)calendar.get(Calendar.SECOND);
            SYSTEMTIME[7] = (short)calendar.get(Calendar.MILLISECOND);
            
            if (fDateHandle != 0)
                OS.SendMessageW(fDateHandle, OS.DTM_SETSYSTEMTIME, 0, SYSTEMTIME);
            if (fTimeHandle != 0)
                OS.SendMessageW(fTimeHandle, OS.DTM_SETSYSTEMTIME, 0, SYSTEMTIME);
            // The field's date is rebuilt from the calendar, so it holds exactly the instant sent
            // to the controls.
            fDateField.fDate = calendar.getTime();
            fInNullState = false;
        }
        else
        {
            fDateField.fDate = null;
            fInNullState = true;
            fGetDate = false;
       }
        
        // Updating fCachedDate here means a date set by code already matches in traverseOut, so no
        // state change is reported for it. The equals check keeps the old object when only the
        // reference differs.
        if (fCachedDate != fDateField.fDate)
        {
            if (fCachedDate != null && fCachedDate.equals(fDateField.fDate))
            {
                /* no change */
            }
            else
                fCachedDate = fDateField.fDate;
        }
        
        // Called on every path, so the controls switch between placeholder text and the date
        // format to match fInNullState.
        setFormatStrings();
    }
    
    /**
     * Destroys the windows on the calling thread and leaves the event listeners registered.
     */
    void destroyHandles()
    {
        if (fDateHandle != 0)
        {
            OS.DestroyWindow(fDateHandle);
            fDateHandle = 0;
        }
        if (fTimeHandle != 0)
        {
            OS.DestroyWindow(fTimeHandle);
            fTimeHandle = 0;
        }
    }
    
    /**
     * Rebuilds the controls for the current input mode, then reapplies formats and layout. The new
     * windows are not given the stored date here.
     */
    void updateInputMode()
    {
        destroyHandles();
        createWindows();
        setFormatStrings();
        sizeChanged(fWidth, fHeight);
    }
    
    int getMinimumHeight()
    {
        return fMinContentHeight;
    }
    
    /**
     * Two controls with a width of 100 give 100 + 5 + 100 = 205. A time-only field gets the
     * 5-pixel gap too, so 90 + 5 = 95.
     */
    int getMinimumWidth()
    {
        int width = 0;
        if (fDateHandle != 0)
        {
            width += fMinContentWidth;
        }
        if (fTimeHandle != 0)
        {
            width += BORDER_BETWEEN;
            width += fMinContentWidth;
        }
        return width;
    }
    
    Date getCurrentDate()
    {
        // Starting from fCachedDate keeps the seconds and milliseconds, which are never read from
        // the controls. With no cached date, those parts come from the current time.
        final Calendar calendar = Calendar.getInstance();
        if (fDateField.fTimeZone != null)
            calendar.setTimeZone(fDateField.fTimeZone);
        if (fCachedDate != null)
            calendar.setTime(fCachedDate);
        
        Device.syncExec (new Runnable() {
            public void run() {
                // Index 0 is used as the year, 1 as the 1-based month, 2 as the day, 3 as the hour
                // and 4 as the minute. A month of 3 becomes Calendar.MONTH 2, which is March.
                if (fDateHandle != 0 && fTimeHandle != 0)
                {
                    int[] dateSystemTime = new int[5];
                    int[] timeSystemTime = new int[5];
                    OS.DateTime_GetSystemTime(fDateHandle, dateSystemTime);
                    OS.DateTime_GetSystemTime(fTimeHandle, timeSystemTime);
                    
                    calendar.set(Calendar.YEAR, dateSystemTime[0]);
                    calendar.set(Calendar.MONTH, dateSystemTime[1] - 1);   // Calendar.MONTH is 0 based
                    calendar.set(Calendar.DAY_OF_MONTH, dateSystemTime[2]);
                    
                    calendar.set(Calendar.HOUR_OF_DAY, timeSystemTime[3]);
                    calendar.set(Calendar.MINUTE, timeSystemTime[4]);
                }
                else if (fDateHandle != 0)
                {
                    int[] dateSystemTime = new int[5];
                    OS.DateTime_GetSystemTime(fDateHandle, dateSystemTime);
                    calendar.set(Calendar.YEAR, dateSystemTime[0]);
                    calendar.set(Calendar.MONTH, dateSystemTime[1] - 1);    // Calendar.MONTH is 0 based
                    calendar.set(Calendar.DAY_OF_MONTH, dateSystemTime[2]);
                    // A date-only field is set to 00:00 for its hour and minute.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                }
                else
                {
                    int[] timeSystemTime = new int[5];
                    OS.DateTime_GetSystemTime(fTimeHandle, timeSystemTime);
                    // 1/1/1970
                    calendar.set(Calendar.YEAR, 1970);
                    calendar.set(Calendar.MONTH, 0);    // Calendar.MONTH is 0 based
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    
                    calendar.set(Calendar.HOUR_OF_DAY, timeSystemTime[3]);
                    calendar.set(Calendar.MINUTE, timeSystemTime[4]);
                }
            }
        });
        
        Date date = calendar.getTime();
        return date;
    }
    
    Date getDate()
    {
        return fDateField.fDate;
    }

    public boolean dispatchEvent(Event event)
    {
        //
        // leave the null state and take focus when a control gains focus
        //
        if (event.fType == -17)
        {
            // Leaving the null state sets fGetDate, so the value the control now shows is read and
            // reported on traverseOut even if the user changes nothing.
            if (fInNullState)
            {
                fInNullState = false;
                fGetDate = true;
                setFormatStrings();
            }
            fParent.setFocus(this);
            // Returning false lets the control go on handling the focus event itself.
            return false;
        }
        // WM_KEYDOWN / WM_KEYUP
        else if (event.fType == 256 || event.fType == 257)
        {
            // fGetDate is set only when the field already has a value and one of the two controls
            // holds native focus.
            if ((fCachedDate != null || fDateField.fDate != null) && (OS.GetFocus() == fDateHandle || 
                    OS.GetFocus() == fTimeHandle))
                fGetDate = true;
            // Allows Device to handle normal traversal (down, up, return).
            if (event.fKeyCode == 40 || event.fKeyCode == 38
                    || event.fKeyCode == 13) {
                // These keys are consumed after being passed to the display peer, so the picker
                // itself never acts on up, down or return.
                getDisplay().fPeer.dispatchEvent(event);
                return true;
            }
        }
        return false;
    }
    
    public boolean dispatchPointerEvent(Event event)
    {
        // A pointer event of type -4 may change the value, so it is marked for reading on
        // traverseOut.
        if (event.fType == -4)
            fGetDate = true;
        
        return super.dispatchPointerEvent(event);
    }

    public boolean getAllowMenuEvents()
    {
        return false;
    }

    //-----------------------------------------------------
    // Map select key to allow date drop down list view.
    //-----------------------------------------------------
    boolean keyPressed(int key)
    {
        // Packs a point into a mouse-message lParam, with x in the low 16 bits and y in the high
        // 16 bits. With the defaults, y = 12 and x = 80, so lParam = 80 + 786432 = 786512.
        int y = fMinContentHeight / 2;
        int x = fMinContentWidth - 10;
        
        int lParam = x + (y << 16);
        
        // Only the date control gets the synthetic click; any other key, or focus on the time
        // control, goes to the superclass.
        if ((key == -5) && (OS.GetFocus() == fDateHandle))
        {
            // left mouse button
            OS.SendMessageW(fDateHandle, OS.WM_LBUTTONDOWN, 1, lParam);
            return true;
        }
        else
            return super.keyPressed(key);
    }
    
    boolean traverse(int keyCode, int action, int count, int[] boundingRect, int state, int repeat)
    {
        DisplayPeer displayPeer = getDisplayPeer();
        // An open PopupChoice is closed before focus moves into the controls.
        if (displayPeer.fCurrentWindow instanceof PopupChoice)
            displayPeer.fCurrentWindow.dispose();

        // A nonzero result is the handle of an open month calendar, which takes focus and consumes
        // the traversal.
        int focusHWND = OS.SendMessageW(fDateHandle, OS.DTM_GETMONTHCAL, 0, 0);
        if (focusHWND != 0)
        {
            OS.SetFocus(focusHWND);
            return true;
        }
        else if (!hasFocus())
        {
            switch(keyCode)
            {
                // Entering from below with UP lands on the lower control, which is the time
                // control in DATE_TIME mode. Entering from above with DOWN lands on the date
                // control.
                case Canvas.UP:       
                    Device.syncExec(new Runnable() {
                        public void run() {
                            if (fDateField.fInputMode == DateField.DATE_TIME)
                                OS.SetFocus(fTimeHandle);
                            else if (fDateField.fInputMode == DateField.DATE)
                                OS.SetFocus(fDateHandle);
                            else
                                OS.SetFocus(fTimeHandle);
                        }
                    });
                    return true;
                case Canvas.DOWN:     
                    Device.syncExec(new Runnable() {
                        public void run() {
                            if (fDateField.fInputMode == DateField.TIME)
                                OS.SetFocus(fTimeHandle);
                            else if (fDateField.fInputMode == DateField.DATE)
                                OS.SetFocus(fDateHandle);
                            else
                                OS.SetFocus(fDateHandle);
                        }
                    });
                    return true;
            }
        }

        switch(keyCode)
        {
            // Once focused, UP and DOWN move between the two controls only in DATE_TIME mode;
            // returning false lets traversal leave the field.
            case Canvas.UP:       
                if (fDateField.fInputMode == DateField.DATE_TIME && OS.GetFocus() == fTimeHandle)
                {
                    OS.SetFocus(fDateHandle);
                    return true;
                }
                else
                    return false;
            case Canvas.DOWN:     
                if (fDateField.fInputMode == DateField.DATE_TIME && OS.GetFocus() == fDateHandle)
                {
                    OS.SetFocus(fTimeHandle);
                    return true;
                }
                else
                    return false;
            // Any other key focuses the main control, which is the time control in TIME mode and
            // the date control otherwise, and repaints it.
            default:
                if (fDateField.fInputMode == DateField.TIME)
                {
                    OS.SetFocus(fTimeHandle);
                    OS.InvalidateRect(fTimeHandle, true);
                }
                else
                {
                    OS.SetFocus(fDateHandle);
                    OS.InvalidateRect(fDateHandle, true);
                }
                return true;
        }
    }
    
    void traverseOut()
    {
        int focusWindow = OS.GetFocus();
        // Focus is pulled back to the displayable's window when it sits on one of the controls or
        // nowhere, so native focus does not stay inside a field being left.
        if (focusWindow == 0 || focusWindow == fDateHandle || focusWindow == fTimeHandle)
            OS.SetFocus(getDisplayablePeer().getWindowHandle());
        
        if (fGetDate)
        {
            // Reading the controls here, not on every event, means the value is taken once, when
            // the user leaves the field.
            fDateField.fDate = getCurrentDate();
            fGetDate = false;
        }
        
        if (fCachedDate != fDateField.fDate)
        {
            // An equal date in a different object, or the same object, counts as no change. For
            // example, a cached 1 Jan 2020 matched by a newly read 1 Jan 2020 does not notify.
            if (fCachedDate != null && fCachedDate.equals(fDateField.fDate))
            {
                /* no change */
            }
            else
            {
                fCachedDate = fDateField.fDate;
                fDateField.notifyStateChanged();
            }
        }
    }
}
