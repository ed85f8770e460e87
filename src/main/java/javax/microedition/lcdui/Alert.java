package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * An alert is a screen that shows data to the user and waits
 * for a certain period of time before proceeding to the next
 * Displayable.
 * 
 * <P>The timeout value must be a positive integer,
 * or <code>FOREVER</code>. Zero and other negative values
 * are not permitted. <code>FOREVER</code> is a special timeout
 * value indicating that the <code>Alert</code> will be dismissed
 * only by user interaction.
 * 
 * <P>Alert provides a default <code>Command</code>, the DISMISS_COMMAND.
 * The text for the <code>DISMISS_COMMAND</code> is set by the implementation. 
 * It is present only while no other <code>Command</code> has been added.
 */
public class Alert extends Screen {

    /**
     * Constant used to indicate that the <code>Alert</code> does not change state 
     * until the user dismisses it. This is considered as a <code>Timeout</code>
     * for an Alert.
     */
    public static final int FOREVER = -2;

    /**
     * Default timeout for an <code>Alert</code>.
     */
    private static final int DEFAULT_TIMEOUT = FOREVER;

    /**
     * Copy of a mutable <code>Image</code> set on this <code>Alert</code>, if any.
     */
    private Image fSnapshot;

    /**
     * Default command listener for Alert.
     */
    private static CommandListener gDefaultListener = new DefaultCommandListener();

    /**
     * Image for this <code>Alert</code>.
     */
    Image fImage;
    
    /**
     * Text for this <code>Alert</code>.
     */
    private String fText;

    /**
     * Type of this alert.
     */
    AlertType fType;

    /**
     * Timeout for this <code>Alert</code>.
     */
    private int fTimeout;

    /**
     * Alarm that dismisses this <code>Alert</code> when its
     * timeout expires.
     */
    private Alarm fAlarm;

    /**
     * Items to be displayed on this <code>Alert</code>.
     */
    Item[] fItems;

    /**
     * Number of items in this <code>Alert</code>.
     */
    int fItemsLength;
    
    /**
     * <code>ImageItem</code> which displays the <code>Image</code>.
     */
    ImageItem fImageItem;
    
    /**
     * <code>StringItem</code> which displays the text.
     */
    StringItem fStringItem;
    
    /**
     * Gauge (for progress indicator) that is displayed in an alert. 
     */
    Gauge fIndicator;
    
    /**
     * Index of the <code>Gauge</code> inside the
     * array of <code>Items</code> present in this <code>Alert</code>.
     */
    private int fIndicatorPosition;

    /**
     * Whether command modal has been set to true.
     */
    private boolean fCommandModal;

    /**
     * Whether the DISMISS_COMMAND is present in this <code>Alert</code>.
     * If a user adds another command while DISMISS_COMMAND is
     * present, this command replaces the default DISMISS_COMMAND.
     */
    private boolean fHasDismissCommand;

    /**
     * A dismiss Command that the system adds if there are no
     * other commands for exiting the Alert.
     */
    public static final Command DISMISS_COMMAND = 
	new Command(AlertPeer.getDismissLabel(), 
		    Command.OK, 0);

    /**
     * Creates an <code>Alert</code> with the specified title.
     * The Timeout is set to <code>DEFAULT_TIMEOUT</code>.
     * The text contents of this <code>Screen</code> are empty.
     * The <code>Image</code> contents of this <code>Screen</code> are empty
     * so no <code>Image</code> is displayed 
     * when this <code>Alert</code> is shown.
     * @param title Title of the <code>Alert</code>.
     */
    public Alert(String title) {
	// The default DISMISS_COMMAND and the FOREVER timeout are set up by the four-argument
	// constructor.
	this(title, null, null, null);
    }

