package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request for the security domain id of a suite, identified by suite name and vendor name.
 */
public class GetPermissionDomainRequest extends SerializableRequest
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
     * Id of security domain to which given MIDlet suite is assigned.
     */
    private String fDomainId;

    /**
     * Constructor.
     */
    public GetPermissionDomainRequest()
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
    public GetPermissionDomainRequest(String suiteName, String vendorName)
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

    public String getDomainId()
    {
        // Null unless the command set it or it was read from a stream.
        return fDomainId;
    }

    public void setDomainId(String domainId)
    {
        fDomainId = domainId;
    }

    /**
     * Writes request to output stream for transport.
     * 
     * @param os
     *            output stream to write to
     */
    public void writeToStream(DataOutputStream os) throws IOException
    {
        // The field order must match readFromStream. The domain id is written even before it is
        // set.
        writeString(fSuiteName, os);
        writeString(fVendorName, os);
        writeString(fDomainId, os);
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
        fDomainId = readString(is);
    }
}
