/*
 * Serializes requests to and from data streams in a fixed field order: class name, request ID,
 * result, message, client ID, then the subclass fields written by writeToStream. writeRequest
 * produces that layout. readNextRequest reads the class name, creates that class reflectively
 * through its public no-argument constructor and fills in the rest, while readRequest refills an
 * existing object and discards the name. A static counter shared by all instances gives each new
 * object an ID, which a read then replaces with the streamed one. Static helpers encode string
 * arrays, byte arrays and nullable strings for subclasses.
 */
package com.ibm.ive.midp.ams.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A <code>SerializableRequest</code> is a generic request.
 * The base class stores only the type of the request as a string.  It then
 * uses reflection to create and read the properties
 * of the correct request type from an <code>InputStream</code>.
 */
public abstract class SerializableRequest extends Request implements ISerializableRequest {
/**
 * Shared across all request classes and advanced only through nextAvailableRequestID.
 */
private static int gNextAvailableRequestID = 0;

/**
 * Assigned in the constructor and overwritten by readIDFromStream, so a deserialized request
 * carries the sender's ID rather than a local one.
 */
private int fRequestID;
    
/**
 * Create an uninitialized <code>SerializableRequest</code>.  This is the state
 * of the <code>SerializableRequest</code> after creation using reflection.  It
 * only holds a freshly assigned request ID until its fields are read from a stream.
 */
public SerializableRequest(){
	super();
	// Reflective creation in readNextRequest also runs this, so each read uses up one counter
	// value even though the ID is then replaced.
	fRequestID = nextAvailableRequestID();
}

public static ISerializableRequest readNextRequest(DataInputStream inStream) throws IOException {
	SerializableRequest request = null;
	String type = inStream.readUTF();
	try {
		// The stream holds the fully qualified name written by writeTypeToStream; the class must
		// be loadable here and must have a public no-argument constructor for newInstance.
		Class requestClass = Class.forName(type);
		// Checked before instantiation, so a class named in the stream that is not a
		// SerializableRequest is never constructed.
		if (!SerializableRequest.class.isAssignableFrom(requestClass)) {
			throw new IOException("Not a request type: " + type);
		}
		request = (SerializableRequest)requestClass.newInstance();	
	}
	catch (Exception except) {
	// Any failure in lookup, in the type check or in construction, including the IOException
	// thrown just above, is reported as a single IOException carrying the cause's text.
	throw new IOException(SerializableRequest.class.toString() + " readNextRequest(): "+ except.toString());
	}

	// the request type has already been consumed; the remaining fields follow in write order
	request.readIDFromStream(inStream);

	request.readResultFromStream(inStream);

	request.readMessageFromStream(inStream);
	
	request.readClientIDFromStream(inStream);
	
	request.readFromStream(inStream);
	
	return request;
}
/**
 * Read fields from a <code>DataInputStream</code> into this <code>SerializableRequest</code>.  Call readFromStream to set any extra
 * attributes defined by the subclass.
 *
 * @param inStream The stream from which the Request is read
 * @exception IOException
 * @see #readFromStream
 */
public synchronized void readRequest(DataInputStream inStream) throws IOException {
	// The caller has already chosen the concrete object, so the class name is read only to move
	// past it.
	readTypeFromStream(inStream);

	readIDFromStream(inStream);

	readResultFromStream(inStream);

	readMessageFromStream(inStream);
	
	readClientIDFromStream(inStream);
	
	try{
	    // Failures while reading subclass fields are printed and not rethrown, so the caller sees
	    // a normal return with those fields possibly unset.
	    readFromStream(inStream);
	}catch(Exception e){
	    e.printStackTrace();
	    System.err.println("Error in readFromStream() method of request type: "+getClass().getName());
	}
}
/**
 * Write fields from a Request into a <code>DataOutputStream</code>.
 * Call writeToStream to set write extra attributes defined by a
 * subclass.
 *
 * @param outStream the stream to which the Request is written
 * @exception IOException
 * @see #writeToStream
 */
public synchronized void writeRequest(DataOutputStream outStream) throws IOException {
	writeTypeToStream(outStream);
	writeIDToStream(outStream);
	writeResultToStream(outStream);
	writeMessageToStream(outStream);
	writeClientIDToStream(outStream);
	try{
	    // Unlike readRequest, a failure here is rethrown as an IOException, after the common
	    // fields have already gone to the stream.
	    writeToStream(outStream);
	}catch(Exception e){
	    e.printStackTrace();
	    System.err.println("Error in writeToStream() method of request type: "+getClass().getName());
	    throw new IOException("Error in writeToStream() method of request type: "+getClass().getName()+": "+e.toString());
	}
}
/**
 * Ask a <code>ISerializableRequest</code> for its ID.
 * 
 * @return The ID of this <code>ISerializableRequest</code>.
 */
public int getSerializableRequestID(){
	return fRequestID;
}

private void readTypeFromStream(DataInputStream inStream) throws IOException {
	inStream.readUTF();
}
private void writeTypeToStream(DataOutputStream outStream) throws IOException {
	outStream.writeUTF(getClass().getName());
}
private void readClientIDFromStream(DataInputStream inStream) throws IOException {
	setClientID(inStream.readInt());
}
private void writeClientIDToStream(DataOutputStream outStream) throws IOException {
	outStream.writeInt(getClientID());
}
private void readResultFromStream(DataInputStream inStream) throws IOException {
	setResult(inStream.readInt());
}
private void writeResultToStream(DataOutputStream outStream) throws IOException {
	outStream.writeInt(getResult());
}
private void readMessageFromStream(DataInputStream inStream) throws IOException {
	setMessage(inStream.readUTF());
}
private void writeMessageToStream(DataOutputStream outStream) throws IOException {
	outStream.writeUTF(getMessage());
}
/**
 * Read the Serializable Request ID from a stream
 */
private void readIDFromStream(DataInputStream inStream) throws IOException {
	fRequestID = inStream.readInt();
}
/**
 * Write the Serializable Request ID to a stream.
 */
private void writeIDToStream(DataOutputStream outStream) throws IOException {
	outStream.writeInt(fRequestID);
}
/**
 * Return the next available Serializable Request ID.
 * 
 * @return The next available Serializable Request ID.
 */
private static synchronized int nextAvailableRequestID(){
	// Post-increment means the first request gets 0, the next 1, and so on; synchronized so that
	// concurrent constructors never receive the same value.
	return gNextAvailableRequestID++;
}
/**
 * Read a <code>String</code> array from a stream.  The array is expected
 * to be previously written with a corresponding call to <code>writeArray</code>.
 * 
 * @param inStream The stream to read from.
 * @return The array of strings read from the stream.
 * @exception IOException
 */
public static String[] readStringArray(DataInputStream inStream) throws IOException{
	// The layout is an int count followed by that many UTF strings; a count of 0 yields an empty
	// array.
	int length = inStream.readInt();
	String[] array = new String[length];
	for(int i = 0;i<length;++i){
		array[i] = inStream.readUTF();
	}
	return array;
}
/**
 * Write a <code>String</code> array into a stream.  The array can be
 * read later using a corresponding call to <code>readStringArray</code>.
 * 
 * @param array The array to write to the stream.
 * @param outStream The stream to write the array to.
 * @exception IOException
 */
public static void writeArray(String[] array, DataOutputStream outStream) throws IOException{
	// Null is written as count 0, so readStringArray returns an empty array for both null and
	// empty input.
	if(array==null){
		outStream.writeInt(0);
		return;
	}
	outStream.writeInt(array.length);
	for(int i = 0;i<array.length;++i){
		outStream.writeUTF(array[i]);
	}
}
/**
 * Write an array of bytes into an <code>OutputStream</code>.
 * 
 * @param array The array to write to the stream.
 * @param outStream The stream to write the array to.
 * @exception IOException
 */
public static void writeArray(byte[] array, DataOutputStream outStream) throws IOException{
	// Same convention as the string form: null and empty both become count 0 and read back as an
	// empty byte array.
	if(array==null){
		outStream.writeInt(0);
		return;
	}
	outStream.writeInt(array.length);
	if(array.length>0){
		outStream.write(array);
	}
}
/**
 * Return an array of bytes read from an <code>InputStream</code>.
 * 
 * @param inStream The stream to read the array out of.
 * @return The array.
 * @exception IOException
 */
public static byte[] readByteArray(DataInputStream inStream) throws IOException {
	int length = inStream.readInt();
	byte[] array = new byte[length];
	// Nothing follows a zero count, so readFully is skipped.
	if(length==0){
		return array;
	}
	// Blocks until all length bytes arrive and throws EOFException if the stream ends first.
	inStream.readFully(array);
	return array;
}
/**
 * Write a string to an <code>OutputStream</code>
 * 
 * @param string The string to write to the stream.
 * @param outStream The stream to write the string to.
 * @exception IOException
 */
public static void writeString(String string, DataOutputStream outStream) throws IOException{
	// A leading boolean flag keeps null distinct from every string, unlike the array helpers;
	// readString reads the flag back the same way.
	outStream.writeBoolean(string!=null);
	if(string!=null){
		outStream.writeUTF(string);
	}
}
/**
 * Return a <code>String</code> read from an <code>InputStream</code>.
 * 
 * @param inStream The stream to read the string out of
 * @return A string read from the input stream
 * @exception IOException
 */
public static String readString(DataInputStream inStream) throws IOException{
	boolean notNull = inStream.readBoolean();
	if(notNull){
		return inStream.readUTF();
	}
	return null;
}

/**
 * Subclasses write their own fields last, and readFromStream must read them back in the same
 * order.
 */
public abstract void writeToStream(DataOutputStream outStream) throws IOException;

public abstract void readFromStream(DataInputStream inStream) throws IOException;
}
