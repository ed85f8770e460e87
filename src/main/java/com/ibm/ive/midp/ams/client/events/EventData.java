/*
 * Holds one platform event as an immutable snapshot: its code, current and previous values,
 * derived name and data type, and its creation time. The typed getters check the derived type
 * before returning the value.
 */
package com.ibm.ive.midp.ams.client.events;

public class EventData implements IEventConstants {
	
	int fEventType;
	String fEventName;
	int fValue;
	int fPreviousValue;
	int fDataType;
	long fTimestamp;
	
	/**
	 * Name and type are looked up from the event code once, here. The timestamp records when this
	 * object was built, not when the platform raised the event.
	 */
	public EventData(int event, int value, int previousValue) {
		fEventType = event;
		fValue = value;
		fPreviousValue = previousValue;
		fEventName = getEventName(event);
		fDataType = getDataType(event);
		fTimestamp = System.currentTimeMillis();
	}
	
	public long getTimeStamp() {
		return fTimestamp;
	}
	
	/**
	 * Only allowed for events typed TYPE_BOOLEAN. A value of exactly 1 gives true, and any other
	 * value, such as 0 or 2, gives false.
	 */
	public boolean getBoolean() {
		if (fDataType != TYPE_BOOLEAN) throw new IllegalArgumentException();
		return (fValue == 1) ? true : false;
	}
	
	/**
	 * Only allowed for events typed TYPE_INT, such as BATTERY_LEVEL (-55). For boolean or unknown
	 * types it throws.
	 */
	public int getInt() {
		if (fDataType != TYPE_INT) throw new IllegalArgumentException();
		return fValue;
	}
	
	public int getValue() {
		return fValue;
	}
	
	public int getPreviousValue() {
		return fPreviousValue;
	}
	
	public int getDataType() {
		return fDataType;
	}
	
	public String getEventName() {
		return fEventName;
	}
	
	public int getEvent() {
		return fEventType;
	}
	
	/**
	 * Codes listed in neither group return TYPE_UNKNOWN. Examples are BODY_OPEN (-56),
	 * APPLICATION_STATE (-50) and APPLICATION_STATUS (-51), and for these both getBoolean and
	 * getInt throw.
	 */
	static int getDataType(int event) {
		switch (event) {
		case -72: // CELL_NETWORK_TYPE
		case -70: // SMS_MSG
		case -69: // VOICE_MAIL
		case -63: // DATA_NETWORK_TYPE
		case -62: // VOICE_NETWORK_SIGNAL_LEVEL
		case -59: // SYSTEM_STATE
		case -55: // BATTERY_LEVEL
			return TYPE_INT;
		case -71: // PTT
		case -68: // INCOMING_CALL
		case -67: // HEADSET_PRESENT
		case -66: // DEVICE_CHANGE
		case -65: // TIMEZONE_CHANGE
		case -64: // LCD_STATE
		case -61: // VOICE_NETWORK
		case -60: // VOICE_CALL
		case -58: // EXTERNAL_POWER
		case -57: // DATA_NETWORK
		case -54: // BATTERY_CHARGING
		case -53: // BACKLIGHT
		case -52: // AUDIO_OUTPUT
		case -33: // END_KEY
			return TYPE_BOOLEAN;
		}
		return TYPE_UNKNOWN;
	}
	
	/**
	 * Unrecognised codes return null, so callers comparing names should call equals on the
	 * constant rather than on this result.
	 */
	static String getEventName(int event) {
		switch (event) {
		case -52: 
			return "AUDIO_OUTPUT";
		case -53:
			return "BACKLIGHT";
		case -54:
			return "BATTERY_CHARGING";
		case -55:
			return "BATTERY_LEVEL";
		case -57:
			return "DATA_NETWORK";
		case -63:
			return "DATA_NETWORK_TYPE";
		case -58:
			return "EXTERNAL_POWER";
		case -59:
			return "SYSTEM_STATE";
		case -60:
			return "VOICE_CALL";
		case -61:
			return "VOICE_NETWORK";
		case -62:
			return "VOICE_NETWORK_SIGNAL_LEVEL";
		case -64:
			return "LCD_STATE";
		case -65: 
			return "TIMEZONE_CHANGE";
		case -66:
			return "DEVICE_CHANGE";
		case -56:
			return "BODY_OPEN";
		case -67:
			return "HEADSET_PRESENT";
		case -68:
			return "INCOMING_CALL";
		case -69:
			return "VOICE_MAIL";
		case -70:
			return "SMS_MSG";
		case -72:
			return "CELL_NETWORK_TYPE";
		case -71:
			return "PTT";
		case -33:
			return "END_KEY";
		case -50:
			return "APPLICATION_STATE";
		case -51:
			return "APPLICATION_STATUS";
		}
		return null;
	}
}
