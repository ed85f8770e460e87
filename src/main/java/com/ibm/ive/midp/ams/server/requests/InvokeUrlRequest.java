/*
 * Sends a single URL as one UTF field. The no-argument constructor leaves it null until
 * readFromStream sets it, and writing it while still null makes writeUTF throw.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class InvokeUrlRequest extends SerializableRequest {
    protected String fURL;

    public InvokeUrlRequest() {
    }
    
    public InvokeUrlRequest(String url) {
        fURL = url;
    }
    
    public String getURL() {
        return fURL;
    }

    public void writeToStream(DataOutputStream ostream) throws java.io.IOException {
        ostream.writeUTF(fURL);
    }

    public void readFromStream(DataInputStream istream) throws java.io.IOException {
        fURL = istream.readUTF();
    }

}
