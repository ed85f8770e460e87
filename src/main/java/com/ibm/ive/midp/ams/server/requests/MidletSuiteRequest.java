/*
 * Base for requests that name a suite by suite name and vendor name and may carry its
 * MidletSuiteInfo. The stream holds both names, a presence flag, and the info only when the flag
 * is true, so a null info survives a round trip.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class MidletSuiteRequest extends SerializableRequest {
    private String fSuiteName;
    private String fVendorName;
    private MidletSuiteInfo fInfo;
    
    public MidletSuiteRequest() {
    }
    
    public MidletSuiteRequest(String suiteName, String vendorName) {
        fSuiteName = suiteName;
        fVendorName = vendorName;
    }

    public String getSuiteName() {
        return fSuiteName;
    }
    
    public String getVendorName() {
        return fVendorName;
    }
    
    public MidletSuiteInfo getInfo() {
        return fInfo;
    }

    public void setInfo(MidletSuiteInfo info) {
        fInfo = info;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        outstream.writeUTF(fSuiteName);
        outstream.writeUTF(fVendorName);
        // The flag tells the reader whether info bytes follow, so it can tell a null info apart
        // from whatever comes next in the stream.
        boolean hasInfo = (fInfo != null);
        outstream.writeBoolean(hasInfo);
        if (hasInfo)
            fInfo.writeToStream(outstream);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        fSuiteName = instream.readUTF();
        fVendorName = instream.readUTF();
        boolean hasInfo = instream.readBoolean();
        if (hasInfo) {
            // Each read builds a new record. If reading fails partway, the trace is printed and
            // the partial record is kept in fInfo.
            try {
                fInfo = new MidletSuiteInfo();
                fInfo.readFromStream(instream);
            } catch (java.io.IOException ex) {
            	ex.printStackTrace();
            }
        } else {
            fInfo = null;
        }
    }        
}
