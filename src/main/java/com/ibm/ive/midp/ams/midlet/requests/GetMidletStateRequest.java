/*
 * Carries a MIDlet class name plus an int state, and the state travels in the stream after the
 * inherited class-name field.
 */
package com.ibm.ive.midp.ams.midlet.requests;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GetMidletStateRequest extends MidletRequest {

  /**
   * Zero until setState or readFromStream assigns it.
   */
  private int fState;
  
  public GetMidletStateRequest() {
    super();
  }
  
  public GetMidletStateRequest(String className) {
    super(className);
  }

  /** 
   * @return Returns the State.
   */
  public int getState() {
    return fState;
  }

  /**
   * @param state The State to set.
   */
  public void setState(int state) {
    this.fState = state;
  }

  /* (non-Javadoc)
   * @see com.ibm.ive.midp.ams.core.SerializableRequest#writeToStream(java.io.DataOutputStream)
   */
  public void writeToStream(DataOutputStream stream) throws IOException {
    // The parent writes the class name first, and readFromStream reads in the same order, so the
    // two methods must change together.
    super.writeToStream(stream);
    
    stream.writeInt(fState);
  }

  /* (non-Javadoc)
   * @see com.ibm.ive.midp.ams.core.SerializableRequest#readFromStream(java.io.DataInputStream)
   */
  public void readFromStream(DataInputStream stream) throws IOException {
    super.readFromStream(stream);
    
    // Read after the class name to match the order writeToStream uses.
    fState = stream.readInt();
  }
}
