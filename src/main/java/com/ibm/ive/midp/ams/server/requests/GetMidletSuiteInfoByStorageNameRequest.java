/*
 * Sends a storage name together with an optional MidletSuiteInfo. The name always comes first, and
 * the info follows only when the boolean written before it is true, so a missing record reads back
 * as null.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GetMidletSuiteInfoByStorageNameRequest extends SerializableRequest {
    private String fStorageName;
    private MidletSuiteInfo fInfo;
    
    public GetMidletSuiteInfoByStorageNameRequest() {
    }
    
    public GetMidletSuiteInfoByStorageNameRequest(String storageName) {
        fStorageName = storageName;
    }

    public String getStorageName() {
        return fStorageName;
    }
    
    public MidletSuiteInfo getInfo() {
        return fInfo;
    }
    
    public void setInfo(MidletSuiteInfo info) {
        fInfo = info;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        outstream.writeUTF(fStorageName);
        // A flag comes first, as in MidletSuiteRequest: no info (an unknown name) reads back as null.
        outstream.writeBoolean(fInfo != null);
        if (fInfo != null)
            fInfo.writeToStream(outstream);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        fStorageName = instream.readUTF();
        // A false flag ends the read with fInfo null, and no info bytes are consumed.
        if (!instream.readBoolean()) {
            fInfo = null;
            return;
        }
        // Each read makes a fresh record. If filling it fails, the trace is printed and the partly
        // filled record stays in fInfo.
        try {
            fInfo = new MidletSuiteInfo();
            fInfo.readFromStream(instream);
        } catch (java.io.IOException ex) {
        	ex.printStackTrace();
        }
    }        
}
