package com.ibm.ive.midp;

import com.ibm.ive.midp.widgets.MessageWindow;
import com.ibm.oti.lang.Entity;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 *	Handles the displaying various types of Notification Dialogs that will appear
 * in the middle of the screen with various buttons (OK, Cancel, etc...) depending on the specified use
 * of the dialog specified by the type. (ie. info, error, confirmation, launch)
 *
 *
 */
public class UserAlert {
	private String 				fUrl;
	private MIDlet 				fMidlet;
	private String 				fType;
	private String 				fLaunchUri;
	private MidletEntity 		fEntity;

	static private final int 	LEFT_COMMAND = 101;
	static private final int 	RIGHT_COMMAND = 102;

	public static final String WARNING = "warning";
	public static final String INFO = "info";
	public static final String ERROR = "error";
	public static final String ALARM = "alarm";
	public static final String CONFIRMATION = "confirmation";
	public static final String LAUNCH = "launch";
	public static final String SECURITY = "security";
	
	private static final String KEY_TEXT = "text=\"";
	private static final String KEY_TYPE = "type=\"";
	private static final String KEY_URI = "value=\"";
	/**
	 * This maps a notification id to its UserAlert until the notification listener takes it out.
	 * It is shared by all alerts.
	 */
	private static final Hashtable gPending = new Hashtable();
	/**
	 * The counter is incremented before each use, so the first id is 1001.
	 */
	private static int gNotificationId = 1000;
/**
 * Constructs a UserAlert that will be used to display a user alert
 * @param url The url specifying the type, displayed message, and the additional action to occur (if any)
 * @param midlet The Midlet associated with the alert
 */
public UserAlert(String url, MIDlet midlet) {
	fUrl = url;
	fMidlet = midlet;
	fEntity = (MidletEntity) Entity.getCurrentEntity();
}
/**
 * Parse the specific value in the fUrl for the given key. fUrl is in the form of $KEY="$VALUE?"
 * @param key The key that identifies the value string to retrieve
 */
private String parseValue(String key) {
	// Only the first occurrence of key is used. The value runs up to the next quote, or to the end
	// of the URL when there is none. For example, type="info" yields "info".
	int index = fUrl.indexOf(key);
	if (index == -1)
		return null;
	int start = index + key.length();
	int end = fUrl.indexOf('\"', start);
	if (end == -1)
		end = fUrl.length();
	return fUrl.substring(start, end);
}
/**
 * Parse the fUrl for the alert type
 * @return Returns the specified type, or null if none is given
 */
private String parseType() {
	return parseValue(KEY_TYPE);
}
/**
 * Parse the fUrl for the alert text
 * @return Returns the text displayed for the selected alert type
 */
private String parseText() {
	return parseValue(KEY_TEXT);
}
/**
 * Parse the fUrl for the launch uri result
 * @return Returns the additional uri result for the type LAUNCH
 * @see #LAUNCH
 */
private String parseURI() {
	return parseValue(KEY_URI);
}
/**
 * Converts the string type into the corresponding Device code type
 */
private int getNotificationType(String type) {
	// A null or unknown type maps to 1, the same as info. Security shares code 4 with
	// confirmation.
	if (type == null)
		return 1;
	if (type.equalsIgnoreCase(WARNING))
		return 0;
	else if (type.equalsIgnoreCase(ERROR))
		return 2;
	else if (type.equalsIgnoreCase(ALARM))
		return 3;
	else if (type.equalsIgnoreCase(CONFIRMATION))
		return 4;
	else if (type.equalsIgnoreCase(LAUNCH)) 
		return 5;	
	else if (type.equalsIgnoreCase(INFO))
		return 1;
	else if (type.equalsIgnoreCase(SECURITY))
		return 4;
	else
		return 1;
}
/**
 * Perform the specified alert.
 */
public boolean performRequest() {
	fType = parseType();
	String text = parseText();
	fLaunchUri = parseURI();
	
	gNotificationId++;
	// The alert is registered before addNotification, so the listener can find it as soon as a
	// command event arrives.
	gPending.put(new Integer(gNotificationId), this);

	// An empty command string means no button on that side. Only launch and security get a left
	// command.
	String leftCmd = "";
	String rightCmd = "";
	
	if (LAUNCH.equalsIgnoreCase(fType)) {
		leftCmd = MidpMsg.getString("PermissionsPage.buildForm.command.cancel");
		rightCmd = MidpMsg.getString("MidletList.rebuildPage.command.launch");
	} else if (SECURITY.equalsIgnoreCase(fType)) {
		leftCmd = MidpMsg.getString("PermissionsPage.buildForm.command.cancel");
		rightCmd = MidpMsg.getString("Activate");		
	} else {
		rightCmd = MidpMsg.getString("Alert.DismissCommand");
	}

	// Without text, the message names the midlet and the suite. If there is no display midlet
	// name, the suite name is used twice.
	if (text == null) {
		// The string is made up of MidletName/MidletSuiteName
        String appName = fEntity.getMidletManager().getSuiteName();
        String midletName = ((MidletEntity)fEntity).fMidletManager.getCurrentDisplayMidletName();
        String gray;
        if (midletName != null) {
        	gray = midletName + "/" + appName;
        } else {
        	gray = appName + "/" + appName;
        }
		text = MidpMsg.getString("UserAlert.EmptyUserAlertText", gray);
	}
	
	// If the notification cannot be added, show the alert as a modal window instead.
	if (Device.addNotification(Device.gNotificationWindow, gNotificationId, getNotificationType(fType), fType, text, leftCmd, rightCmd) == 0) {
		// The device actions are switched on here, and the listener switches them off when the
		// command event arrives.
		handleAlertTypeDeviceActions(true);
	} else {
		// The pending entry is removed and the modal window runs on its own thread, so
		// performRequest returns without waiting for the user.
		gPending.remove(new Integer(gNotificationId));
		UserAlertThread thread = new UserAlertThread(this, text);
		thread.start();
	}
	// This always answers false, whichever path was taken.
	return false;
}
	static {
		IEventListener eventListener;
		eventListener = new IEventListener() {
			public boolean dispatchEvent(Event event) {
				Integer id = new Integer(event.fArg2);
				// Only events of type -10 take the entry out, stop the device actions and remove
				// the notification.
				if (event.fType == -10) {
					UserAlert pending = ((UserAlert) gPending.remove(id));
					pending.handleAlertTypeDeviceActions(false);
					switch(event.fArg1) {
						case LEFT_COMMAND: 
							break;
						case RIGHT_COMMAND:
							// The right command launches fLaunchUri for launch alerts and brings
							// the midlet to the front for security alerts. The left command only
							// cleans up.
							if (LAUNCH.equalsIgnoreCase(pending.fType)) {
								try {
									PlatformRequestManager.handleRequest(pending.fMidlet, pending.fLaunchUri);
								} catch (ConnectionNotFoundException e) {
									e.printStackTrace();
								}
							} else if (SECURITY.equalsIgnoreCase(pending.fType)) {
								((MidletEntity) pending.fEntity).getMidletManager().getMidletLifecycleManager()
									.bringMidletToFront(pending.fMidlet.getClass().getName());								
							}								
							break;
					}
					Device.removeNotification(event.fArg2);
				}
				return false;
			}

			public boolean getAllowMenuEvents() {
				return false;
			}

			public boolean dispatchPointerEvent(Event event) {
				return false;
			}
		};
		// The listener is registered once, when the class is loaded.
		Device.addEventListener(eventListener, Device.gNotificationWindow);
	}
	private static class UserAlertThread extends Thread {
		private String text;
		final UserAlert alert;
		
