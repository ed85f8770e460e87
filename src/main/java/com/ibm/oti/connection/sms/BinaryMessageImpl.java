package com.ibm.oti.connection.sms;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

/**
 * This class implement Binary Message Type.Message payload is a byte array
 */
public class BinaryMessageImpl extends MessageImpl implements BinaryMessage {
    /**
     * Held as the caller's array itself, with no copy made, so later changes to that array show in
     * this message. It stays null until set.
     */
    byte[] bytePayLoad;
 
    public BinaryMessageImpl(String messageAddress) {
        super(messageAddress);
    }
    public BinaryMessageImpl(String messageAddress, Date timeStamp) {
        super(messageAddress, timeStamp);
    }

    public BinaryMessageImpl(String messageAddress, Date timeStamp, byte[] bytePayLoad) {
        super(messageAddress, timeStamp);
        this.bytePayLoad = bytePayLoad;
    }   

    
    /**
     * Gets the message payload 
     * 
     * @return the byte array contains the  message payload
     * 
     */
    public byte[] getPayloadData() {
        return bytePayLoad;

    }
    
    /**
     * Sets the payload.
     *
     * @param bytePayLoad - the byte array contains the message payload
     * 
     */
    public void setPayloadData(byte[] bytePayLoad) {
        this.bytePayLoad = bytePayLoad;
    }
        
    /**
     * getType returns binary type
     */
    public String getType(){
       // Each call returns a new String, so compare the result with equals, never ==.
       return new String("binary");
    }   
}
