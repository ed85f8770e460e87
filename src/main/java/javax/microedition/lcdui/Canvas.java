/*
 * Public base class that applications subclass to paint and receive key and pointer callbacks.
 * Mapping between key codes and game actions goes to CanvasPeer. getWidth and getHeight ask the
 * peer once its content component exists, and before that compute the size from title, ticker,
 * commands and the full-screen flag. repaint forwards to the peer's content component under
 * Device.gDisplayableLock, and serviceRepaints runs a pending repaint on the calling thread and
 * then flushes the entity's display. The native methods call into GameCanvas hooks used by the
 * content component's key handling.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.lang.Entity;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class Canvas extends Displayable {

    /**
     * Game action values returned by getGameAction.
     */
    public static final int FIRE = 8;
    public static final int GAME_A = 9;
    public static final int GAME_B = 10;
    public static final int GAME_C = 11;
    public static final int GAME_D = 12;
    public static final int UP = 1;
    public static final int DOWN = 6;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    /**
     * Standard key codes are the character codes of the keys.
     */
    public static final int KEY_NUM0 = '0';
    public static final int KEY_NUM1 = '1';
    public static final int KEY_NUM2 = '2';
    public static final int KEY_NUM3 = '3';
    public static final int KEY_NUM4 = '4';
    public static final int KEY_NUM5 = '5';
    public static final int KEY_NUM6 = '6';
    public static final int KEY_NUM7 = '7';
    public static final int KEY_NUM8 = '8';
    public static final int KEY_NUM9 = '9';
    public static final int KEY_POUND = '#';
    public static final int KEY_STAR = '*';

    /**
     * Navigation and fire key codes are negative, so they never clash with character key codes.
     */
    static final int KEYCODE_FIRE = -5;
    static final int KEYCODE_UP = -1;
    static final int KEYCODE_DOWN = -2;
    static final int KEYCODE_LEFT = -3;
    static final int KEYCODE_RIGHT = -4;

    static final int KEYCODE_A = 'A';
    static final int KEYCODE_B = 'B';
    static final int KEYCODE_C = 'C';
    static final int KEYCODE_D = 'D';

    /**
     * Shares the value 0 with KEYCODE_NULL.
     */
    static final int KEYCODE_INVALID = 0;

    static final int KEYCODE_TAB = 9;
    static final int KEYCODE_BACKSPACE = 8;
    static final int KEYCODE_DELETE = 127;
    static final int KEYCODE_NULL = 0;

    static final int KEYCODE_TALK = -10;
    static final int KEYCODE_UNKNOWN = -11;
    // The 'end' key for Sprint is treated as a 'Q'
    static final int SPRINT_KEYCODE_END = 'Q';

    /**
     * Stored on the canvas so sizes can be computed before a peer exists and applied when one is
     * set.
     */
    private boolean fFullScreen = false;
    MidletEntity fEntity;
    CanvasMediaAccessor fMediaAccessor;


    protected Canvas() {
        super(null);
        // Captures the entity running the constructor; serviceRepaints uses its flush state.
        fEntity = (MidletEntity)Entity.getCurrentEntity();
        // Creating the accessor registers this canvas with the media access manager.
        fMediaAccessor = new CanvasMediaAccessor(this);
    }

    public int getGameAction(int keyCode) {
        return CanvasPeer.getGameAction(keyCode);
    }

    public int getKeyCode(int gameAction) {
        return CanvasPeer.getKeyCode(gameAction);
    }

    /**
     * Navigation keys use localized message names, letters a to d in both cases and the digit,
     * pound and star keys name themselves, and any other code is asked of the device; if the
     * device has no name, IllegalArgumentException is thrown.
     */
    public String getKeyName(int keyCode) {
        switch (keyCode) {

            case KEYCODE_UP:
                return MidpMsg.getString("Canvas.getKeyName.Up");
            case KEYCODE_DOWN:
                return MidpMsg.getString("Canvas.getKeyName.Down");
            case KEYCODE_LEFT:
                return MidpMsg.getString("Canvas.getKeyName.Left");
            case KEYCODE_RIGHT:
                return MidpMsg.getString("Canvas.getKeyName.Right");
            case KEYCODE_FIRE:
                return MidpMsg.getString("Canvas.getKeyName.Fire");

            case KEYCODE_A:
                return "A";
            case KEYCODE_B:
                return "B";
            case KEYCODE_C:
                return "C";
            case KEYCODE_D:
                return "D";

            case 'a':
                return "a";
            case 'b':
                return "b";
            case 'c':
                return "c";
            case 'd':
                return "d";

            case KEY_NUM0:
                return "0";
            case KEY_NUM1:
                return "1";
            case KEY_NUM2:
                return "2";
            case KEY_NUM3:
                return "3";
            case KEY_NUM4:
                return "4";
            case KEY_NUM5:
                return "5";
            case KEY_NUM6:
                return "6";
            case KEY_NUM7:
                return "7";
            case KEY_NUM8:
                return "8";
            case KEY_NUM9:
                return "9";

            case KEY_POUND:
                return "#";
            case KEY_STAR:
                return "*";

            default:
                // ask the device for information about non-standard keys
                String key = Device.getKeyName(keyCode);
                if (key != null) {
                    return key;
                }
                throw new IllegalArgumentException();
        }
    }

    public int getHeight() {
        // The lock keeps the peer and its content component from changing between the check and
        // the call.
        synchronized (Device.gDisplayableLock) {
            if (fPeer != null && fPeer.fContentComponent != null) {
                return fPeer.getHeight();
            }

            return CanvasPeer.getDisplayableHeight(fTitle, fTicker, fCommands, fFullScreen);
        }
    }

    public int getWidth() {
        synchronized (Device.gDisplayableLock) {
            if (fPeer != null && fPeer.fContentComponent != null) {
                return fPeer.getWidth();
            }
            
            return CanvasPeer.getDisplayableWidth(fTitle, fTicker, fCommands, fFullScreen);           
        }
    }
    
    public boolean hasPointerEvents() {
        return Device.hasPointerEvents();
    }

    public boolean hasPointerMotionEvents() {
        return Device.hasPointerMotionEvents();
    }

    public boolean hasRepeatEvents() {
        return Device.hasKeyRepeatEvents();
    }

    protected void hideNotify() {
    }

    /**
     * Always reports double buffering.
     */
    public boolean isDoubleBuffered() {
        return true;
    }

    protected void keyPressed(int keycode) {
    }

    protected void keyReleased(int keycode) {
    }

    protected void keyRepeated(int keycode) {
    }

    protected abstract void paint(Graphics g);

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /**
     * Does nothing while the canvas has no peer or content component.
     */
    public final void repaint() {
        synchronized (Device.gDisplayableLock) {
            if (fPeer != null && fPeer.fContentComponent != null) {
                fPeer.fContentComponent.repaint();
            }
        }
    }

    public final void repaint(int x, int y, int w, int h) {
        synchronized (Device.gDisplayableLock) {
            if (fPeer != null && fPeer.fContentComponent != null) {
                fPeer.fContentComponent.repaint(x, y, w, h);
            }
        }
    }

    /**
     * Returns without painting when there is no peer, no content component, no repaint runnable,
     * nothing dirty, or no entity flush runnable.
     */
    public final void serviceRepaints() {
        Runnable runnable = null;
        synchronized (Device.gDisplayableLock) {
            CanvasPeer peer = (CanvasPeer) fPeer;
            if (peer == null || peer.fContentComponent == null
                    || peer.fContentComponent.fRepaintRunnable == null
                    || !peer.fContentComponent.fDirty
                    || fEntity.fCanvasFlushRunnable == null) {
                return;
            }

            // Only the runnable is read under the lock; the application's paint code then runs
            // without holding Device.gDisplayableLock.
            runnable = peer.fContentComponent.fRepaintRunnable;
            // The flag is cleared before painting; the repaint runnable sets it again when it
            // actually paints.
            fEntity.fCanvasFlushNeeded = false;
        }
        try {
            runnable.run();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Flushes whatever was painted, then yields so other threads can run.
        fEntity.flushDisplay(System.currentTimeMillis());
        Thread.yield();
    }

   public void setFullScreenMode(boolean fullScreen) {
        synchronized (Device.gDisplayableLock) {
            // Always stored; the peer is updated and repainted only when it exists.
            fFullScreen = fullScreen;
            if (fPeer != null) {
                ((CanvasPeer) fPeer).setFullScreenMode(fullScreen);
                repaint();
            }
        }
    }

    boolean isFullScreen() {
        return fFullScreen;
    }

    protected void showNotify() {
    }

    protected void sizeChanged(int w, int h) {
    }

    /**
     * A canvas reports type 0.
     */
    int getDisplayableType() {
        return 0;
    }

    /**
     * Native hooks that reach GameCanvas state; CanvasComponent calls callHiddenKeyDown for game
     * keys.
     */
    native boolean isKeySuppressed(GameCanvas ca);

    native boolean callHiddenKeyDown(GameCanvas ca, int keycode);

    native void callHiddenShowNotify(GameCanvas ca);

    native void callHiddenHideNotify(GameCanvas ca);
}
