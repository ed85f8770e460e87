/*
 * Adds a stream format to a request for socket transport. writeRequest and readRequest handle the
 * common header and defer to writeToStream and readFromStream for the subclass's own fields, so
 * both ends must use the same field order. RequestServer casts every request it handles to this
 * type to read the client id.
 */
package com.ibm.ive.midp.ams.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface ISerializableRequest extends IRequest {

    /**
     * Notification kinds, kept distinct so that each can be told apart; a new kind needs a value
     * not yet used.
     */
    final int NOTIFY_NEW_REQUEST = 0x01020300; 
    final int NOTIFY_FINISHED = 0x01020301; 
    final int NOTIFY_SHOW_UI_REQUEST = 0x01020302;
    final int NOTIFY_EXIT_REQUEST = 0x01020303;
    final int NOTIFY_LAUNCH_REQUEST = 0x01020304;
    
    /**
     * Write data from this request to the stream - the current default format is
     * the request id first (int) followed by the result code (int) followed by 
     * any data from the inherited class (from the writeToStream method)
     * @param dos The DataOutputStream to write to
     */
    void writeRequest(DataOutputStream dos) throws IOException;
    
    /**
     * Write data from this request to the stream specific to the inheriting class 
     * @param dos The DataOutputStream to write to
     */
    void writeToStream(DataOutputStream dos) throws IOException;
    
    /**
     * Read data for this request from the stream - the current default format is
     * the request id first (int) followed by the result code (int) followed by 
     * any data from the inherited class (from the readFromStream method)
     * @param dis The DataInputStream to read from
     */
    void readRequest(DataInputStream dis) throws IOException;
    
    /**
     * Read data for this request from the stream specific to the inheriting class 
     * @param dis The DataInputStream to read from
     */
    void readFromStream(DataInputStream dis) throws IOException;

    /**
     * Get the Request ID for this serializable request
     * @return  This serializable request ID
     */
    int getSerializableRequestID();

}
