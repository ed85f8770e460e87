/*
 * Sends an install or delete status report to a notification URL. reportStatus opens the URL with
 * Connector, switches HTTP connections to POST, and writes the code, a space and its text, so
 * status 904 becomes "904 JAR size mismatch". A null URL, or an open failing with
 * IllegalArgumentException, ConnectionNotFoundException or SecurityException, returns quietly
 * after printing the trace. Other IOExceptions reach the caller, and PendingStatusReporterService
 * relies on them to keep and retry a report.
 */
package com.ibm.ive.midp.ams.server.service;

import com.ibm.ive.midp.MidpMsg;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * MessageDispatch reports an installation or deletion status code, with its message text,
 * to a notification URL.
 */
public class MessageDispatch {

	public static void reportStatus(int status, String URL) throws IOException {
		if (URL == null) {
			return;
		}
		Connection conn = null;
		try {
			// No timeouts for messages.
			conn = Connector.open(URL);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		}

		//use DataOutputStream for writing to socket connections.
		DataOutputStream os = null;

		try {
		// A connection that cannot carry output gets an error line on standard error and no
		// report, and the method returns normally.
		if (conn instanceof OutputConnection) {
			if (conn instanceof HttpConnection)
				((HttpConnection) conn).setRequestMethod(HttpConnection.POST);

			os = ((OutputConnection) conn).openDataOutputStream();
			String msg = Integer.toString(status) + " ";
			// Codes outside 900 to 912 get no text, so 999 sends just "999 ".
			switch (status) {
				case 900: {
					msg += "Success";
					break;
				}
				case 901: {
					msg += "Insufficient Memory";
					break;
				}
				case 902: {
					msg += "User Canceled";
					break;
				}
				case 903: {
					msg += "Loss of Service";
					break;
				}
				case 904: {
					msg += "JAR size mismatch";
					break;
				}
				case 905: {
					msg += "Attribue Mismatch";
					break;
				}
				case 906: {
					msg += "Invalid Descriptor";
					break;
				}
				case 907: {
					msg += "Invalid JAR";
					break;
				}
				case 908: {
					msg += "Incompatible Configuration or Profile";
					break;
				}
				case 909: {
					msg += "Application authentication failure";
					break;
				}
				case 910: {
					msg += "Application authorization failure";
					break;
				}
				case 911: {
					msg += "Push registration failure";
					break;
				}
				case 912: {
					msg += "Deletion Notification";
					break;
				}
			}
			os.write(msg.getBytes());
			os.close();
		} else {
			System.err.println(MidpMsg.getString("MidletCatalog.reportStatus.error.output_not_allowed", URL)); //$NON-NLS-1$
		}
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			// conn is non-null here because every failed open has already returned; close errors
			// are ignored so a report that was written is not counted as failed.
			try {
				conn.close();
			} catch (IOException e) {
			}
		}
	}
}
