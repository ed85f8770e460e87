/*
 * Shared constants for the messaging protocol: two port numbers, type tags that prefix each value
 * on the wire, and integer codes naming the commands and notifications exchanged.
 */
package com.ibm.wctme.mjsp.communications;

/**
 * Interface for communication protocol constants.
 *
 */
public interface IMessagingProtocol {

	// ports
	public static final int PROSYST_PORT = 7034;
	public static final int TELECA_PORT = 7035;

	// data type tags
	public static final byte TYPE_INT = 0x03;
	public static final byte TYPE_LONG = 0x04;
	public static final byte TYPE_BYTE = 0x05;
	/**
	 * OR-ed onto a type tag to mark an array, so an int array is tagged 0x83 and a string, sent as
	 * a byte array, is tagged 0x85.
	 */
	public static final byte ARRAY_FLAG = (byte)0x80;

	// message tags
	public static final int INSTALL_MIDLET_SUITE = 0;
	public static final int UNINSTALL_MIDLET_SUITE = 1;
	public static final int START_MIDLET = 2;
	public static final int DESTROY_MIDLET = 3;
	public static final int PAUSE_MIDLET = 4;
	public static final int RESUME_MIDLET = 5;
	public static final int TO_FOREGROUND = 6;
	public static final int TO_BACKGROUND = 7;
	public static final int GET_RUNNING_INSTANCES = 8;

	public static final int NOTIFY_DESTROYED = 9;
	public static final int NOTIFY_PAUSED = 10;
	public static final int NOTIFY_RESUMED = 11;

	public static final int START_MIDLET_REQUEST = 12;
	
	public static final int UPDATE_MIDLET_SUITE = 13;
	
	public static final int GET_RMS_SIZES = 14;
	
	/**
	 * Codes from 100 up form a separate group from the 0 to 14 run above, and a new code must not
	 * repeat any existing one.
	 */
	public static final int GET_PERM_SETTINGS = 100;
	public static final int GET_FUN_GROUP_NAME = 101;
	public static final int UPDATE_PERM_SETTINGS = 102;
	
	public static final int AMS_USER_ALERT = 103;		
}