    /**
     * Creates an <code>Alert</code> with the specified String, 
     * <code>Image</code>, and <code>AlertType</code>. 
     * The Timeout is set to <code>DEFAULT_TIMEOUT</code>.
     * @param title Title for the <code>Screen</code>.
     * @param alertText Text that describes this <code>Alert</code>.
     * @param alertImage Image (small) that describes the <code>Alert</code>.
     * @param alertType Type of the <code>Alert</code>.
     * @see AlertType
     */
    public Alert(String title, String alertText, Image alertImage,
		 AlertType alertType) {
	super(title);
	fImage = alertImage;
	fText = alertText;
	fType = alertType;
	// Three slots fit the image item, the text item and one indicator gauge without growing the
	// array.
	fItems = new Item[3];
	fIndicator = null;

	// Create a snapshot of the Image if any and add to the 
	// ImageItem
	if (alertImage != null && alertImage.isMutable())
	{
	    // A mutable image is copied, so later drawing into the caller's image does not change what
	    // the Alert shows. fImage still refers to the caller's image.
	    fSnapshot = Image.createImage(alertImage);
	    fImageItem = new ImageItem(null, fSnapshot, 
				       Item.LAYOUT_DEFAULT, null);
	}
	else
	    fImageItem = new ImageItem(null, alertImage, 
				       Item.LAYOUT_DEFAULT, null);
	// Set layout for image and add to the Alert.
	fImageItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_SHRINK | Item.LAYOUT_2);
	// Create the StringItem without a label and set its layout.
	// Add StringItem to the Alert.
	fStringItem = new StringItem((String)null, fText);
	fStringItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_VCENTER |
			      Item.LAYOUT_EXPAND | Item.LAYOUT_2);
	addItem(fImageItem);
	addItem(fStringItem);
	// Progress indicator is not added.
	fIndicatorPosition = fItemsLength;
	// super.addCommand is needed here because this class's addCommand ignores DISMISS_COMMAND.
	super.addCommand(DISMISS_COMMAND);
	super.setCommandListener(gDefaultListener);
	// Set default timeout.
	_setTimeout(DEFAULT_TIMEOUT);
	// This is set only after DISMISS_COMMAND is really attached. The first application command
	// will then remove it.
	fHasDismissCommand = true;
    }

    /**
     * Adds the <code>Command</code> to this <code>Alert</code>.
     * The added <code>Command</code> replaces the default DISMISS_COMMAND.
     * Once there are two application <code>Command</code>s, the
     * <code>Alert</code> becomes command modal and its alarm is cancelled.
     * @param cmd Command to be added.
     */
    public void addCommand(Command cmd) {
	synchronized (Device.gDisplayableLock) {
	    if (cmd == null)
		throw new NullPointerException();
	    // The shared DISMISS_COMMAND is managed only by this class. Adding it from outside has no
	    // effect.
	    if (cmd == DISMISS_COMMAND)
		return;
	    // The default command is removed before the new one is added, so the first application
	    // command replaces it rather than joining it.
	    if (fHasDismissCommand) {
		fHasDismissCommand = false;		
		super.removeCommand(DISMISS_COMMAND);
	    }
	    
	    super.addCommand(cmd);
	    // If there are two user Commands, we consider user
	    // interaction as present, and switch to command modal state.
	    if (numApplicationCommands() == 2) {
		fCommandModal = true;
		cancelAlarm();
	    }
	}
    }

    /**
     * Cancel the alert alarm.
     */
    void cancelAlarm() {
	// Cancelling only sets a flag. The alarm thread still sleeps out its timeout but then does
	// nothing.
	if (fAlarm != null) fAlarm.cancel();
    }

    /**
     * Gets the default timeout for <code>Alert</code>s.
     * @return Default timeout value in milliseconds, or <code>FOREVER</code>.
     */
    public int getDefaultTimeout() {
	return DEFAULT_TIMEOUT;
    }

    /**
     * Returns the image referenced in this <code>Alert</code> object,
     * if there is one. Otherwise, returns <code>null</code>.
     * @return <code>Image</code> that is displayed in this <code>Alert</code>.
     */
    public Image getImage() {
	synchronized (Device.gDisplayableLock) {
	    return fImage;
	}
    }

    /**
     * Returns a string referenced in this <code>Alert</code> object, 
     * if there is one. Otherwise, returns <code>null</code>.
     */
    public String getString() {
	synchronized (Device.gDisplayableLock) {
	    return fText;
	}
    }

    /**
     * Returns the <code>Alert</code>'s timeout in milliseconds, or <code>FOREVER</code>.
     * @return Timeout of the <code>Alert</code>.
     */
    public int getTimeout() {
	synchronized (Device.gDisplayableLock) {
	    return fTimeout;
	}
    }

    /**
     * Returns the <code>AlertType</code> of an <code>Alert</code> object,
     * if there is one. Otherwise, it returns <code>null</code>.
     * @return Type of this Alert object. <code>null</code> can also be sent.
     */
    public AlertType getType() {
	synchronized (Device.gDisplayableLock) {
	    return fType;
	}
    }

    /**
     * Sets the command listener for this <code>Alert</code>.
     * There is already a <code>CommandListener</code> attached 
     * to the <code>Alert</code>, so invoking this method 
     * detaches the default <code>CommandListener</code>, and attaches
     * this user <code>CommandListener</code>. Passing <code>null</code>
     * restores the default <code>CommandListener</code>.
     * @param l User <code>CommandListener</code> added to this <code>Alert</code>.
     */
    public void setCommandListener(CommandListener l) {
	synchronized (Device.gDisplayableLock) {
	    if (l == null)
		super.setCommandListener(gDefaultListener);
	    else
		super.setCommandListener(l);
	}
    }

    /**
     * Sets a new image. The <code>Image</code> can be <code>null</code>.
     * A mutable <code>Image</code> is copied before it is displayed.
     */
    public void setImage(Image image) {
	synchronized (Device.gDisplayableLock) {
	    if (image != null && image.isMutable())
	    {
		fImage = image;
		if (fSnapshot != null)
		    fSnapshot.dispose();
		fSnapshot = Image.createImage(fImage);
		fImageItem.setImage(fSnapshot);
	    }
	    else {
		fImage = image;
		fImageItem.setImage(fImage);
	    }
	}
    }

    /**
     * Sets the text in this <code>Alert</code>. The <code>String</code> can be 
     * <code>null</code>.
     * @param text Text that will describe this <code>Alert</code>. Can also be
     * <code>null</code>.
     */
    public void setString(String text) {
	synchronized (Device.gDisplayableLock) {
	    fText = text;
	    fStringItem.setText(text);
	}
    }

    /**
     * Sets the timeout in milliseconds, or <code>FOREVER</code>, 
     * for this <code>Alert</code>. An <code>IllegalArgumentException</code> will be thrown 
     * if an improper value is set. Proper values are <code>FOREVER</code> and 
     * anything more than zero.
     * @param time Time in milliseconds that the <code>Alert</code> will be displayed.
     * @exception java.lang.IllegalArgumentException Thrown if time is zero or a negative value,
     * and not equal to <code>FOREVER</code>.
     */
    public void setTimeout(int time) {
	synchronized (Device.gDisplayableLock) {
	    _setTimeout(time);
	}
    }

    void _setTimeout(int time) {
	// FOREVER (-2) is accepted. Zero, -1 and every other negative value are rejected. For example,
	// 1 ms is accepted.
	if (time != FOREVER && time <= 0)
	    throw new IllegalArgumentException();
	fTimeout = time;
    }

    /**
     * Sets the alert type of this <code>Alert</code> object. 
     * @param alertType <code>AlertType</code> of this <code>Alert</code>.
     */
    public void setType(AlertType alertType) {
	synchronized (Device.gDisplayableLock) {
	    fType = alertType;
	    if (fPeer != null) 
		((AlertPeer)fPeer).changeType();
	}
    }

    /**
     * Removes a command from this <code>Alert</code>.
     * @param cmd <code>Command</code> to be removed
     */
    public void removeCommand (Command cmd) {
	synchronized (Device.gDisplayableLock) {
	    // DISMISS_COMMAND cannot be removed from outside. It leaves only when an application
	    // command is added.
	    if (cmd == DISMISS_COMMAND)
		return;
	    super.removeCommand(cmd);
	    // If there are no more user <code>Commands</code>, we set the
	    // default <code>Command</code>.
	    if (numApplicationCommands() == 0) {
		fHasDismissCommand = true;
		super.addCommand(DISMISS_COMMAND);
	    }
	    // If there are less than two <code>Commands</code>, then user interaction
	    // is absent, and the alert cannot be in command modal state.
	    if (numApplicationCommands() <= 1)
		fCommandModal = false;
	}
    }

    /**
     * Sets the <code>Gauge</code> to be used to indicate interactivity 
     * during the time this <code>Alert</code> is shown. This value can be <code>null</code>,
     * in which case no <code>Gauge</code> is shown. If the <code>Alert</code> is 
     * currently showing, an update is scheduled.
     * @param indicatorObj <code>Gauge</code> that indicates interactivity during the
     * Alert's showing.
     * @exception IllegalArgumentException Thrown if the Gauge cannot be used
     * in an Alert.
     */
    public void setIndicator(Gauge indicatorObj) {
	synchronized (Device.gDisplayableLock) {
	    if (indicatorObj == null) {
		if (fIndicator != null) {
		    fIndicator.setScreen(null);
		    // Layout is set to default layout.
		    fIndicator.setLayout(Item.LAYOUT_DEFAULT);
		    // The indicator is always stored at fIndicatorPosition, after the image and text
		    // items.
		    removeItem(fIndicatorPosition);
		    fIndicator = null;
		    if (fPeer != null) 
			((AlertPeer)fPeer).scheduleUpdate(8);
		}
	    } else {
		if (fIndicator == indicatorObj)
		    return;

		if (!indicatorObj.isAlertCompatible())
		    throw new IllegalArgumentException();

		// The old gauge is removed before the new one is added, so the new one lands at the same
		// index.
		Item oldIndicator = fIndicator;
		fIndicator = (Gauge)indicatorObj;
		if (oldIndicator != null) {
		    removeItem(fIndicatorPosition);
		    // Clearing the screen and layout lets the removed gauge be used elsewhere.
		    oldIndicator.setScreen(null);
		    oldIndicator.setLayout(Item.LAYOUT_DEFAULT);
		}
		addItem((Item)fIndicator);
		((Item)fIndicator).setLayout(Item.LAYOUT_CENTER | 
					    Item.LAYOUT_NEWLINE_BEFORE |
					    Item.LAYOUT_EXPAND | 
					    Item.LAYOUT_2);
		((Item)fIndicator).setScreen(this);
		if (fPeer != null) 
		    if (oldIndicator != null)
			((AlertPeer)fPeer).scheduleUpdate(9);
		    else
			((AlertPeer)fPeer).scheduleUpdate(1);
	    }
	}
    }

    /**
     * Returns the <code>Gauge</code> object in this <code>Alert</code> if it exists.
     * Otherwise <code>null</code> is returned.
     * @return Gauge object contained in this <code>Alert</code>, if it exists.
     * Otherwise <code>null</code>.
     */
    public Gauge getIndicator() {
	synchronized (Device.gDisplayableLock) {
	    return fIndicator;
	}
    }

    /**
     * Returns the type of this <code>Screen</code>.
     */
    int getDisplayableType() {
	return 3;
    }

    /**
     * Add an item to the Alert.
     */
    void addItem(Item item) {
	if (fItemsLength == fItems.length) {
	    // Capacity doubles when full. For example, 3 slots grow to 6.
	    Item[] tmp = new Item[2 * fItems.length];
	    System.arraycopy(fItems, 0, tmp, 0, fItems.length);
	    fItems = tmp;
	}
	fItems[fItemsLength++] = item;
    }

    /**
     * Remove an item from the Alert.
     */
    void removeItem(int itemNo) {
	// itemNo must be below fItemsLength. Later items shift left by one. Slots at or beyond
	// fItemsLength hold nothing meaningful.
	fItemsLength--;
	for (int i = itemNo; i < fItemsLength; i++)
	    fItems[i] = fItems[i+1];
    }

    /**
     * The Timeout has occurred for this Screen. If the Alert has
     * exactly one Command, it is sent to the CommandListener, which
     * dismisses the Alert by default.
     */
    private void timeoutOccurred() {
	// Only a single command is sent automatically. With several, the timeout does nothing and the
	// Alert stays until the user acts. An alarm of an Alert no longer shown sends nothing.
	if (fCommands.size() == 1 && fPeer != null && fPeer.fDisplay.getCurrent() == this)
	    super.sendCommand(
		(Command)(fCommands.elementAt(0)));
    }

    /**
     * Advances from the Alert to the previous Displayable.
     */
    void advance() {
	// Without a peer the Alert is not being shown, so there is nothing to advance from.
	if (fPeer == null) return;
	Display _fDisplay = fPeer.getDisplay();
	_fDisplay.setCurrent(_fDisplay.getPrevious());
    }

    /**
     * Indicates that this <code>Screen</code> is being shown.
     * Play the sound associated with the alert type. Set the timer 
     * for this screen.
     */
    void showNotify() {
	if (fType != null)
	    fType.playSound(getDisplay());
	// Timer is set only if there is no command modal and
	// if the timeout is something other than FOREVER.
	if (fTimeout != FOREVER && !fCommandModal) {
	    fAlarm = new Alarm(fTimeout, this);
	    fAlarm.start();
	}
    }

    /**
     * Sets the alert to the content-modal state.
     * In doing so, we cancel the alarm and set the
     * timeout to FOREVER.
     * This is called when we discover that the
     * Items in the Alert cannot fit vertically on
     * the screen. In this case, interaction with
     * the Items is necessary to view them all.
     * @param modal Whether in modal state.
     */
    void setContentModal(boolean modal) {
	// Passing false changes nothing. Once content-modal, the timeout stays FOREVER.
	if (modal) {
	    cancelAlarm();
	    _setTimeout(FOREVER);
	}
    }

    /**
     * This thread class issues a timeout on the current screen.
     * This will occur through the timeoutOccurred() method 
     * which is called in Alert.
     */
    static class Alarm extends Thread {
	/**
	 * The timeout alarm value.
	 */
	private int timeout;

	/**
	 * Alert for which the timeout occurred.
	 */
	private Alert alert;

	/**
	 * Whether the alarm is cancelled.
	 */
	private boolean canceled;

	/**
	 * Creates a new Alarm with a timeout
	 * and the Alert for which the timeout
	 * has occurred.
	 * @param time Timeout of the alert.
	 * @param owner Alert for which the timer is set.
	 */
	Alarm(int time, Alert owner) {
	    this.canceled = false;
	    timeout = time;
	    alert = owner;
	}

	/**
	 * Cancels the timer.
	 */
	public void cancel() {
	    canceled = true;
	}

	/**
	 * Sleeps in the timeout period, and issues the command for the 
	 * Alert unless it has already been canceled.
	 */
	public void run() {
	    try {
		// An interrupt ends the sleep early. The command still fires unless the alarm was
		// cancelled.
		Thread.sleep(timeout);
	    } catch (InterruptedException e) { 
	    }
	    if (!canceled)
		alert.timeoutOccurred();
	}
    }

    /**
     * Default <code>CommandListener</code> for Alerts: cancels the alarm
     * and advances from the Alert.
     */
    static class DefaultCommandListener implements CommandListener {
	public void commandAction(Command c, Displayable d) {
	    ((Alert)d).cancelAlarm();
	    ((Alert)d).advance();
	}
    }
}
