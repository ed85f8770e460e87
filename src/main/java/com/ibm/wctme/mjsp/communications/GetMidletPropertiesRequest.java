/*
 * Carries a MIDlet's suite, vendor and class name as the lookup key, plus the property array
 * filled in by the command, and serializes all four fields through the inherited helpers.
 * writeToStream and readFromStream must keep the same field order, since the stream holds no field
 * names.
 */
package com.ibm.wctme.mjsp.communications;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request for getting MIDlet properties.
 * 
 */
public class GetMidletPropertiesRequest extends SerializableRequest {

	private String fSuiteName;
	private String fVendorName;
	private String fClassName;

	private String[] fProperties;

	/**
	 * Leaves every field null until readFromStream fills them.
	 */
	public GetMidletPropertiesRequest() {
	}

	public GetMidletPropertiesRequest(String suiteName, String vendorName, String className) {
		fSuiteName = suiteName;
		fVendorName = vendorName;
		fClassName = className;
	}

	public String getSuiteName() {
		return fSuiteName;
	}

	public String getClassName() {
		return fClassName;
	}

	public String getVendorName() {
		return fVendorName;
	}

	public String[] getProperties() {
		return fProperties;
	}

	public void setProperties(String[] properties) {
		fProperties = properties;
	}

	public void writeToStream(DataOutputStream stream) throws IOException {
		writeString(fSuiteName, stream);
		writeString(fVendorName, stream);
		writeString(fClassName, stream);
		writeArray(fProperties, stream);
	}

	public void readFromStream(DataInputStream stream) throws IOException {
		fSuiteName = readString(stream);
		fVendorName = readString(stream);
		fClassName = readString(stream);
		fProperties = readStringArray(stream);
	}
}
