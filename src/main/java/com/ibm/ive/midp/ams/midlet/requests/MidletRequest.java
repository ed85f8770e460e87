/*
 * Base for requests that target one MIDlet by class name, which is serialized as a single
 * modified-UTF-8 string; subclasses call super first and then append their own fields.
 */
package com.ibm.ive.midp.ams.midlet.requests;

import com.ibm.ive.midp.ams.core.SerializableRequest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class MidletRequest extends SerializableRequest {
  /**
   * Null after the no-arg constructor until readFromStream fills it.
   */
  private String fClassName;
  
  public MidletRequest() {
    super();
  }
  
  /**
   * @param className the class name of the target MIDlet
   */
  public MidletRequest(String className) {
    super();

    fClassName = className;
  }

  /**
   * @return Returns the className.
   */
  public String getClassName() {
    return fClassName;
  }

  /* (non-Javadoc)
   * @see com.ibm.ive.midp.ams.core.SerializableRequest#writeToStream(java.io.DataOutputStream)
   */
  public void writeToStream(DataOutputStream stream) throws IOException {
    // Null is written as an empty string, so a null name comes back as "" after a round trip,
    // never as null.
    stream.writeUTF(fClassName == null ? "" : fClassName);
  }

  /* (non-Javadoc)
   * @see com.ibm.ive.midp.ams.core.SerializableRequest#readFromStream(java.io.DataInputStream)
   */
  public void readFromStream(DataInputStream stream) throws IOException {
    fClassName = stream.readUTF();
  }

}
