/*
 * Moves a DeviceInfo record across the stream as a fixed sequence: name, width, height, two flags,
 * then three strings. writeToStream sends placeholder values when no record is set, so the layout
 * stays the same either way. readFromStream fills an existing record or creates one, overwriting
 * every field in that order.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;
import com.ibm.ive.midp.ams.data.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DeviceInfoRequest extends SerializableRequest {
    private DeviceInfo fInfo;
    
    public DeviceInfo getInfo() {
        return fInfo;
    }

    public void setInfo(DeviceInfo info) {
        fInfo = info;
    }

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
        // With no record, placeholder text, zeros and false keep all eight fields present, so the
        // reader consumes exactly the same number of values.
        if (fInfo == null) {
            outstream.writeUTF("dummy name");
            outstream.writeInt(0);
            outstream.writeInt(0);
            outstream.writeBoolean(false);
            outstream.writeBoolean(false);
            outstream.writeUTF("dummy path");
            outstream.writeUTF("dummy path");
            outstream.writeUTF("dummy Value");
        } else {
            outstream.writeUTF(fInfo.fDeviceName == null ? "" : fInfo.fDeviceName);
            outstream.writeInt(fInfo.fWidth);
            outstream.writeInt(fInfo.fHeight);
            outstream.writeBoolean(fInfo.fIsColor);
            outstream.writeBoolean(fInfo.fHasPointerEvents);
            // Null paths go out as empty strings because writeUTF cannot take null, so a reader
            // gets "" rather than null.
            if (fInfo.fBootClassPath != null)
            	outstream.writeUTF(fInfo.fBootClassPath);
            else
            	outstream.writeUTF("");
            if (fInfo.fApiPath != null)
            	outstream.writeUTF(fInfo.fApiPath);
            else
            	outstream.writeUTF("");
            outstream.writeUTF(fInfo.fSecurityDomain);
        }
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
        // An existing record is filled in place, so a DeviceInfo passed to setInfo is overwritten
        // rather than replaced.
        if (fInfo == null)
            fInfo = new DeviceInfo();
        fInfo.fDeviceName = instream.readUTF();
        fInfo.fWidth = instream.readInt();
        fInfo.fHeight = instream.readInt();
        fInfo.fIsColor = instream.readBoolean();
        fInfo.fHasPointerEvents = instream.readBoolean();
        fInfo.fBootClassPath = instream.readUTF();
        fInfo.fApiPath = instream.readUTF();
        fInfo.fSecurityDomain = instream.readUTF();
    }

}
