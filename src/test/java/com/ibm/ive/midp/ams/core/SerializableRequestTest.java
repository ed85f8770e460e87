/*
 * Round-trips a NotifyMidletEventRequest through writeRequest and readNextRequest and checks each
 * field. Then it checks that readNextRequest refuses a stream naming a class that is not a
 * request.
 */
package com.ibm.ive.midp.ams.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.ibm.ive.midp.ams.server.requests.NotifyMidletEventRequest;

public class SerializableRequestTest {

	@Test
	public void requestWrittenToAStreamIsReadBackAsTheSameRequest() throws IOException {
		NotifyMidletEventRequest sent = new NotifyMidletEventRequest("Suite", "Vendor", "app.Main", NotifyMidletEventRequest.MIDLET_PAUSED);
		// Result and client id are set besides the constructor values, so they too must survive
		// the round trip.
		sent.setResult(3);
		sent.setClientID(7);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		sent.writeRequest(new DataOutputStream(bytes));

		// Only the bytes are passed on, so readNextRequest must rebuild the right subclass from
		// the stream alone.
		ISerializableRequest read = SerializableRequest.readNextRequest(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertTrue(read instanceof NotifyMidletEventRequest);
		NotifyMidletEventRequest received = (NotifyMidletEventRequest) read;
		assertEquals(sent.getSerializableRequestID(), received.getSerializableRequestID());
		assertEquals(3, received.getResult());
		assertEquals(7, received.getClientID());
		assertEquals("Suite", received.getSuiteName());
		assertEquals("Vendor", received.getVendorName());
		assertEquals("app.Main", received.getClassName());
		assertEquals(NotifyMidletEventRequest.MIDLET_PAUSED, received.getEvent());
	}

	@Test(expected = IOException.class)
	public void aClassThatIsNoRequestIsRefused() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream holds just a class name, written with writeUTF, for a class that exists but
		// is not a request; readNextRequest must throw IOException.
		new DataOutputStream(bytes).writeUTF("java.lang.String");
		SerializableRequest.readNextRequest(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}
}
