/*
 * Has no payload: writeToStream writes nothing and readFromStream reads nothing, so the stream
 * position does not change.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class PingRequest extends SerializableRequest {
    
    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
    }

}
