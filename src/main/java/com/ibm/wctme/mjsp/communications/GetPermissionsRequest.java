package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request for the permission settings and properties of a suite.
 */
public class GetPermissionsRequest extends SerializableRequest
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
     * Settings for MIDlet's permissions.
     */
    private String[] fSettings;

    /**
     * Properties for MIDlet's permissions.
     */
    private String[] fProperties;

    /**
     * Constructor.
     */
    public GetPermissionsRequest()
    {
    }

    /**
     * Constructor.
     * 
     * @param suiteName
     *            name of MIDlet suite
     * @param vendorName
     *            name of vendor
     */
    public GetPermissionsRequest(String suiteName, String vendorName)
    {
        fSuiteName = suiteName;
        fVendorName = vendorName;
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
     * Four strings per permission: id, mode, a third field, and default mode, as read by
     * createDomain.
     */
    public String[] getSettings()
    {
        return fSettings;
    }

    public void setSettings(String[] settings)
    {
        fSettings = settings;
    }

    public String[] getProperties()
    {
        return fProperties;
    }

    public void setProperties(String[] properties)
    {
        fProperties = properties;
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
        // The arrays follow the strings; the order must match readFromStream.
        writeArray(fSettings, os);
        writeArray(fProperties, os);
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
        fSettings = readStringArray(is);
        fProperties = readStringArray(is);
    }
}
