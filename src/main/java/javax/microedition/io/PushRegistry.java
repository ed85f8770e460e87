/*
 * Static push registry API for MIDlets. Each public method checks its arguments locally, then send
 * packs a one-character command and its strings into a PushRegistryRequest and hands it
 * synchronously to the request dispatcher. The callers use '0' for get filter, '1' get MIDlet, '2'
 * list, '3' register connection, '4' unregister and '5' alarm. Results are read back from the same
 * request object through getResult, getFailureType and its f-fields. Permissions are checked only
 * for command '3'.
 */
package javax.microedition.io;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.pushregistry.PushRegistryRequest;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.IOException;

public class PushRegistry {

	/**
	 * Default private constructor to prevent instantiation.
	 */
	private PushRegistry() {
	}

	/**
	 * Helper method to send the push registry data request through the
	 * request dispatcher and wait for the result. Based on request command
	 * type, enforce permission before send request.
	 * 
	 * @param command - input request command type
	 * @param connection - input connection string
	 * @param midlet - input midlet class name
	 * @param filter - input filter string
	 * @return PushRegistryRequest - result request return to user
	 * @throws ConnectionNotFoundException if a socket registration lacks the
	 *             push permission
	 */
	private static PushRegistryRequest send(char command, String connection,
			String midlet, String filter) throws ConnectionNotFoundException {
		// Only registration is checked, and only when a permission manager exists; without one
		// every request goes straight to the dispatcher.
		if (command == '3') {
			if (PermissionManager.getManager() != null) {
				try {
					PermissionManager.getManager().checkPermission(
							"javax.microedition.io.PushRegistry"); //$NON-NLS-1$
				} catch (SecurityException e) {
					// A missing push permission for a socket connection surfaces as
					// ConnectionNotFoundException; for any other scheme the SecurityException
					// itself propagates.
					if (connection.startsWith("socket")) { //$NON-NLS-1$
						throw new ConnectionNotFoundException(e.getMessage());
					}
					throw e;
				}
				// sms registrations also need the SMS connector permission, and its
				// SecurityException is not converted.
				if (connection.startsWith("sms")) { //$NON-NLS-1$
					PermissionManager.getManager().checkPermission(
							"javax.microedition.io.Connector.sms"); //$NON-NLS-1$
				}
			}
		}
		PushRegistryRequest request = new PushRegistryRequest();
		request.fCommand = command;
		request.fConnection = connection;
		request.fMidlet = midlet;
		request.fFilter = filter;
		// The call waits for the reply, which callers then read from this same request's fields.
		RequestDispatcherAccess.getDispatcher().sendSyncRequest(request);

		return request;
	}

