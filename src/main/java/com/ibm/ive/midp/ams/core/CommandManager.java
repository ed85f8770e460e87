/*
 * Queues commands in a DispatchingQueue whose loop, entered through run, passes each item back to
 * dispatch; stop ends that loop. dispatch drives each command's lifecycle in a fixed order:
 * notifyAboutToRun, then run, then notifyCompletion. This order means the requesting client gets a
 * finished notice even when run fails.
 */
package com.ibm.ive.midp.ams.core;

import com.ibm.ive.midp.ams.util.DispatchingQueue;
import com.ibm.ive.midp.ams.util.IDispatchingQueueListener;

public class CommandManager implements ICommandManager, IDispatchingQueueListener {

    DispatchingQueue fCommandQueue = new DispatchingQueue(this);

    
    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommandManager#run()
     */
    public void run() {
    	fCommandQueue.run();
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommandManager#stop()
     */
    public void stop() {
    	fCommandQueue.stop();
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommandManager#add(com.ibm.ive.midp.ams.core.ICommand)
     */
    public void add(ICommand command) {
     	fCommandQueue.add(command);       
    }


    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.core.ICommandManager#remove(com.ibm.ive.midp.ams.core.ICommand)
     */
    public void remove(ICommand command) {
     	fCommandQueue.remove(command);
    }


    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.util.IDispatchingQueueListener#dispatch(java.lang.Object)
     */
    public void dispatch(Object command) {
        ICommand iCommand = ((ICommand)command);
        // A null item is skipped without any notification.
        if (iCommand != null) {
            try {
                // notifyAboutToRun comes before run so that cancel returns false from here on.
                iCommand.notifyAboutToRun();
                iCommand.run();
            } catch (Exception e) {
                e.printStackTrace();
                // There has been a problem, so set the result to failure 
                // and pass the message associated with this command to the
                // client
    	        IRequest request = iCommand.getRequest();
                if (request != null) {
                    request.setResult(IRequest.RESULT_FAILURE);
                    request.setMessage(iCommand + ": " + e);
                }
            }
            try {
                // Completion is reported in its own try block after the failure handling. A failed
                // run therefore still ends with a finished notice carrying RESULT_FAILURE, and an
                // exception while reporting does not escape into the queue loop.
                iCommand.notifyCompletion();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
