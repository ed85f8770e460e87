/*
 * Sends a URL and a VM option string as two length-prefixed UTF strings, and readFromStream takes
 * them back in the same order.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CldcAutoTesterRequest extends SerializableRequest {
    protected String fURL;
    protected String fVmOptions;

    public CldcAutoTesterRequest() {
    }
    
    public CldcAutoTesterRequest(String url, String vmOptions) {
        fURL = url;
        // Null options become an empty string so that writeToStream can write them, since writeUTF
        // throws NullPointerException on null.
        fVmOptions = vmOptions==null?"":vmOptions;
    }
    
    public String getURL() {
        return fURL;
    }
    
    public String getVmOptions() {
        return fVmOptions;
    }

    public void writeToStream(DataOutputStream ostream) throws java.io.IOException {
        ostream.writeUTF(fURL);
        ostream.writeUTF(fVmOptions);
    }

    public void readFromStream(DataInputStream istream) throws java.io.IOException {
        fURL = istream.readUTF();
	    fVmOptions = istream.readUTF();
    }

}
