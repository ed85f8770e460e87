package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request sent from the MIDlet to the AMS. The caller sets suite, vendor and permission; the
 * command sets the function group and the result.
 */
public class GetFunctionGroupRequest extends SerializableRequest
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
     * Name of the permission.
     */
    private String fPermissionName;

    /**
     * Name of the function group.
     */
    private String fFunctionGroupName;

    /**
     * Constructor.
     */
    public GetFunctionGroupRequest()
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
     *            name of the permission
     */
    public GetFunctionGroupRequest(String suiteName, String vendorName,
            String permissionName)
    {
        fSuiteName = suiteName;
        fVendorName = vendorName;
        fPermissionName = permissionName;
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
     * Gets name of the function group.
     * 
     * @return name of function group
     */
    public String getFunctionGroup()
    {
        // Null unless the command set it or it was read from a stream.
        return fFunctionGroupName;
    }

    /**
     * Sets name of the function group.
     * 
     * @param functionGroupName
     *            name of function group
     */
    public void setFunctionGroup(String functionGroupName)
    {
        fFunctionGroupName = functionGroupName;
    }

    /**
     * Writes request to output stream for transport.
     * 
     * @param os
     *            output stream to write to
     */
    public void writeToStream(DataOutputStream os) throws IOException
    {
        // The field order must match readFromStream. The group name is written even before the
        // command has set it.
        writeString(fSuiteName, os);
        writeString(fVendorName, os);
        writeString(fPermissionName, os);
        writeString(fFunctionGroupName, os);
    }

    /**
     * Reads request from input stream.
     * 
     * @param is
     *            input stream to read from
     */
    public void readFromStream(DataInputStream is) throws IOException
    {
        // Reads in the same order that writeToStream writes.
        fSuiteName = readString(is);
        fVendorName = readString(is);
        fPermissionName = readString(is);
        fFunctionGroupName = readString(is);
    }
}