	/**
	 * Returns the connection filter string associated with the specified
	 * incoming connection.
	 * 
	 * @param connection
	 *            a connection URL
	 * @return the filter string for incoming connections through the specified
	 *         URL or null if the push registry doesn't have an entry for the
	 *         connection
	 */
	public static String getFilter(String connection) {
		if (connection == null) {
			return null;
		}
		PushRegistryRequest request = null;
		try {
			// A failed request is reported as null rather than thrown.
			request = send('0', connection, null,
					null);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return request.fFilter;
	}

	/**
	 * Returns the MIDlet to be launched for the specified incoming connection.
	 * 
	 * @param connection
	 *            a connection URL
	 * @return the MIDlet to be launched for incoming connections through the
	 *         specified URL or null if the push registry does not have an entry
	 *         for the connection
	 */
	public static String getMIDlet(String connection) {
		if (connection == null) {
			return null;
		}
		PushRegistryRequest request = null;
		try {
			request = send('1', connection,
					null, null);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return request.fMidlet;
	}

	/**
	 * Returns an array of strings of the current registered connections.
	 * 
	 * @param available
	 *            whether to list only the available connections
	 * @return the registered connections, or a zero-length array if the
	 *         request fails
	 */
	public static String[] listConnections(boolean available) {
		PushRegistryRequest request = null;
		try {
			// The flag travels as the text true or false in the connection field.
			request = send('2',
					available ? "true" : "false", null, null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return new String[0];
		}
		// a reply without connections carries no array
		return request.fConnections == null ? new String[0] : request.fConnections;
	}

	/**
	 * Registers ('push') an alarm
	 * 
	 * @param midlet
	 *            the name of the MIDlet to receive the alarm
	 * @param time
	 *            time of the alarm as a java epoch (Jan 1, 1970 at 00:00 UTC)
	 * @return the actual time that the alarm is to be delivered, in
	 *         milliseconds
	 * @throws ClassNotFoundException
	 *             if the MIDlet is null or the alarm cannot be registered
	 */
	public static long registerAlarm(String midlet, long time)
			throws ClassNotFoundException, ConnectionNotFoundException {
		if (midlet == null) {
			throw new ClassNotFoundException();
		}
		// The requested time travels in the filter field as decimal text, and the reply puts the
		// delivery time back there; a non-zero result is reported as ClassNotFoundException.
		PushRegistryRequest request = send('5',
				"alarm://", midlet, Long.toString(time)); //$NON-NLS-1$
		if (request.getResult() != 0) {
			throw new ClassNotFoundException();
		}
		return Long.parseLong(request.fFilter);
	}

	/**
	 * Registers ('pushes') an incoming connection to be handled by the
	 * specified MIDlet when a connection request arrives.
	 * 
	 * @param connection
	 *            a connection URL
	 * @param midlet
	 *            the class name of the MIDlet to launch
	 * @param filter
	 *            a filter of digits, '?' and '*'
	 * @throws IllegalArgumentException
	 *             if the connection or filter is not specified or the filter
	 *             is invalid
	 * @throws ClassNotFoundException
	 *             if the MIDlet is not specified or not found in the suite
	 * @throws ConnectionNotFoundException
	 *             if the registration fails
	 */
	public static void registerConnection(String connection, String midlet,
			String filter) throws ClassNotFoundException, IOException {
		// Checks run in order: connection, filter presence, filter content, then MIDlet, so a
		// missing connection or filter is an IllegalArgumentException even when the MIDlet is also
		// null.
		if (connection == null || "".equals(connection)) { //$NON-NLS-1$
			throw new IllegalArgumentException("Midlet: " + midlet //$NON-NLS-1$
					+ " with no connection trying to register"); //$NON-NLS-1$
		}
		if (filter == null) {
			throw new IllegalArgumentException("Midlet: " + midlet //$NON-NLS-1$
					+ " with no filter trying to register"); //$NON-NLS-1$
		}
		if (!isFilterValid(filter)) {
			throw new IllegalArgumentException("Filter: " + filter //$NON-NLS-1$
					+ " with invalid filter trying to register"); //$NON-NLS-1$
		}
		if (midlet == null) {
			throw new ClassNotFoundException("No Midlet"); //$NON-NLS-1$
		}
		int itemsFound = -1, item;

		// Scans MIDlet-1, MIDlet-2 and so on until a property's last comma-separated field,
		// trimmed, equals the class name; for Chat, icon.png, pkg.Chat that field is pkg.Chat. The
		// first missing property ends the search with ClassNotFoundException.
		for (item = 1; true; item++) {
			String value = (String) (((MidletEntity) BaseEntity
					.getCurrentBaseEntity()).getMidletManager().getProperties()
					.get("MIDlet-" + item)); //$NON-NLS-1$
			if (value == null) {
				throw new ClassNotFoundException(
						"Midlet with no qualified name trying to register"); //$NON-NLS-1$
			}
			int index = value.lastIndexOf(',');
			// A MIDlet-n value without any comma stops the search instead of being skipped.
			if (index == -1) {
				throw new ClassNotFoundException();
			}
			String qualifiedName = value.substring(index + 1, value.length()).trim();
			if (midlet.equals(qualifiedName)) {
				itemsFound = item;
				break;
			}
		}
		if (itemsFound == -1) {
			throw new ClassNotFoundException(
					"Midlet with no qualified name trying to register"); //$NON-NLS-1$
		}
		// The class must also load through the suite's class loader before the request is sent.
		if (((MidletEntity) BaseEntity.getCurrentBaseEntity()).getClassLoader()
				.loadClass(midlet) == null) {
			throw new ClassNotFoundException(midlet);
		}
		PushRegistryRequest request = send('3',
				connection, midlet, filter);
		if (request.getResult() != 0) {
			// Failure type 0 becomes ConnectionNotFoundException; any other failure type becomes a
			// plain IOException.
			if (request.getFailureType() == 0) {
				throw new ConnectionNotFoundException(connection);
			} else {
				throw new IOException("Connection not found"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Removes a registered incoming connection.
	 * 
	 * @param connection
	 *            a connection URL
	 * @return true if the entry was found and deleted, otherwise false
	 */
	public static boolean unregisterConnection(String connection) {
		if (connection == null) {
			return false;
		}
		PushRegistryRequest request = null;
		try {
			request = send('4', connection,
					null, null);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// A zero result means the entry was found and removed.
		if (request.getResult() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks that the filter is not empty and holds only digits, '?' and '*'.
	 * 
	 * @param filter
	 *            input filter, need checking
	 */
	private static boolean isFilterValid(String filter) {
		char character;
		int length = filter.length();
		// An empty filter is rejected; otherwise every character must be a digit, '?' or '*', so
		// 12* passes and 1-2 fails.
		if (length == 0) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			character = filter.charAt(i);

			if ((character != '?') && (character != '*')
					&& (('0' > character) || (character > '9'))) {
				return false;
			}
		}
		return true;
	}
}
