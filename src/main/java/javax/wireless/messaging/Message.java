/*
 * Common part of every message: an address that can be changed and a sending time that can only be
 * read.
 */
package javax.wireless.messaging;

import java.util.Date;

/**
 * A message sent or received through a MessageConnection: its address (the recipient when sent,
 * the sender when received, as "sms://[+]number[:port]") and when it was sent.
 */
public interface Message {

	public String getAddress();

	public void setAddress(String address);

	public Date getTimestamp();
}
