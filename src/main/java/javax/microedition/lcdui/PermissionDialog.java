package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.vm.VM;

/**
 * Shows a permission dialog for bootstrap classes and blocks until the
 * user makes a selection.
 */
class PermissionDialog {

    /**
     * Only callers loaded by the bootstrap class loader may open the dialog;
     * any other caller gets a SecurityException.
     *
     * @return the index selected by the user
     */
    static synchronized int open(String title, String[] choice, int initialSelection) {
        // Checked before anything is created, so a refused caller leaves no display or form
        // behind.
        if (!VM.callerIsBootstrap())
        	throw new SecurityException();

        PermissionForm form = new PermissionForm(title, choice, initialSelection);
        MidletEntity entity = (MidletEntity)Entity.getCurrentEntity();

	    // Get the MIDlet's current display
	    Display display = entity.getCurrentDisplay();
	    // True when the MIDlet had no display; the display made below is then disposed at the end
	    // instead of restored.
	    boolean foundDisplay = display == null;

	    // As a last resort, make up a new display
	    if (foundDisplay) {
	        display = new Display(null);

	    } 

        // Remember the MIDlet's current screen
        Displayable current = display.fCurrent;
        if (current == null)
            // fall back to an empty screen
            current = new Form("");

		// The UI thread cannot block, so it pumps serial runnables and platform events itself
		// until the form's command listener clears fRunning.
		if (Device.gUiThread == Thread.currentThread()) {
		    display.setCurrentImpl(form);
		    
            while (form.fRunning) {
                entity.dispatchSerialRunnable(true, false);
                Device.readAndDispatch();
            }
		} else if (entity.getSerialThread() == Thread.currentThread()) {
		    display.setCurrentImpl(form);
		    
	        while (form.fRunning) {
	            entity.dispatchSerialRunnable(false, false);
	        }

            // If the device stopped while waiting, the user made no choice and the initial
            // selection is returned.
            if (!Device.gRunning)
            	return initialSelection;

    	} else {
		    // Without a peer the form can never be shown, so the initial selection is returned at
		    // once.
		    if (display.fPeer == null)
	            return initialSelection;

		    display.setCurrentImpl(form);
		    
            while (!form._isShown())
                Thread.yield();
    
            // Block until the form is notified. The display lock is taken
            // before the form's monitor.
            synchronized (display.fLock) {
                synchronized (form) {
                    // The form's command listener sends the notification
                    try {
                        while (form.fRunning)
                            form.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
		}

		if (foundDisplay)
		    display.dispose();
		else
	        display.setCurrentImpl(current);

        return form.getSelection();
    }

}
