package com.ibm.ive.midp.ams.communications;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interface for 2-way connections that can open input and output streams.
 * Objects that implement this interface are assumed to be open upon creation.
 */
public interface IConnection {
    /**
     * Open the Input Stream associated with this connection. 
     * Once a connection is created, this method should only be
     * called once. The result of calling this method more than one
     * time is undefined.
     * 
     * @return A non-null <code>DataInputStream</code>.
     * @throws IOException  If an IOException occurs opening the input stream
     */
    DataInputStream openDataInputStream() throws IOException;
    
    /**
     * Open the Output Stream associated with this connection. 
     * Once a connection is created, this method should only be
     * called once. The result of calling this method more than one
     * time is undefined.
     * 
     * @return A non-null <code>DataOutputStream</code>.
     * @throws IOException  If an IOException occurs opening the output stream
     */
    DataOutputStream openDataOutputStream() throws IOException;
    
    /**
     * Close this connection when it is no longer needed.
     * Implementations should expect this method to be called more
     * than once.
     * 
     * @throws IOException  If an IOException occurs closing the connection
     */
    void close() throws IOException;
}
