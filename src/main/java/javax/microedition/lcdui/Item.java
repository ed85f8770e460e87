/*
 * Base class for form items: it keeps the label, commands, default command, listener, preferred
 * size and layout, reads and changes them under Device.gDisplayableLock, and forwards each change
 * to the component returned by the subclass's getItemComponent, when there is one. fCommands keeps
 * the default command at index 0, followed by the others in ascending priority number. Listener
 * callbacks and state changes are not run inside the lock but posted as Runnables to a MIDlet
 * entity's queue. Items owned by an Alert reject most changes through checkForAlert.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.lang.Entity;

public abstract class Item
{
    // Type Enumeration
    static final int TYPE_UNUSED = -1;
    static final int TYPE_STRING = 0;
    static final int TYPE_IMAGE = 1;
    static final int TYPE_SPACER = 2;
    static final int TYPE_CUSTOM = 3;
    static final int TYPE_CHOICEGROUP = 4;
    static final int TYPE_DATEFIELD = 5;
    static final int TYPE_TEXTFIELD = 6;
    static final int TYPE_GAUGE = 7;
    static final int TYPE_ITEMCOMMAND = 8;
    static final int TYPE_DISPLAYABLECOMMAND = 9;
    static final int TYPE_BUTTON = 10;
    static final int TYPE_LABEL = 11;
    
    // Appearance modes
    public static final int PLAIN = 00;
    public static final int BUTTON = 2;
    public static final int HYPERLINK = 1;
    
    // Layout directives.
    public static final int LAYOUT_2 = 16384;
    public static final int LAYOUT_BOTTOM = 32;
    public static final int LAYOUT_CENTER = 3;
    public static final int LAYOUT_DEFAULT = 0;
    public static final int LAYOUT_EXPAND = 2048;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_NEWLINE_AFTER = 512;
    public static final int LAYOUT_NEWLINE_BEFORE = 256;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_SHRINK = 1024;
    public static final int LAYOUT_TOP = 16;
    public static final int LAYOUT_VCENTER = 48;
    public static final int LAYOUT_VEXPAND = 8192;
    public static final int LAYOUT_VSHRINK = 4096;
    
    // MASKS...
    static final int ALL_LAYOUT_DIRECTIVES = 0x7f33;
    static final int ALL_LAYOUT_DIRECTIVES_INVERTED = ~(ALL_LAYOUT_DIRECTIVES);
    /**
     * Selects the LEFT and RIGHT bits, so getHAlignment yields 0, LAYOUT_LEFT, LAYOUT_RIGHT or
     * LAYOUT_CENTER.
     */
    static final int HLAYOUT  = 0x03;

    String fLabel;
    Screen fScreen;
    /**
     * Null while the item has no commands; removeCommand resets it to null when the last one goes.
     */
    FastVector fCommands;
    Command fDefaultCommand;
    ItemCommandListener fCommandListener;
    /**
     * A value of -1 means not locked, and the preferred-size getters then ask the component.
     */
    int fPreferredWidth;
    int fPreferredHeight;
    int fLayout;

    boolean fIsMediaItem = false;
    
    Item(String label)
    {
        fLabel = label;
        fPreferredWidth = -1;
        fPreferredHeight = -1;
    }
    
    abstract ItemComponent getItemComponent();
    
    public String getLabel()
    {
        synchronized (Device.gDisplayableLock) {
            return fLabel;
        }
    }
    
    public void setLabel(String label)
    {
        synchronized (Device.gDisplayableLock) {
            checkForAlert();
            // Equal labels, including two nulls, return without touching the component.
            if (fLabel != null && fLabel.equals(label) ||
                fLabel == null && label == null) 
            {
                return;
            } else {
                fLabel = label;
                ItemComponent component = getItemComponent();
                if(component != null) {
                    ((ItemComponent)component).setLabel(label);
                }
            }
        }
    }
    
    void forceLayout() {
        ItemComponent component = getItemComponent();
        if(component != null) {
            ((ItemComponent)component).invalidate();
        }
    }
    
    public void addCommand(final Command cmd)
    {
        synchronized (Device.gDisplayableLock) {
            checkForAlert();

            if (cmd == null) {
                throw new NullPointerException(MidpMsg.getString("Item.addCommand.NullCommand"));
            }
            // The vector is created on first use; a command already present is ignored, so adding
            // it twice keeps one entry.
            if (fCommands == null) {
                fCommands = new FastVector();
            } 
            else {
                if (fCommands.contains(cmd)) {
                    return;
                }
            }
            insertCommandSorted(cmd);
            syncCommandsWithPeer();
        }
    }

    public int getLayout()
    {
        synchronized (Device.gDisplayableLock) {
            return fLayout;
        }
    }
    
    public int getMinimumHeight()
    {
        synchronized (Device.gDisplayableLock) {
            Composite component = getItemComponent();
            if( component != null) {
                return component.getMinimumHeight();
            }
            return 0;
        }
    }

    public int getMinimumWidth()
    {
        synchronized (Device.gDisplayableLock) {
            Composite component = getItemComponent();
            if( component != null) {
                return component.getMinimumWidth();
            }
            return 0;
        }
    }

    public int getPreferredHeight()
    {
        synchronized (Device.gDisplayableLock) {
            // A locked preferred size wins; with no lock and no component the result is 0.
            if(fPreferredHeight != -1) {
                return fPreferredHeight;
            }
            Composite component = getItemComponent();
            if( component != null) {
                return component.getPreferredHeight();
            }
            return 0;
        }
    }

    public int getPreferredWidth()
    {
        synchronized (Device.gDisplayableLock) {
            if(fPreferredWidth != -1) {
                return fPreferredWidth;
            }
            Composite component = getItemComponent();
            if( component != null) {
                return component.getPreferredWidth();
            }
            return 0;
        }
    }
    
    public void removeCommand(Command cmd)
    {
        synchronized (Device.gDisplayableLock) {
            if (cmd == null || fCommands == null) {
                return;
            }
            // Removing the default command also clears fDefaultCommand, so it cannot point at a
            // command outside fCommands.
            if (cmd == fDefaultCommand){
                fDefaultCommand = null;
            }
            int index = fCommands.indexOf(cmd);
            if (index != -1) {
                fCommands.removeElementAt(index);
                // An emptied vector becomes null, which ImageItemPeer.traverse reads as having no
                // commands.
                if (fCommands.size() == 0){
                    fCommands = null;
                }
                syncCommandsWithPeer();
            }
        }
    }

    public void setItemCommandListener(ItemCommandListener l)
    {
        synchronized (Device.gDisplayableLock) {
            checkForAlert();
            fCommandListener = l;
            // The peer recomputes whatever depends on the listener, such as ImageItemPeer's
            // interactivity.
            syncCommandsWithPeer();
        }
    }

    void checkValidity(int layout){
        // Layout 0 always passes; e.g. 0x80 lies outside the mask 0x7f33 and throws.
        if((layout & ALL_LAYOUT_DIRECTIVES_INVERTED) != 0) {
            throw new IllegalArgumentException(MidpMsg.getString("Item.setLayout.LayoutFlags"));
        }
    
    }

    public void setLayout(int layout)
    {
        synchronized (Device.gDisplayableLock) {
            checkForAlert();
            checkValidity(layout);
            fLayout = layout;
            // Tell the form peer directly that an update is needed.
            if (fScreen != null && fScreen.fPeer != null) {
                ((FormPeer)fScreen.fPeer).scheduleUpdate(32);
            }
        }
    }
    
    public void setPreferredSize(final int width, final int height)
    {
        synchronized (Device.gDisplayableLock) {
            checkForAlert();
            // -1 is allowed and unlocks that dimension; anything below -1 throws, and layout is
            // forced only when a value actually changes.
            if(width < -1 || height < -1) {
                throw new IllegalArgumentException(MidpMsg.getString("Item.setPreferredSize.WidthHeight"));
            }
            if(fPreferredHeight != height || fPreferredWidth != width) {
                fPreferredHeight = height;
                fPreferredWidth = width;
                forceLayout();
            }
        }
    }
    
    public void notifyStateChanged()
    {
        synchronized (Device.gDisplayableLock) {
            // only items owned by a Form may notify
            if(fScreen == null || fScreen.getDisplayableType() != 2) {
                throw new IllegalStateException(MidpMsg.getString("Item.notifyStateChanged.FormItems"));
            } else {
                // The state change is queued with postRunnable, not delivered inside this lock. A
                // form that has not been shown has no peer yet, and the caller's entity queues it.
                MidletEntity entity = fScreen.fPeer != null ? fScreen.fPeer.fDisplay.fEntity : (MidletEntity) Entity.getCurrentEntity();
                entity.postRunnable(new Runnable() {
                    public void run() {
                        ((Form)Item.this.fScreen).callItemStateChanged(Item.this);
                    }
                });
            }
        }
    }
    
    public void setDefaultCommand(final Command cmd)
    {
        synchronized (Device.gDisplayableLock) {
            checkForAlert();
            // Setting the current default again changes nothing; setting null only clears
            // fDefaultCommand and leaves the former default in fCommands at index 0.
            if (fDefaultCommand == cmd) {
                return;
            }
            Command oldDefault = fDefaultCommand;
            fDefaultCommand = cmd;
            if(fDefaultCommand == null) {
                return;
            }
            // The new default goes to index 0; if it is already listed it is removed first so that
            // it appears only once.
            if (fCommands == null) {
                fCommands = new FastVector();
            } else if ( fCommands.contains(cmd) ) {
                fCommands.removeElement(cmd);
            }
            fCommands.insertElementAt(cmd,0);
            // The old default was at index 0 and is now at index 1, so it is taken out and
            // reinserted by priority. E.g. [D, A(1), B(3)] with new default N becomes [N, D, A,
            // B], then [N, A, B], and D with priority 2 lands as [N, A, D, B].
            if (oldDefault != null){
                fCommands.removeElementAt(1);
                insertCommandSorted(oldDefault);
            }
            syncCommandsWithPeer();  
        }
    } 
    
    /**
     * Scans past the default and stops at the first command with a larger priority number, so
     * equal priorities keep insertion order; e.g. priorities [1, 3] take a new 3 at index 2 and a
     * new 2 at index 1. Because the default is skipped, a new command never lands ahead of it.
     */
    private void insertCommandSorted(Command cmd) {
        int index = 0;
        Command someOtherCommand;
        for ( ; index < fCommands.size(); index++) {
            someOtherCommand = (Command)fCommands.elementAt(index);
            if (someOtherCommand == fDefaultCommand) {
                continue;
            }
            if (someOtherCommand.getPriority() > cmd.getPriority()) {
                break;
            }
        }
        fCommands.insertElementAt(cmd, index);
    }

    private void syncCommandsWithPeer() {
        // Does nothing before a peer exists; ImageItemPeer's constructor reads the command fields
        // itself.
        if (getItemComponent() != null) {
            getItemComponent().updateCommands();
        }
    }   
    
    Screen getScreen()
    {
        return fScreen;
    }
    
    void setScreen(Screen s)
    {
        fScreen = s;
    }
    
    abstract int getType();
    
    /**
     * Callers run this before any change, so an item owned by an Alert is left untouched.
     */
    void checkForAlert() {
        // items owned by an Alert cannot be modified
        if ((fScreen != null) && (fScreen.getDisplayableType() == 3))
                throw new IllegalStateException();
    }
    
    int getHAlignment() {
        // E.g. LAYOUT_CENTER | LAYOUT_BOTTOM, which is 35, yields 3, the center value.
        return fLayout & HLAYOUT;
    }

    void fireCommand(final Command cmd){
        // The listener is read when the Runnable runs, not when it is posted, so a listener
        // cleared in between is not called, and anything it throws is printed and swallowed.
        // fScreen and its peer must already be set.
        fScreen.fPeer.fDisplay.fEntity.postRunnable(new Runnable(){
                    public void run(){
            if (fCommandListener != null) {

                try {
                    fCommandListener.commandAction(cmd,Item.this);
                }catch(Throwable t) {
                    t.printStackTrace();
                } 
            }
                }});
    }

    void checkAppearanceMode(int mode) {
        // Only PLAIN, HYPERLINK and BUTTON pass; any other value throws IllegalArgumentException.
        switch (mode) {
            case PLAIN:
                break;
            case HYPERLINK:
                break;
            case BUTTON:
                break;
            default:
               throw new IllegalArgumentException(MidpMsg.getString("Item.checkAppearanceMode.invalid_mode", mode));
        }
    }

}
