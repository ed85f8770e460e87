/*
 * Single callback naming the connection on which a message is waiting.
 */
package javax.wireless.messaging;

/**
 * Told when a message has arrived on a server-mode MessageConnection, which it then receives.
 */
public interface MessageListener {

	public void notifyIncomingMessage(MessageConnection conn);
}
