/*
 * Replaces NativePlayer's http initialization with a reachability probe: it sends a GET, opens and
 * closes the response stream, and always closes the connection. Nothing is spooled, so url stays
 * the remote address and realizeImpl passes it to nativeRealize unchanged.
 */
package com.ibm.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.media.MediaException;

public class NativeHttpPlayer extends NativePlayer {
	protected void init(String url) throws IOException, MediaException {
		//check the server, if not found or unavailable then throw IOException
		super.url = url;
		HttpConnection HTTPc = (HttpConnection)Connector.open(url);
		try {
			HTTPc.setRequestMethod(HttpConnection.GET);
			InputStream InputC = ((InputConnection)HTTPc).openInputStream();
			InputC.close();
		}
		finally {
			((Connection)HTTPc).close();
		}
	}
}
