/*
 * Datagram connection that both creates the datagrams it sends and fills the datagrams it
 * receives.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * A connection that sends and receives datagrams.
 */
public interface DatagramConnection extends Connection {
	/**
	 * Caps the size of a datagram this connection handles.
	 */
	public int getMaximumLength() throws IOException;
	public void send(Datagram datagram) throws IOException;
	public void receive(Datagram datagram) throws IOException;
	/**
	 * The overloads differ in whether the buffer and the destination address come from the caller.
	 */
	public Datagram newDatagram(int size) throws IOException;
	public Datagram newDatagram(byte[] buffer, int size) throws IOException;
	public Datagram newDatagram(byte[] buffer, int size, String address) throws IOException;
}
