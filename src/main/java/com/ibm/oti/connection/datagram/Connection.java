/*
 * The datagram:// protocol handler, on the
 * JDK's DatagramSocket over the loopback interface. "datagram://host:port" sends to that port of
 * the host; "datagram://:port" receives on that port (any free port when it is absent). A
 * received datagram's address is "datagram://host:port" of its sender, to send a reply to.
 */
package com.ibm.oti.connection.datagram;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public class Connection implements CreateConnection, DatagramConnection {

	/**
	 * The largest UDP payload over IPv4: 65535 bytes minus the 8-byte UDP header and the 20-byte
	 * IP header.
	 */
	static final int MAXIMUM_LENGTH = 65507;

	private DatagramSocket fSocket;
	/** Where a datagram without an address goes; null for a server connection. */
	private String fAddress;

	/** A datagram: its data are the first length bytes of its buffer. */
	static class Packet implements Datagram {
		/**
		 * The buffer is kept by reference, so changes the caller makes to it after newDatagram
		 * show in the datagram, and receive fills it directly.
		 */
		byte[] fData;
		int fLength;
		String fAddress;

		Packet(byte[] data, int length, String address) {
			fData = data;
			fLength = length;
			fAddress = address;
		}

		public String getAddress() {
			return fAddress;
		}

		public byte[] getData() {
			return fData;
		}

		public int getLength() {
			return fLength;
		}
	}

	public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeouts) throws IOException {
		// A spec of "//:" plus an optional port means receiving; any other spec names a
		// destination to send to.
		boolean server = spec.startsWith("//:"); //$NON-NLS-1$
		if (PermissionManager.getManager() != null)
			PermissionManager.getManager().checkPermission(server ? "javax.microedition.io.Connector.datagramreceiver" : "javax.microedition.io.Connector.datagram"); //$NON-NLS-1$ //$NON-NLS-2$
		if (server) {
			String port = spec.substring(3);
			fSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port.length() == 0 ? 0 : Integer.parseInt(port)));
		} else {
			// A sender also gets a socket on a free loopback port, which lets replies reach it,
			// and keeps its URL as the default address of new datagrams.
			fSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			fAddress = "datagram:" + spec; //$NON-NLS-1$
		}
		return this;
	}

	public int getMaximumLength() {
		return MAXIMUM_LENGTH;
	}

	public Datagram newDatagram(int size) {
		// A new datagram takes the connection's address, which is null for a receiver; send then
		// throws unless an address is set on the datagram.
		return new Packet(new byte[size], size, fAddress);
	}

	public Datagram newDatagram(byte[] buffer, int size) {
		return new Packet(buffer, size, fAddress);
	}

	public Datagram newDatagram(byte[] buffer, int size, String address) {
		return new Packet(buffer, size, address);
	}

	public void send(Datagram datagram) throws IOException {
		Packet packet = (Packet) datagram;
		if (packet.fAddress == null)
			throw new IOException("no address"); //$NON-NLS-1$
		String hostPort = packet.fAddress.substring("datagram://".length()); //$NON-NLS-1$
		int colon = hostPort.lastIndexOf(':');
		fSocket.send(new DatagramPacket(packet.fData, packet.fLength, InetAddress.getByName(hostPort.substring(0, colon)), Integer.parseInt(hostPort.substring(colon + 1))));
	}

	public void receive(Datagram datagram) throws IOException {
		Packet packet = (Packet) datagram;
		// The whole buffer is offered whatever the datagram's length was, and the length then
		// becomes the size received; a longer datagram is cut to the buffer's size.
		DatagramPacket received = new DatagramPacket(packet.fData, packet.fData.length);
		fSocket.receive(received);
		packet.fLength = received.getLength();
		// The sender's address replaces the datagram's address, so passing the same datagram to
		// send answers the sender.
		packet.fAddress = "datagram://" + received.getAddress().getHostAddress() + ":" + received.getPort(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void close() {
		fSocket.close();
	}
}
