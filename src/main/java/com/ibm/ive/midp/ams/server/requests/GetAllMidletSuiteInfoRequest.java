/*
 * Carries an array of MidletSuiteInfo as an int count followed by each suite's own serialized
 * form. A null array is written as count zero and reads back as an empty array, not null.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GetAllMidletSuiteInfoRequest extends SerializableRequest {
    private MidletSuiteInfo[] fInfo;
    
    public MidletSuiteInfo[] getInfo() {
        return fInfo;
    }

    public void setInfo(MidletSuiteInfo[] info) {
        fInfo = info;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        if (fInfo == null) {
            outstream.writeInt(0);
        } else {
            outstream.writeInt(fInfo.length);
            for (int i=0; i<fInfo.length; i++)
                fInfo[i].writeToStream(outstream);
        }
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        int infoCount = instream.readInt();
        // A negative count cannot come from writeToStream, so it is rejected before any suite is
        // allocated.
        if (infoCount < 0)
            throw new java.io.IOException("Invalid suite count: " + infoCount);
        java.util.Vector infoList = new java.util.Vector();
        try {
            for (int i = 0; i < infoCount; i++) {
                MidletSuiteInfo suiteInfo = new MidletSuiteInfo();
                // The suite is added before it is read. If an IOException stops the loop, its
                // trace is printed and the array keeps every suite started, including the partly
                // read one.
                infoList.addElement(suiteInfo);
                suiteInfo.readFromStream(instream);
            }
        } catch (java.io.IOException ex) {
        	ex.printStackTrace();
        }
        MidletSuiteInfo[] info = new MidletSuiteInfo[infoList.size()];
        infoList.copyInto(info);
        fInfo = info;
    }        
}
