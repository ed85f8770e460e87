package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.MsgDrawnCommon;
import com.ibm.ive.midp.OS;
import com.ibm.ive.midp.Rectangle;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.MemoryController;
import com.ibm.oti.lang.Returnable;

/**
 * An alert is a screen that simply displays an alert message for 
 * a certain amount of time.
 */
class AlertPeer extends FormPeer implements IEventListener {

    int fHandle;
    boolean fPopup;
    boolean fMousePressed;


	/**
	 * Constructor for AlertPeer.
	 * @param display the display
	 * @param screen the screen to create a peer for
	 */
	public AlertPeer(Display display, Alert screen) {
		super(display, screen);
	}
	
    void create() {
		// A popup is used only without soft keys and when there is a previous Displayable to sit
		// over. Otherwise the Alert is a normal full screen.
		this.fPopup = !OS.usesSoftKeys && fDisplay.getPrevious() != null;
		if (!fPopup) {
		    super.create();
		    return;
		}
		// Create a child window that covers just a portion of the parent.
		// Disable the parent window.
		Device.syncExec(new Runnable() {
		    			public void run() {
		    			    	// The parent window is disabled so input goes only to the popup.
		    			    	// dispose enables it again.
		    			    	OS.EnableWindow(fDisplay.fPeer.fHandle, false);
		    					Rectangle bounds = getAlertBounds();
							    fHandle = OS.CreateChildWindow(fDisplay.fPeer.fHandle, bounds.x, bounds.y, bounds.width, bounds.height, getFlags());
							    fWidth = OS.GetClientWidth(fHandle);
							    fHeight = OS.GetClientHeight(fHandle);
							    OS.ShowWindow(fHandle, 5);
		    				   }
		    			});
		    // Add this as an event listener for the child window.
		    Device.addEventListener(this, fHandle);
		    // super.create runs after the child window exists, because getWindowHandle returns
		    // fHandle for a popup.
		    super.create();
	}
	
    void dispose() {
		super.dispose();
		((Alert)fDisplayable).cancelAlarm();
		
		if (!fPopup) return;
		
		// Enable the parent window and destroy the child window
		Device.syncExec(new Runnable() {
		    			public void run() {
		    			    	OS.EnableWindow(fDisplay.fPeer.fHandle, true);
							    Device.removeEventListener(AlertPeer.this, fHandle);
							    OS.DestroyWindow(fHandle);
							    // Resetting fHandle to 0 marks the child window as destroyed.
							    fHandle = 0;
		    				   }
		    			});
    }
    
    /**
     * Window style flags of the popup window.
     */
    int getFlags() {
		return -2101346304;
    }
    
    void setInitialFocus() {}
    
    void layout() {
    	super.layout();
    	((Alert)fDisplayable).setContentModal(fContentComponent.fLayout.fLayoutHeight > fContentComponent.fHeight);
    }
    
    static String getDismissLabel() {
    	return MsgDrawnCommon.getString("AlertPeer.DismissLabel");
    }
    
    public void changeType() {
	}

    public int getWindowHandle() {
		if (!fPopup)
		    return super.getWindowHandle();
		return fHandle;
    }
    
    /**
     * Dispatch the event to the superclass.
     */
    private boolean callSuperDispatchEvent(Event e) {
    	return super.dispatchEvent(e);
    }
    
