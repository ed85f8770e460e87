package com.ibm.oti.connection.sms;

import java.util.Date;

import javax.wireless.messaging.Message;

/**
 * This class is base class of different message types
 */
public class MessageImpl implements Message {
    /**
     * This class never assigns this field; getType supplies the type name instead.
     */
    String messageType;
    String messageAddress;
    Date timeStamp;


    /**
     * The timestamp stays null with this constructor.
     */
    public MessageImpl(String messageAddress) {
        this.messageAddress = messageAddress;
    }
    
    public MessageImpl(String messageAddress, Date timeStamp) {
        this.messageAddress = messageAddress;
        this.timeStamp = timeStamp;
    }
    
    /**
     * Gets the address in this message
     * 
     * @return the address
     */
    public String getAddress() {
        return messageAddress;
    }

    
    /**
     * Gets the message timestamp.
     *
     * @return  timeStamp  the timestamp of this message, or null if none was set
     */
    public Date getTimestamp() {
        return timeStamp;
    }    
    
    /**
     * Package-private, so only this package can stamp a message's time.
     */
    void setTimestamp( Date timeStamp ){
        this.timeStamp = timeStamp;   
    }    
    
   /**
    * Sets the message address for the destination address or the 
    * originating address.
    * 
    * @param addr the value used as the address
    * 
    */
    public void setAddress(String addr) {
        messageAddress = addr;
    } 
        
    /**
     * getType returns unknown type
     */
    public String getType(){
       // Subclasses override this. A new String is returned on each call, so compare with equals.
       return new String("unkonwn");
    }     

}
