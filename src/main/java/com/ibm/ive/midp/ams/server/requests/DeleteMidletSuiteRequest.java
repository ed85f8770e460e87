/*
 * Names one stored suite by its storage name and sends it as a single UTF field. The no-argument
 * constructor leaves the name null until readFromStream fills it, and writing it while still null
 * makes writeUTF throw.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DeleteMidletSuiteRequest extends SerializableRequest {
    private String fStorageName;
    
    public DeleteMidletSuiteRequest() {
    }
    
    public DeleteMidletSuiteRequest(String storageName) {
        fStorageName = storageName;
    }
    
    public String getStorageName() {
        return fStorageName;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        outstream.writeUTF(fStorageName);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        fStorageName = instream.readUTF();
    }

}
