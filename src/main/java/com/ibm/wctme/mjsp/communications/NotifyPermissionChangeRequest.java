package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reports a user decision for a function group to the AMS.
 */
public class NotifyPermissionChangeRequest extends SerializableRequest
{
    /**
     * Name of MIDlet suite.
     */
    private String fSuiteName;

    /**
     * Vendor name of MIDlet suite.
     */
    private String fVendorName;

    /**
     * Name of the function group.
     */
    private String fPermissionName;

    /**
     * User permission mode.
     */
    private int fUserMode;

    /**
     * Constructor.
     */
    public NotifyPermissionChangeRequest()
    {
    }

    /**
     * Constructor.
     * 
     * @param suiteName
     *            name of MIDlet suite
     * @param vendorName
     *            name of vendor
     * @param permissionName
     *            name of the function group
     * @param userMode
     *            user permission mode
     */
    public NotifyPermissionChangeRequest(String suiteName, String vendorName,
            String permissionName, int userMode)
    {
        fSuiteName = suiteName;
        fVendorName = vendorName;
        fPermissionName = permissionName;
        fUserMode = userMode;
    }

    /**
     * Gets name of MIDlet suite.
     * 
     * @return name of MIDlet suite
     */
    public String getSuiteName()
    {
        return fSuiteName;
    }

    /**
     * Gets vendor name of MIDlet suite.
     * 
     * @return vendor name of MIDlet suite
     */
    public String getVendorName()
    {
        return fVendorName;
    }

    /**
     * Gets name of the permission.
     * 
     * @return name of the permission
     */
    public String getPermissionName()
    {
        return fPermissionName;
    }

    /**
     * Gets the user mode.
     * 
     * @return user mode
     */
    public int getUserMode()
    {
        return fUserMode;
    }

    /**
     * Writes request to output stream for transport.
     * 
     * @param os
     *            output stream to write to
     */
    public void writeToStream(DataOutputStream os) throws IOException
    {
        writeString(fSuiteName, os);
        writeString(fVendorName, os);
        writeString(fPermissionName, os);
        // Written last as a 4-byte int, matching readInt in readFromStream.
        os.writeInt(fUserMode);
    }

    /**
     * Reads request from input stream.
     * 
     * @param is
     *            input stream to read from
     */
    public void readFromStream(DataInputStream is) throws IOException
    {
        fSuiteName = readString(is);
        fVendorName = readString(is);
        fPermissionName = readString(is);
        fUserMode = is.readInt();
    }
}
