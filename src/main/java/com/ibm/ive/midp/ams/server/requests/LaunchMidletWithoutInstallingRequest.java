/*
 * Holds a classpath, a MIDlet class name, a JAD file name and VM options, written and read as four
 * UTF strings in that order. The full constructor replaces each null with an empty string, and the
 * two-argument form passes empty JAD name and options, so both constructors give values that
 * writeUTF accepts.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LaunchMidletWithoutInstallingRequest extends SerializableRequest {
    private String fClasspath;
    private String fVmOptions;
    private String fMidletClassName;
    private String fJadFileName;
    
    public LaunchMidletWithoutInstallingRequest() {
    }
    
    public LaunchMidletWithoutInstallingRequest(String classpath, String midletClassName, String jadFileName, String vmOptions) {
        fClasspath = classpath==null?"":classpath;
        fMidletClassName = midletClassName==null?"":midletClassName;
        fJadFileName = jadFileName==null?"":jadFileName;
        fVmOptions = vmOptions==null?"":vmOptions;
    }

    public LaunchMidletWithoutInstallingRequest(String classpath, String midletClassName) {
        // For example, ("a.jar", "Foo") gives a JAD name "" and options "", and each is sent as
        // two bytes of zero length.
        this(classpath, midletClassName, "", "");
    }
    
    public String getClasspath() {
        return fClasspath;
    }
    
    public String getMidletClassName() {
        return fMidletClassName;
    }
    
    public String getJadFileName() {
        return fJadFileName;
    }
    
    public String getVmOptions() {
        return fVmOptions;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        outstream.writeUTF(fClasspath);
        outstream.writeUTF(fMidletClassName);
        outstream.writeUTF(fJadFileName);
        outstream.writeUTF(fVmOptions);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        // The order must match writeToStream: classpath, class name, JAD name, options. Swapping
        // two reads would put one field's string into the other with no error.
        fClasspath = instream.readUTF();
	    fMidletClassName = instream.readUTF();
        fJadFileName = instream.readUTF();
	    fVmOptions = instream.readUTF();
    }

}
