/*
 * Datagram as seen by the application: address, data buffer and length.
 */
package javax.microedition.io;

/**
 * A datagram: an address and a buffer with the length of its data.
 */
public interface Datagram {
	public String getAddress();
	public byte[] getData();
	public int getLength();
}
