/*
 * An InputStream whose read returns 0 on every call and never signals end of stream.
 */
package com.ibm.ive.midp.ams.communications.ipc;

import java.io.IOException;
import java.io.InputStream;

public class IpcInputStream extends InputStream {

	public IpcInputStream() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		return 0;
	}

}
