/*
 * Describes an install as a JAD path, two flags, a domain string, and a MidletSuiteInfo appended
 * by that object's own stream methods. Both methods use the same order, so a change to one side
 * must be made on the other too.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class InstallMidletSuiteRequest extends SerializableRequest {
    private String fJadPath;
	private String fDomain;
	private boolean fShowUI;
	private boolean fForce;
    /**
     * Created at construction so that readFromStream can fill it in place; it is null only if
     * setMidletSuiteInfo is given null.
     */
    private MidletSuiteInfo fMidletSuiteInfo = new MidletSuiteInfo();
    
    public InstallMidletSuiteRequest() {
    }
    
    public InstallMidletSuiteRequest(String jadPath, boolean showUI, boolean force, String domain) {
        fJadPath = jadPath;
        fShowUI = showUI;
        fForce = force;
        fDomain = domain;
    }
    
    public String getJadPath() {
        return fJadPath;
    }
    
    public String getDomain() {
        return fDomain;
    }
    
    public boolean getShowUI() {
        return fShowUI;
    }
    
    public boolean getForceInstallation() {
        return fForce;
    }
    
    public MidletSuiteInfo getMidletSuiteInfo() {
        return fMidletSuiteInfo;
    }

    public void setMidletSuiteInfo(MidletSuiteInfo midletSuiteInfo) {
        fMidletSuiteInfo = midletSuiteInfo;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        outstream.writeUTF(fJadPath);
        outstream.writeBoolean(fShowUI);
        outstream.writeBoolean(fForce);
        // The domain must be non-null when writing, since writeUTF throws on null.
        outstream.writeUTF(fDomain);
        fMidletSuiteInfo.writeToStream(outstream);
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        fJadPath = instream.readUTF();
        fShowUI = instream.readBoolean();
        fForce = instream.readBoolean();
        fDomain = instream.readUTF();
        // The record is read into the existing object, so one set through setMidletSuiteInfo is
        // overwritten rather than replaced.
        fMidletSuiteInfo.readFromStream(instream);
    }

}
