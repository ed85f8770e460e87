package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries one permission setting for the suite named by suite and vendor name, plus its metadata
 * class, key, value and selected mode.
 */
public class SetPermissionsRequest extends SerializableRequest {

	private String fSuiteName;
	private String fVendorName;
	private String fMetadataClassName;
	private String fKey;
	private String fValue;
	private int fSelectedMode;

	public SetPermissionsRequest() {
		super();
	}

	public SetPermissionsRequest(String suiteName, String vendorName, String metadataClassName, String key, String value, int selectedMode) {
		super();
		fSuiteName = suiteName;
		fVendorName = vendorName;
		fMetadataClassName = metadataClassName;
		fKey = key;
		fValue = value;
		fSelectedMode = selectedMode;
	}
	
	public String getSuiteName() {
		return fSuiteName;
	}

	public String getVendorName() {
		return fVendorName;
	}

	public String getMetadataClassName() {
		return fMetadataClassName;
	}
	
	public String getKey() {
		return fKey;
	}
	
	public String getValue() {
		return fValue;
	}
	
	public int getSelectedMode() {
		return fSelectedMode;
	}

	/**
	 * The field order here is the wire format and must match readFromStream exactly. writeUTF
	 * throws NullPointerException on a null string, so all five strings must be set before
	 * writing.
	 */
	public void writeToStream(DataOutputStream os) throws IOException {

		// Write the members of the object out to the stream
		os.writeUTF(fSuiteName);				// suite name
		os.writeUTF(fVendorName);				// vendor name
		os.writeUTF(fMetadataClassName);		// metadata class name
		os.writeUTF(fKey);						// key
		os.writeUTF(fValue);					// value
		os.writeInt(fSelectedMode);				// selected mode

	}

	/**
	 * A request built with the no-argument constructor gets all its fields here.
	 */
	public void readFromStream(DataInputStream is) throws IOException {
		// Read the suite name, vendor name, metadata class name, key, value and selected mode
		fSuiteName = is.readUTF();
		fVendorName = is.readUTF();
		fMetadataClassName = is.readUTF();
		fKey = is.readUTF();
		fValue = is.readUTF();
		fSelectedMode = is.readInt();
	}


}