		public UserAlertThread(UserAlert alert, String text) {
			this.alert = alert;
			this.text = text;			
		}	
		public void run() {		
			// The device actions run while the modal window is shown. When launch or security is
			// accepted, they are stopped before acting and stopped again at the end.
			alert.handleAlertTypeDeviceActions(true);
			if (CONFIRMATION.equalsIgnoreCase(alert.fType)) {
				MessageWindow.showModal(0, alert.fType, this.text, 2, 32);
			} else if (LAUNCH.equalsIgnoreCase(alert.fType)) {			
				int option = MessageWindow.showModal(0, alert.fType, this.text, 2, 32);
				// Only option 1 triggers the launch.
				if (option == 1) {
					alert.handleAlertTypeDeviceActions(false);
					try {
						PlatformRequestManager.handleRequest(alert.fMidlet, alert.fLaunchUri);
					} catch (ConnectionNotFoundException e) {
						e.printStackTrace();
					}									
				}
			} else if (SECURITY.equalsIgnoreCase(alert.fType)) {
				int option = MessageWindow.showModal(0, alert.fType, this.text, 2, 32);
				if (option == 1) {
					alert.handleAlertTypeDeviceActions(false);
					((MidletEntity) alert.fEntity).getMidletManager().getMidletLifecycleManager()
						.bringMidletToFront(alert.fMidlet.getClass().getName());
				}				
			} else if (WARNING.equalsIgnoreCase(alert.fType)) {
				MessageWindow.showModal(0, alert.fType, this.text, 0, 48);
			} else if (ERROR.equalsIgnoreCase(alert.fType)) {
				MessageWindow.showModal(0, alert.fType, this.text, 0, 16);
			} else {
				MessageWindow.showModal(0, alert.fType, this.text, 0, 64);
			}
			alert.handleAlertTypeDeviceActions(false);	
		}
	}
	private void handleAlertTypeDeviceActions(boolean on) {
		int type = getNotificationType(fType);
		if (on) {
			// Types 0, 4 and 5 vibrate with -1 and all others with 100. When switching off,
			// vibration is stopped only for types 0, 4 and 5.
			Device.flashBacklight(-1);
			switch (type) {
				case 0:
				case 4:
				case 5:
					Device.vibrate(-1);
					break;
					
				default:
					Device.vibrate(100);
			}			
		} else {
			Device.flashBacklight(0);
			switch (type) {
				case 0:
				case 4:
				case 5:
					Device.vibrate(0);
				default:										
			}			
		}
	}
}
