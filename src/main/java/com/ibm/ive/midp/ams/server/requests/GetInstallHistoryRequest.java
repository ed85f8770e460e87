/*
 * Exchanges install history entries, each paired with a boolean flag. The stream holds a count,
 * then every string, then every flag in a second pass. readFromStream sizes both arrays from that
 * one count, so after a read they have equal length.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GetInstallHistoryRequest extends SerializableRequest {
    private String[] fHistory;
    private boolean[] fValidationFlags;
    
    public String[] getHistory() {
        return fHistory;
    }
    
    public boolean[] getValidationFlags() {
        return fValidationFlags;
    }
    
    public void setHistory(String[] history) {
        fHistory = history;
    }
    
    public void setValidationFlags(boolean[] flags) {
        fValidationFlags = flags;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        if (fHistory == null) {
        	// A null history goes out as count zero with no flags after it, and reads back as two
        	// empty arrays.
        	outstream.writeInt(0);
        } else {
            outstream.writeInt(fHistory.length);
            for (int i = 0; i < fHistory.length; i++)
                outstream.writeUTF(fHistory[i]);
            // Flags follow all the strings rather than alternating with them, and the reader
            // expects exactly one boolean per string after the last string.
            for (int i = 0; i < fValidationFlags.length; i++)
                outstream.writeBoolean(fValidationFlags[i]);
        }
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        int historyLength = instream.readInt();
        if (historyLength < 0)
            throw new java.io.IOException("Invalid history length: " + historyLength);
        java.util.Vector history = new java.util.Vector();
        for (int i = 0; i < historyLength; i++)
            history.addElement(instream.readUTF());
        fHistory = new String[historyLength];
        history.copyInto(fHistory);
        fValidationFlags = new boolean[historyLength];
        for (int i = 0; i < historyLength; i++)
            fValidationFlags[i] = instream.readBoolean();
    }        
}
