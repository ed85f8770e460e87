/*
 * Queues incoming messages for one port as a linked list of MessageVector nodes and lets threads
 * block on it with wait and notify. addMessageVector appends at the tail and wakes waiters,
 * checkMessageVector lets a listener claim a pending message, and getFirstMessageVector removes
 * the head.
 */
package com.ibm.oti.connection.sms;

public class PortList {
    private int port;
    private MessageVector root, last;
    private int numberOfVector;
    /**
     * Listeners that have claimed a message but not yet taken it; for example with 2 messages and
     * 2 claims, a third caller of checkMessageVector waits.
     */
    private int msgListenerCount;
    
    PortList(int port) {
       this.port = port;
       numberOfVector=0; 
    }

    synchronized void addMessageVector(MessageVector root){
      numberOfVector++;   
      synchronized(this){
          if(this.root!=null) {
              MessageVector vector = this.root;
              while(vector.getNext() != null)
                  vector = vector.getNext();            
              vector.setNext(root);
          } else
              this.root = root;
          
         this.notifyAll();                    
      }
             
    }
    
    synchronized MessageVector getFirstMessageVector(){
        if(numberOfVector==0)
            try{
                this.wait();
                // Reached with an empty queue when destroyWait wakes the thread, which then gets
                // null.
                if(root==null) return null; 
            }catch(InterruptedException e){ return null; }    
                   
        MessageVector temp=root;
        root=root.getNext();
        
        if(numberOfVector>0) numberOfVector--;
        if(msgListenerCount>0) msgListenerCount--;
        return temp;
        
    }
       
    int getNumberOfVector(){
        return numberOfVector;
    }    

    // Waits while there is no message left that another listener has not already claimed
    synchronized void  checkMessageVector() {

        if (numberOfVector==0) 
           try{ this.wait();    
           }catch(InterruptedException e){}                                         
        else {
           if (msgListenerCount>=numberOfVector)
               try{
                   this.wait(); 
               }catch(InterruptedException e){}
        }
 
        // Capped at numberOfVector so claims never outnumber queued messages.
        if (msgListenerCount<numberOfVector) msgListenerCount++;
  
    }
    
    synchronized void  destroyWait(){
        this.notifyAll();
    }
    
    synchronized void setmsgListenerCountable(int msgListenerCount){        
        this.msgListenerCount=msgListenerCount;
    }

    
}
