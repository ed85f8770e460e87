package com.ibm.oti.connection.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/**
 * This class implement WMA Message Type.Message payload is a text 
 */
public class TextMessageImpl extends MessageImpl implements TextMessage {
    /**
     * Stays null until it is set by setPayloadText or by the three-argument constructor.
     */
    String strPayLoad;

    /**
     * The timestamp stays null with this constructor.
     */
    public TextMessageImpl(String messageAddress) {
        super(messageAddress);
    }
    
    public TextMessageImpl(String messageAddress, Date timeStamp) {
        super(messageAddress, timeStamp);
    }    
        
    public TextMessageImpl(String messageAddress, Date timeStamp, String strPayLoad) {
        super(messageAddress, timeStamp);
        this.strPayLoad = strPayLoad;
    }    

    /**
     * Gets the message payload 
     * 
     * @return the String containing the message payload
     * 
     */
    public String getPayloadText() {
        return strPayLoad;
    }
    
    /**
     * Sets the payload.
     *
     * @param strPayLoad - the String containing the message payload
     * 
     */
    public void setPayloadText(String strPayLoad) {
        this.strPayLoad = strPayLoad;
    }
    
    /**
     * getType returns text type
     */
    public String getType(){
        // Each call returns a new String, so compare the result with equals, never ==.
        return new String("text");
    }        
}
