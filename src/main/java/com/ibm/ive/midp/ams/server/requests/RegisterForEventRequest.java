/*
 * Carries an int event code and a boolean flag, written as four bytes and then one byte, and read
 * back in the same order. The no-argument constructor leaves zero and false until readFromStream
 * overwrites them.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class RegisterForEventRequest extends SerializableRequest {
    private int fEvent;
    private boolean fIsRegistrationRequest;
    
    public RegisterForEventRequest() {
    }
    
    public RegisterForEventRequest(int event, boolean isRegistrationRequest) {
        fEvent = event;
        fIsRegistrationRequest = isRegistrationRequest;
    }
    
    public int getEvent() {
        return fEvent;
    }

    public boolean isRegistrationRequest() {
        return fIsRegistrationRequest;
    }    

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        outstream.writeInt(fEvent);
        // The flag comes after the event, so a reader that swapped the two reads would take the
        // flag byte as part of the int.
        outstream.writeBoolean(fIsRegistrationRequest);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        fEvent = instream.readInt();
        fIsRegistrationRequest = instream.readBoolean();
    }
}
