package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class implements an editable component for presenting date and time
 * (calendar) information. Whether date and/or time information
 * is handled is determined by the DateField's input mode.
 * <p>
 * If a TimeZone was supplied to this DateField's constructor, dates are
 * interpreted according to that TimeZone; otherwise the default TimeZone
 * is used.
 */
public class DateField extends Item {

	/**
	* Allows both date and time information to be collected.
	*/
	public static final int DATE_TIME = 3;

	/**
	* Only date information is collected.
	*/
	public static final int DATE = 1;

	/**
	* Only time information is collected.
	*/
	public static final int TIME = 2;

	Date fDate;

	int fInputMode;

	TimeZone fTimeZone;

	DateFieldPeer fPeer;
	
	/**
	 * The length of one day, 86,400,000 milliseconds.
	 */
	private static final long ONE_DAY_MILLI = 24*60*60*1000;
	
	/**
	 * The instant of 1970-01-01 00:00 in this field's time zone. It marks the one-day window that
	 * TIME values must fall in. In a zone two hours ahead of UTC it is -7,200,000.
	 */
	private long zeroEpochInTimeZone;


/**
 * Creates a date field with given label and input mode, using the default
 * timezone.
 * @param label is the label used in the DateField
 * @param inputMode determines whether date, time or both is edited
 * @see TimeZone
 * @see #getDate
 * @exception <code>IllegalArgumentException</code> will be thrown if an unknown mode is given
 */
public DateField(String label, int inputMode) {
	this(label, inputMode, null);
}

/**
 * Creates a date field with given label, input mode, and timezone.
 * If timeZone is <code>null</code>, the default
 * timezone for the platform will be used.
 * @param label is the label used in the DateField
 * @param inputMode determines whether date, time or both is edited
 * @param timeZone the timezone used, or <code>null</code>
 * @see TimeZone
 * @see #getDate
 * @exception <code>IllegalArgumentException</code> will be thrown if an unknown mode is given
 */
public DateField(String label, int inputMode, TimeZone timeZone) {
	super(label);
	// fInputMode starts at 0, so any valid mode is stored. An invalid mode throws before any other
	// field is set.
	setInputMode(inputMode);
	fTimeZone = timeZone;
	// This must follow the time zone assignment, because init builds its Calendar from fTimeZone.
	init();
}

private void init() {
    Calendar calendar = getCalendar();
    calendar.set(Calendar.MONTH, 0);
    calendar.set(Calendar.DATE, 1);
    calendar.set(Calendar.YEAR, 1970);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    zeroEpochInTimeZone = calendar.getTime().getTime();
}

/**
 * Gets this DateField's current value as a Date object adjusted to the
 * input mode, or <code>null</code> if no value is set.
 * @see #setDate
 * @return the value of the DateField, or <code>null</code>
 */
public Date getDate() {
	synchronized (Device.gDisplayableLock) {
		Date modeAdjusted = fDate;
		if (fPeer != null) {
			// A displayed value from the peer takes precedence over the stored one.
			modeAdjusted = fPeer.getDate();
		}
		modeAdjusted = adjustDate(modeAdjusted);
		return modeAdjusted;
	}
}

/**
 * Null passes through. DATE keeps midnight of the day. TIME keeps the time of day on 1970-01-01.
 * DATE_TIME drops seconds and milliseconds. All of these are computed in the field's time zone.
 */
Date adjustDate(Date date) {
	if (date == null) return date;
	Date modeAdjusted;
	Calendar calendar = getCalendar();
	calendar.setTime(date);
	if (fInputMode == DATE) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		modeAdjusted = calendar.getTime();
	} else if (fInputMode == TIME) {
		long dateInMillis = date.getTime();
		// A TIME value more than one day from the zone's epoch becomes null, for example 25 hours
		// after it. Exactly one day apart is still accepted.
		if (Math.abs(zeroEpochInTimeZone - dateInMillis) > ONE_DAY_MILLI) {
			// a time value must lie within one day of the epoch in this time zone
			modeAdjusted = null;
		} else {
			calendar.setTime(date);
		    calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.YEAR, 1970);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			modeAdjusted = calendar.getTime();
		}
	} else {	// DATE_TIME
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);	
		modeAdjusted = calendar.getTime();
	}
	return modeAdjusted;
}

void updateDate(Date date) {
	fDate = date;
	try {
		// An IllegalStateException from the notification is ignored, and the new value stays
		// stored.
		notifyStateChanged();
	} catch (IllegalStateException e) {
		// ignored
	}
}

Calendar getCalendar() {
	// Each call returns a new Calendar, so callers can change it freely.
	return fTimeZone == null ? Calendar.getInstance() : Calendar.getInstance(fTimeZone);
}

/**
 * Gets this DateField's input mode.
 * @return the current input mode
 * @see #setInputMode
 */
public int getInputMode() {
	synchronized (Device.gDisplayableLock) {
		return fInputMode;
	}
}

/**
 * Sets the current calendar value of this DateField, adjusted to the
 * input mode.
 * Specifying <code>null</code> causes this DateField to
 * enter the unset state (containing no valid value).
 * @param date the new value for the DateField, or <code>null</code>
 * @see #getDate
 * @see java.util.TimeZone
 */
public void setDate(Date date) {
	synchronized (Device.gDisplayableLock) {
		// The value is adjusted before it is stored, and the peer is given the adjusted value.
		fDate = adjustDate(date);
		if (fPeer != null) {
			fPeer.setDate(fDate);
		}	
	}
}

/**
 * Sets the input mode of this DateField. If the input mode
 * is not one of the recognized types, an
 * <code>IllegalArgumentException</code> is thrown.
 * @param inputMode new input mode
 * @see #getInputMode
 */
public void setInputMode(int inputMode) {
	synchronized (Device.gDisplayableLock) {
		// The valid modes are 1 to 3: DATE, TIME and DATE_TIME.
		if (inputMode < DATE || inputMode > DATE_TIME) {
			throw new IllegalArgumentException(MidpMsg.getString("DateField.setInputMode.InvalidInputMode"));
		}
		// Setting the current mode again does not touch the peer.
		if (fInputMode != inputMode) {
			fInputMode = inputMode;
			if (fPeer != null) {
				fPeer.updateInputMode();
			}
		}
	}
}

int getType() {
	return 5;
}

int getHAlignment() {
	// The inherited alignment is used only when LAYOUT_2 is set. Otherwise the value is fixed at
	// 1.
	if ((fLayout & LAYOUT_2) != 0) {
		return super.getHAlignment();
	}
	return 1;
}

ItemComponent getItemComponent() {
	if (fPeer == null) return null;
	return (ItemComponent)((Widget)fPeer).fParent;
}

}
