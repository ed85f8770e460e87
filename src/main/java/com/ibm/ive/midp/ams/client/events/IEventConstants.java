/*
 * Defines constants for platform event data: the data-type tags, the value codes that event values
 * may take, and the string names that match EventData.getEventName.
 */
package com.ibm.ive.midp.ams.client.events;

public interface IEventConstants {
	/**
	 * These are the tags returned by EventData.getDataType. They decide whether getBoolean or
	 * getInt may be called.
	 */
	int TYPE_BOOLEAN = 0;
	int TYPE_INT = 1;
	int TYPE_UNKNOWN = 2;
	
	/**
	 * Values for the SYSTEM_STATE event. They run from 1 to 4.
	 */
	int SYSTEM_STATE_STARTUP  = 0x01;
	int SYSTEM_STATE_IDLE     = 0x02;
	int SYSTEM_STATE_SUSPEND  = 0x03;
	int SYSTEM_STATE_SHUTDOWN = 0x04;
	
	/**
	 * Levels run from 1, the highest, to 5, the lowest, so a larger number means a lower level.
	 */
	int LEVEL_VERY_HIGH = 0x01;
	int LEVEL_HIGH      = 0x02;
	int LEVEL_MEDIUM    = 0x03;
	int LEVEL_LOW       = 0x04;
	int LEVEL_VERY_LOW  = 0x05;

	/**
	 * Each constant is a distinct single bit, so types can be combined with OR. For example,
	 * CELLULAR together with VPN gives 0x42, and a single type is tested with AND.
	 */
	int DATA_CONNECTION_BLUETOOTH = 0x01;
	int DATA_CONNECTION_CELLULAR  = 0x02;
	int DATA_CONNECTION_DESKTOP   = 0x04;
	int DATA_CONNECTION_MODEM     = 0x08;
	int DATA_CONNECTION_NETWORK   = 0x10;
	int DATA_CONNECTION_PROXY     = 0x20;
	int DATA_CONNECTION_VPN       = 0x40;
	int DATA_CONNECTION_UNKNOWN   = 0x80;

	/**
	 * Values for on/off states. 0xFF marks a state that is not known.
	 */
	int STATE_OFF = 0x00;
	int STATE_ON = 0x01;
	int STATE_UNKNOWN = 0xFF;

/* Cellular network connection types */
	int CELL_NETWORK_ROAMING           = 0x00;
	int CELL_NETWORK_GPRS              = 0x01;
	int CELL_NETWORK_1XRTT             = 0x02;
	int CELL_NETWORK_1XEVDO            = 0x03;
	int CELL_NETWORK_EDGE              = 0x04;
	int CELL_NETWORK_UMTS              = 0x05;
	int CELL_NETWORK_EVDV              = 0x06;
	int CELL_NETWORK_HSDPA             = 0x07;
	
	
	/**
	 * These strings equal the names given by EventData.getEventName. For example,
	 * BATTERY_LEVEL.equals(data.getEventName()) identifies code -55 without a null check.
	 */
	String AUDIO_OUTPUT = "AUDIO_OUTPUT"; 
	String BACKLIGHT = "BACKLIGHT";
	String BATTERY_CHARGING = "BATTERY_CHARGING";
	String BATTERY_LEVEL = "BATTERY_LEVEL";
	String DATA_NETWORK = "DATA_NETWORK";
	String EXTERNAL_POWER = "EXTERNAL_POWER";
	String SYSTEM_STATE = "SYSTEM_STATE";
	String VOICE_CALL = "VOICE_CALL";
	String VOICE_NETWORK = "VOICE_NETWORK";
	String VOICE_NETWORK_SIGNAL_LEVEL = "VOICE_NETWORK_SIGNAL_LEVEL";
	String DATA_NETWORK_TYPE = "DATA_NETWORK_TYPE";
	String LCD_STATE = "LCD_STATE";
	String TIMEZONE_CHANGE = "TIMEZONE_CHANGE";
	String DEVICE_CHANGE = "DEVICE_CHANGE";
	String BODY_OPEN = "BODY_OPEN";
	String HEADSET_PRESENT = "HEADSET_PRESENT";
	String INCOMING_CALL = "INCOMING_CALL";
	String VOICE_MAIL = "VOICE_MAIL";
	String SMS_MSG = "SMS_MSG";
	String PTT = "PTT";
	String CELL_NETWORK_TYPE = "CELL_NETWORK_TYPE";
	String END_KEY = "END_KEY";
	
	// Application suite Status 
	String APPLICATION_STATE = "APPLICATION_STATE";
	String APPLICATION_STATUS = "APPLICATION_STATUS";
	
}
