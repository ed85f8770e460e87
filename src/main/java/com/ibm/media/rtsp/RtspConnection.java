/*
 * Owns one native RTSP socket, exposes it as the in and out streams, and runs a reader thread that
 * parses every incoming message. Outgoing commands go one at a time. sendCommand waits until no
 * command is outstanding, records the new one and numbers it with the next CSeq. The reader thread
 * then delivers the matching response into that command, wakes it, clears the slot and wakes the
 * next sender. Incoming requests are parsed for their method, URI and body.
 */
package com.ibm.media.rtsp;

import com.ibm.media.util.HeaderInputStream;
import com.ibm.media.util.Set;
import com.ibm.media.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RtspConnection implements Runnable {
	private RtspCommand command;	// outgoing command currently being processed
	/**
	 * CSeq counter; the first command sent gets 1.
	 */
	private int cseq;
	long handle;					// native connection handle
	InputStream in;
	OutputStream out;

	private native long init(final String host, final int port) throws IOException;
	private native void close(final long handle);
	private native int run(long handle);
	private native void addChannel(final long handle, final long port);
	private native int getChannelCount(final long handle);
	final native int read(long handle) throws IOException;
	final native int read(long handle, final byte[] b, final int off, final int len) throws IOException;
	final native void write(long handle, final int b) throws IOException;
	final native void write(long handle, final byte[] b, final int off, final int len) throws IOException;

	public RtspConnection(final String url) throws IOException {
		// parse the url
		String rtspUrl = url.toLowerCase();
		if(!rtspUrl.startsWith("rtsp://")) {
			throw new IllegalArgumentException();
		}
		int i = Utils.indexOf(rtspUrl, "/:", 7);
		String host = rtspUrl.substring(7, i);
		int port;
		if(':' == rtspUrl.charAt(i)) {
			int j = rtspUrl.indexOf('/', ++i);
			port = Integer.parseInt(rtspUrl.substring(i, j));
		} else {
			port = 554;
		}

		// initialize the native socket
		handle = init(host, port);

		// now set up the streams
		in = new InputStream() {
			public int read() throws IOException {
				return RtspConnection.this.read(handle);
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return RtspConnection.this.read(handle, b, off, len);
			}
		};
		out = new OutputStream() {
			public void write(byte[] b, int off, int len) throws IOException {
				RtspConnection.this.write(handle, b, off, len);
			}

			public void write(int b) throws IOException {
				RtspConnection.this.write(handle, b);
			}
		};
		// start the RTSP thread
		new Thread(this).start();
	}

	public void close() {
		close(handle);
	}

	/**
	 * Waiting while holding the monitor keeps only one outgoing command in flight. run() clears
	 * command and calls notify once its response arrives.
	 */
	public synchronized void sendCommand(final RtspCommand command) {
		// make sure all previous commands have been sent
		while(null != this.command) {
			try {
				wait();
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		this.command = command;
		command.txHeaders.add("CSeq", Integer.toString(++cseq), true, false);
	}

	public void addChannel(final long port) {
		addChannel(handle, port);
	}

	public int getChannelCount() {
		return getChannelCount(handle);
	}

	private byte[] readBody(final int len) throws IOException {
		// grow the body as data arrives rather than trusting the announced length up front
		byte[] chunk = new byte[Math.min(len, 2048)];
		ByteArrayOutputStream body = new ByteArrayOutputStream(chunk.length);
		// Example: a len of 5000 reads at most 2048 bytes per pass. If the stream ends early, the
		// shorter body read so far is returned.
		int remaining = len;
		while(remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if(n <= 0) {
				break;
			}
			body.write(chunk, 0, n);
			remaining -= n;
		}
		return body.toByteArray();
	}

	public void run() {
		try {
			HeaderInputStream hin = new HeaderInputStream(in);
			while(true) {
				// ready the header parser for the incoming data, then wait for it
				hin.reset(':', -1, run(handle));
				// The first line is either a status line starting with RTSP/1.0 or a request line.
				// Header lines follow until readLine returns false.
				hin.readLine();
				String firstLine = hin.getLine();
				Set headers = new Set();
				while(hin.readLine()) {
					headers.add(hin.getName(), hin.getValue(), false, false);
				}

				// see what kind of message we've received
				int len = 0;
				String sLen = headers.get("Content-Length");
				if(null != sLen) {
					len = Integer.parseInt(sLen);
				}

				if(firstLine.startsWith("RTSP/1.0 ")) {
					// the sequence number is parsed but not used
					String sCseq = headers.get("CSeq");
					if(null != sCseq) {
						Integer.parseInt(sCseq);
					}

					synchronized(command) {
						// we have received a response. See if there is more data (in the form of an optional RTSP message body)
						if(len > 0) {
							command.buffer = readBody(len);
						}
						// The status uses fixed offsets. In RTSP/1.0 200 OK, characters 9 to 11
						// give 200 and the reason starts at 13, giving OK.
						command.status = Integer.parseInt(firstLine.substring(9, 12));
						command.reason = firstLine.substring(13);
						// rxHeaders is set last because receive() waits for it to become non-null,
						// so the body and status must already be in place.
						command.rxHeaders = headers;
						command.notify();
					}

					// set the command to null to indicate that is is reclaimed
					synchronized(this) {
						command = null;
						notify();
					}
				} else {
					// we have received a command
					int i = firstLine.indexOf(' ');
					int method = RtspCommand.getMethod(firstLine.substring(0, i));
					RtspCommand rxCommand = new RtspCommand(true, method, this);
					rxCommand.requestURI = firstLine.substring(i + 1, firstLine.indexOf(' ', i + 1));
					// if there is a body, read it
					if(len > 0) {
						rxCommand.buffer = readBody(len);
					}
				}
			}
		} catch(IOException e) {
			// the connection has shut down; release any command awaiting its response
			RtspCommand pending;
			synchronized(this) {
				pending = command;
			}
			if(null != pending) {
				synchronized(pending) {
					// An empty Set is stored only when no response arrived, so receive() sees
					// non-null headers and returns instead of waiting forever.
					if(null == pending.rxHeaders) {
						pending.rxHeaders = new Set();
					}
					pending.notify();
				}
			}
		}
	}
}
