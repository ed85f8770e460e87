/*
 * An IOException that carries a one-byte RTSP error code chosen from the constants below.
 * RtspCommand raises it with INVALID_STATE when a call does not fit the command's current state.
 */
package com.ibm.media.rtsp;

import java.io.IOException;

/**
 * Because it is an IOException, it can be thrown from methods that declare only IOException, as
 * checkState in RtspCommand does.
 */
public class RtspException extends IOException {
	/**
	 * Indicates that a operation was denied by the RTSP server.
	 */
	public static final byte GENERAL_ERROR = 0;

	/**
	 * Indicates that a request to set up a session to an RTSP server failed
	 * because the media stream uses an unsupported transport method.
	 */
	public static final byte TRANSPORT_NOT_SUPPORTED = 1;

	/**
	 * Indicates that an error was encountered because a session description,
	 * media description, header field, or message body had an unknown type.
	 */
	public static final byte UNKNOWN_TYPE = 2;

	/**
	 * Indicates that an error was encountered because the maximum length of an
	 * RTSP message body could not be determined.
	 * 
	 */
	public static final byte UNKNOWN_LENGTH = 3;

	/**
	 * Indicates that an operation was denied by the RTSP server and requested
	 * an invalid range of millisecond timestamp values, or indicated an
	 * operation was requested on a stream that is already in the specified state
	 */
	public static final byte INVALID_STATE = 4;

	/**
	 * Indicates that an error occured due to a requested operation on a stream
	 * or session. This error may occur due to an error setting up a new RTSP
	 * channel, insufficient necessary header fields supplied by an RTSP
	 * session, or attempting to start or pause an element that requires two
	 * headers to be sent
	 * 
	 */
	public static final byte INVALID_OPERATION = 5;

	/**
	 * Indicates that an RTSP connection received or attempted to send an
	 * invalid message.
	 * 
	 * This may be caused by sending RTSP messages that were too large for the
	 * endpoint, receiving an invalid RTSP request type, or receiving or
	 * attempting to send a RTSP message that was not valid for the connection
	 * state.
	 * 
	 */
	public static final byte INVALID_MESSAGE = 6;

	/**
	 * Contains the error code.
	 * 
	 */
	private byte code;

	/**
	 * Constructs a RtspException without a detail message.
	 * 
	 * @param code
	 *            the error code
	 */
	public RtspException(byte code) {
		// Delegates with a null detail message, so getMessage() returns null.
		this(null, code);
	}

	/**
	 * Constructs a RtspException with a detail message.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for later
	 *            retrieval by the Throwable.getMessage() method.
	 * @param code
	 *            the error code
	 */
	public RtspException(String message, byte code) {
		super(message);
		this.code = code;

		// Codes outside 0 to 6 are replaced with GENERAL_ERROR, so getErrorCode always returns one
		// of the defined constants. For example, a code of 9 or -1 is stored as 0.
		if ((this.code < 0) || (this.code > 6)) {
			this.code = GENERAL_ERROR;
		}
	}

	/**
	 * Gets the specific error code.
	 * <P>
	 * Note: All descriptions of error codes assume all parameters of a method
	 * call are first validated to be within their legal ranges and that no
	 * networking or I/O problem caused the error.
	 * 
	 * @return the error code
	 */
	public byte getErrorCode() {
		return code;
	}
}
