/*
 * Carries a push registry command, its arguments and its results in one object between client and
 * registry. The stream holds, in order, the command character, the connection, MIDlet and filter
 * strings, the failure type, a connection count and then the connections.
 */
package com.ibm.oti.pushregistry;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushRegistryRequest extends SerializableRequest{
	public static final int PUSH_NO_FAILURE= -1;
	public static final int PUSH_NO_CONNECTION_FOUND_EXCEPTION = 0; 
	public static final int PUSH_IO_EXCEPTION = 1;
	
	public char fCommand;
	public String fConnection;
	public String fMidlet;
	public String fFilter;
	public int fFailureType = PUSH_NO_FAILURE;
	public String[] fConnections;
	
	public void readFromStream(DataInputStream dis) throws IOException {
		fCommand = dis.readChar();
		fConnection = readString(dis);
		fMidlet = readString(dis);
		fFilter = readString(dis);
		fFailureType = dis.readInt();
		int numConnections = dis.readInt();
		if(numConnections > 0){
			fConnections = new String[numConnections];
			// Connections are written from the last index down and read back the same way, so
			// order is kept; a count of zero leaves fConnections unchanged.
			while(numConnections-- > 0){
				fConnections[numConnections] = dis.readUTF();
			}
		}
	}
	public void writeToStream(DataOutputStream dos) throws IOException {
		dos.writeChar(fCommand);
		writeString(fConnection, dos);
		writeString(fMidlet, dos);
		writeString(fFilter, dos);
		dos.writeInt(fFailureType);
		// a request read with zero connections has no array
		int connectionsLen = fConnections == null ? 0 : fConnections.length;
		dos.writeInt(connectionsLen);
		while(connectionsLen-- > 0)
			dos.writeUTF(fConnections[connectionsLen]);
	}
	
	public void setFailureType(int type){
		fFailureType = type;
	}
	
	public int getFailureType(){
		return fFailureType;
	}
}
