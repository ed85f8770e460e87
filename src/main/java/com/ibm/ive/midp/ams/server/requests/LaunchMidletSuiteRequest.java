/*
 * Pairs a MidletSuiteInfo with a MIDlet class name and VM options. The info is written first in
 * its own format, followed by the two UTF strings. Every constructor ends in the three-argument
 * one, which turns null strings into empty ones, so anything not given reads back as "".
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LaunchMidletSuiteRequest extends SerializableRequest {
    /**
     * The default record lets the no-argument constructor be followed by readFromStream, which
     * fills it in place. The other constructors replace it with the caller's object.
     */
    private MidletSuiteInfo fInfo = new MidletSuiteInfo();
    private String fMidletClass;
    private String fVmOptions;
    
    public LaunchMidletSuiteRequest() {
    }
    
    /**
     * Neither MIDlet class nor VM options specified.
     */ 
    public LaunchMidletSuiteRequest(MidletSuiteInfo info) {
        this(info, null, null);
    }
    
    /**
     * The VM options are specified but the MIDlet class not.
     */ 
    public LaunchMidletSuiteRequest(MidletSuiteInfo info, String vmOptions) {
        this(info, null, vmOptions);
    }
    
    /**
     * MIDlet class and VM options specified; null values become empty strings.
     */ 
    public LaunchMidletSuiteRequest(MidletSuiteInfo info, String midletClass, String vmOptions) {
        fInfo = info;
        fVmOptions = vmOptions==null?"":vmOptions;
        fMidletClass = midletClass==null?"":midletClass;
    }

    public MidletSuiteInfo getInfo() {
        return fInfo;
    }
    
	 public String getMidletClass() {
        return fMidletClass;
    }
	 
    public String getVmOptions() {
        return fVmOptions;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        // The info is written first, so its own length decides where the class name and the
        // options start for the reader.
        fInfo.writeToStream(outstream);
        outstream.writeUTF(fMidletClass);
        outstream.writeUTF(fVmOptions);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        fInfo.readFromStream(instream);
        fMidletClass = instream.readUTF();
        fVmOptions = instream.readUTF();
    }

}
