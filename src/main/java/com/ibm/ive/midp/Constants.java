package com.ibm.ive.midp;

/**
 * Specifies error code constants.
 */
public interface Constants {

	/**
	 * Error code when the system runs out of memory.
	 */
	public static final int ERROR_OUT_OF_MEMORY= -1;

	/**
	 * Error code when some internal error occurred.
	 */
	public static final int ERROR_INTERNAL= -2;

	/**
	 * Error code when a path is invalid.
	 */
	public static final int ERROR_INVALID_PATH= -3;
	
}