    /**
     * Dispatch an event to this peer
     * @param e the event to dispatch
     * @see com.ibm.ive.midp.IEventListener#dispatchEvent(com.ibm.ive.midp.Event)
     */
    public boolean dispatchEvent(final Event e) {

		// If not a popup, let superclass handle the event
		if (!fPopup)
		    return super.dispatchEvent(e);
	
		Returnable r = new Returnable() {
		    public Object run() throws Exception {
				switch (e.fType) {
					case -17:
						// Scroll
						fContentComponent.scrollTo(0, e.fScrollOrSelectionIndex);
						return new Boolean(false);

					case -16:
						// Paint
						fGraphics.flush();
						fContentComponent.getGraphics().flush();
						return new Boolean(false);

					case -15:
						// Close
						((Alert)fDisplayable).advance();
						// A close request is accepted only after advancing away from the Alert.
						return new Boolean(true);

				    case -14:
						// Size
						if (fDisplayable == null || fDisplayable.fPeer == null || fDisplayable.fPeer.fInvalidated) return new Boolean(false);
						fDisplayable.fPeer.resize(e.fX, e.fY);
						return new Boolean(false);

					case -10:
						return new Boolean(callSuperDispatchEvent(e));
				}
			return new Boolean(false);
		    }
		};
		boolean answer = false;
		// Execute this event handling in the same entity that the screen is in.
		MemoryController mc = ((Entity)fDisplay.fEntity).getMemoryController();	
		com.ibm.oti.lang.Entity old = Entity.getCurrentEntity();
		// The handler runs with the thread's entity switched to the display's entity. The original
		// entity is restored afterwards even if the handler throws, because the exception is
		// caught.
		Entity.setThreadsEntity(Thread.currentThread(), fDisplay.fEntity);
	    try {
			answer = ((Boolean)mc.run(r)).booleanValue();
	    } catch (Exception ex) {
			ex.printStackTrace();
	    }
	    Entity.setThreadsEntity(Thread.currentThread(), old);
	   	return answer;	// Default answer is to not accept the event.
	}

    public boolean dispatchPointerEvent(final Event e) {

		// If not a popup, let superclass handle the event
		if (!fPopup)
		    return super.dispatchEvent(e);
		
		Returnable r = new Returnable() {
		    public Object run() throws Exception {
				switch (e.fType) {
				    case -7:
						// Pointer moved
						if (!fMousePressed) return new Boolean(false);
						pointerDragged(e.fX, e.fY);
						return new Boolean(false);
			
					case -4:
						// Pointer down
					    fMousePressed = true;
						pointerPressed(e.fX, e.fY);
						return new Boolean(false);
			
					case -5:
						// Pointer up
					    fMousePressed = false;
						pointerReleased(e.fX, e.fY);
						return new Boolean(false);
				}
				return new Boolean(false);
			}
		};
		boolean answer = false;
		// Execute this event handling in the same entity that the screen is in.
		MemoryController mc = ((Entity)fDisplay.fEntity).getMemoryController();
		com.ibm.oti.lang.Entity old = Entity.getCurrentEntity();
		Entity.setThreadsEntity(Thread.currentThread(), fDisplay.fEntity);
	    try {
			answer = ((Boolean)mc.run(r)).booleanValue();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    Entity.setThreadsEntity(Thread.currentThread(), old);
	   	return answer;	// Default answer is to not accept the event.
    }

    public boolean getAllowMenuEvents() {
    	return false; 
    }
    
    void alertResize(int width, int height) {
    	// Set the size of this alert.
    	Rectangle bounds = getAlertBounds();
    	// The bounds come from the shell size, not from the width and height passed in.
    	OS.SetWindowPos(fHandle, 0, bounds.x, bounds.y, bounds.width, bounds.height, 52);
    }

    Rectangle getAlertBounds() {
    	// Use a quarter of the shell's height as the alert's Y offset.
    	int shellHeight = Device.getShellHeight();
    	int x = fDisplay.fPeer.getX();	// Use the same X as the parent window.
    	// For example, with a 320x240 shell at the parent's (0, 0), the popup is at y = 60, 320
    	// wide and 120 tall, covering the middle half vertically.
    	int y = fDisplay.fPeer.getY() + (shellHeight / 4);
    	// Make the alert as wide as the shell and half as tall as the shell.
    	int width = Device.getShellWidth();
    	int height = shellHeight / 2;
    	return new Rectangle(x, y, width, height);    	
    }
}
