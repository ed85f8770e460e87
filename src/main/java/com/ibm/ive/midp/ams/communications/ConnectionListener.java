package com.ibm.ive.midp.ams.communications;

import com.ibm.ive.midp.ams.core.IExecutionContext;

import java.io.IOException;

/*****************
 * Accepts incoming connections and creates a request dispatcher for each
 */
public class ConnectionListener {
	private IExecutionContext fExecutionContext;
	private IConnectionSource fConnectionSource;
	boolean fRunning;

	public ConnectionListener(
		IExecutionContext context,
		IConnectionSource connectionSource) {
		fExecutionContext = context;

		fConnectionSource = connectionSource;
	}

	/**
	 * Blocks in acceptAndOpen and creates one dispatcher per accepted connection without keeping a
	 * reference here; the loop ends only on an IOException.
	 */
	public void run() {
		fRunning = true;

		try {
			while (fRunning) {
				IConnection newConn = fConnectionSource.acceptAndOpen();
				new SerializingRequestDispatcher(fExecutionContext, newConn);
			}
		} catch (IOException e) {
			// An IOException after shutdown is expected, because closing the source is what ends
			// the blocked accept; only unexpected ones are printed.
			if (fRunning) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shutdown the server. Called from another thread in order to clean up the the
	 * service.
	 */
	public void shutdown() {
		// Cleared before closing, so run treats the resulting IOException as a normal stop.
		fRunning = false;

		try {
			if (fConnectionSource != null) {
				fConnectionSource.close();
				fConnectionSource = null;
			}
		} catch (IOException e) {
		} //silently ignore
	}

}
