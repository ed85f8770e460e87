/*
 * Holds one received message as a node of a singly linked list: the address, either a text or a
 * binary payload, and a type code, with next pointing to the following node so that PortList can
 * chain them into a queue.
 */
package com.ibm.oti.connection.sms;

public class MessageVector {
    private String address=null;
    private String textMessage=null;
    private byte binaryMessage[]=null;
    /**
     * 1 for text, 2 for binary, left at 0 when both payloads are null.
     */
    private int messageType=0;
    private MessageVector next=null;
    
    
    public MessageVector(String address, String textMessage, byte binaryMessage[]){
        setAddress(address);
        
        // Text wins when both payloads are given, so the binary array is then not stored.
        if ( textMessage != null ){            
            setTextMessage(textMessage);
            setMessageStatus(1); //textMessage
        } else if ( binaryMessage != null ) {            
                setBinaryMessage(binaryMessage);
                setMessageStatus(2); //binaryMessage
        }
    }

    void setAddress( String address ){
        this.address=address;
    }       
    
    void setTextMessage( String textMessage ){
        this.textMessage=textMessage;            
    }

    void setBinaryMessage( byte binaryMessage[] ){
        this.binaryMessage=binaryMessage;            
    }

    void setNext (MessageVector next ){
        this.next=next;            
    }

    void setMessageStatus (int messageType ){
        this.messageType=messageType;            
    }
    
    
    String getAddress() { 
        return address;                
    }
    
    String getTextMessage() {
        return textMessage; 
    }

    byte[] getBinaryMessage() {
        return binaryMessage; 
    }    
    
    int getMessageType() {
        return messageType; 
    }
    
    MessageVector getNext(){           
        return next;
    }
    
}
