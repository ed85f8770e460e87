/*
 * Carries no fields: writeToStream emits no bytes and readFromStream consumes none, so neither
 * call moves the stream position.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ClearInstallHistoryRequest extends SerializableRequest {

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
    }

}
