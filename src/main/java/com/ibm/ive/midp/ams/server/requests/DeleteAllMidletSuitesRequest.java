/*
 * Has no payload: writing adds nothing to the stream and reading takes nothing from it, so the
 * stream is left unchanged.
 */
package com.ibm.ive.midp.ams.server.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DeleteAllMidletSuitesRequest extends SerializableRequest {

    public void writeToStream(DataOutputStream outstream) throws java.io.IOException {
    }

    public void readFromStream(DataInputStream instream) throws java.io.IOException {
    }

}
