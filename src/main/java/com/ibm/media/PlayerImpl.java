package com.ibm.media;

import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.multimidlet.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.TimeBase;
import javax.microedition.media.protocol.DataSource;

/**
 * Abstract class used as a base for all <code>Player</code> implementations.
 * It provides help with <code>PlayerListener</code> and <code>Player</code>
 * listeners support, <code>Controls</code> support and the <code>Player</code>
 * standard behaviour (state, parameters, etc...)
 */

public abstract class PlayerImpl implements Player, Resource, EventDispatcher,
        IEventListener {
    public abstract boolean dispatchPointerEvent(Event event);

    public abstract boolean dispatchEvent(Event event);

    public abstract boolean getAllowMenuEvents();

    /**
     * The player's controls Should be initialized by extending classes
     */
    protected Control controls[] = new Control[0];
    /** The player's current state */
    protected int state = UNREALIZED;
    /** The player's type description */
    protected PlayerRecord record;
    /** The player's listeners lists */
    private Vector listeners;
    /** The player's remaining loop count (-1 for infinite) */
    private int loop = 1;
    /** Set when the end of media was reached */
    private boolean endofmedia = false;

    public void forceFree() {
        close();
    }

    /**
     * Creates a new PlayerImpl object
     */
    public PlayerImpl() {
        ((MidletEntity) (Object) BaseEntity.getCurrentBaseEntity())
                .setRockerListener(this);
        // The constructor above takes device events for this player. Here it registers with the
        // resource manager, whose forceFree() closes it.
        PlayerManager.addResource(this);
    }

    /**
     * Posts an <code>Event</code>
     * 
     * @param event
     *            Event name
     * @param eventData
     *            Event data
     * @param sync
     *            Is the caller supposed to wait for the event
     *            processing to be finished?
     */
    public void postEvent(String event, Object eventData, boolean sync) {
        PlayerManager.getInstance().postEvent(this, event, eventData, sync);
    }

    /**
     * Dispatches an Event, should be overloaded by players that implement a
     * <code>Runnable</code> to dispatch native events. Dispatching mechanism
     * takes the following form: - status change and event posting are done
     * while synchronized on the player object. Player's listeners are then
     * notified without any locking. Implementors
     * overloading this method should be aware of the possible state change
     * problem!
     * 
     * @param event
     *            Event name
     * @param eventData
     *            Event data
     */
    public void dispatchEvent(String event, Object eventData) {
        // Events are compared by identity, so posters must pass this exact literal or the
        // end-of-media handling is skipped.
        if ("endOfMedia" == event)
            synchronized (this) {
                // go from STARTED to PREFETCHED directly
                state = PREFETCHED;

                // signal the endofmedia and loop immediately
                try {
                    endofmedia = true;
                    // -1 loops forever; otherwise the count is decremented first. Loop 3 plays
                    // three passes: restarts at 2 and 1, then stops at 0.
                    if ((-1 == loop) || (--loop > 0)) {
                        // start() rewinds to 0 because endofmedia is already set. It re-enters the
                        // monitor this thread already holds.
                        start();
                    }
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        // Listeners run outside the player lock, newest first, so a listener may call back into
        // the player.
        if (null != listeners) {
            int i = listeners.size();
            while (i-- > 0)
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this,
                        event, eventData);
        }
        // Controls and listeners are cleared only after the CLOSED notification, so listeners
        // still receive that event.
        if ("closed" == event)
            synchronized (this) {
                controls = null;
                listeners = null;
            }
    }

    /**
     * Adds a <code>PlayerListener</code>, discards the event if
     * <code>listener</code> is <code>null</code>
     * 
     * @param listener
     *            Listener to be added
     */
    public synchronized void addPlayerListener(PlayerListener listener) {
        // Every state change runs under this lock, so a player cannot close between this check and
        // the add.
        if (CLOSED == state) {
            throw new IllegalStateException();
        }
        if (null != listener) {
            if (null == listeners) {
                listeners = new java.util.Vector(3);
            }
            // Removal searches with a new wrapper. It only succeeds if MidletPlayerListener
            // equality follows the wrapped listener.
            listeners.addElement(new MidletPlayerListener(listener));
        }
    }

    /**
     * Removes a <code>PlayerListener</code>, discards the event if
     * <code>listener</code> is <code>null</code>
     * 
     * @param listener
     *            Listener to be removed
     */
    public synchronized void removePlayerListener(PlayerListener listener) {
        if (CLOSED == state) {
            throw new IllegalStateException();
        }
        if ((null != listener) && (null != listeners)) {
            listeners.removeElement(new MidletPlayerListener(listener));
            // An empty vector is dropped so dispatch can test for null alone.
            if (listeners.isEmpty()) {
                listeners = null;
            }
        }
    }

    /**
     * Get the <code>Player</code>'s duration
     * 
     * @return The <code>Player</code>'s duration
     */
    public final synchronized long getDuration() {
        if (CLOSED == state) {
            throw new IllegalStateException();
        }
        // Standard MMAPI constants: CLOSED 0, UNREALIZED 100, REALIZED 200. Only UNREALIZED
        // reaches this test below REALIZED.
        return (REALIZED > state) ? TIME_UNKNOWN : getDurationImpl();
    }

    /**
     * Get the <code>Player</code>'s current media time
     * 
     * @return The <code>Player</code>'s current media time
     */
    public final synchronized long getMediaTime() {
        if (CLOSED == state) {
            throw new IllegalStateException();
        }
        return (REALIZED > state) ? TIME_UNKNOWN : getMediaTimeImpl();
    }

    /**
     * Set the <code>Player</code>'s media time
     * 
     * @return The <code>Player</code>'s new media time
     */
    public final synchronized long setMediaTime(long now)
            throws MediaException {
        // One comparison rejects both CLOSED (0) and UNREALIZED (100).
        if (REALIZED > state) {
            throw new IllegalStateException();
        }

        // Clamped into [0, duration] when the duration is known. With duration 5000, a request of 8000 becomes 5000 and -3
        // becomes 0.
        if (now < 0)
            now = 0;
        else {
            long duration = getDuration();
            if ((TIME_UNKNOWN != duration) && (now > duration))
                now = duration;
        }

        return setMediaTimeImpl(now);
    }

    /**
     * Get the <code>Player</code>'s type
     * 
     * @return The <code>Player</code>'s type, <code>null</code> if unknown
     */
    public String getContentType() {
        if (REALIZED > state) {
            throw new IllegalStateException();
        }
        return record.type;
    }

    /**
     * Set the <code>Player</code>'s time base. Only the system
     * <code>TimeBase</code> is accepted; it is used by all
     * <code>Player</code>s anyway...
     * 
     * @param master
     *            The new time base
     */
    public synchronized void setTimeBase(TimeBase master)
            throws MediaException {
        if ((REALIZED != state) && (PREFETCHED != state)) {
            throw new IllegalStateException();
        }
        // Only the identical system time base object is accepted. Any other instance raises
        // MediaException even if it reports the same time.
        if (Manager.getSystemTimeBase() != master) {
            throw new MediaException();
        }
    }

    /**
     * Get the <code>Player</code>'s time base.
     * 
     * @return The <code>Player</code>'s time base
     */
    public synchronized TimeBase getTimeBase() {
        if (REALIZED > state) {
            throw new IllegalStateException();
        }
        return Manager.getSystemTimeBase();
    }

    /**
     * Get the <code>Player</code>'s state.
     * 
     * @return The <code>Player</code>'s state
     */
    public final synchronized int getState() {
        return state;
    }

    /**
     * Realize the <code>Player</code>. Realize goes from UNREALIZED to
     * REALIZED
     */
    public final synchronized void realize() throws MediaException {
        // State advances only after realizeImpl returns, so a failure leaves the player
        // UNREALIZED. Calls in later states do nothing.
        if (UNREALIZED == state) {
            realizeImpl();
            state = REALIZED;
        } else
            // CLOSED
            if (state == CLOSED) {
                throw new IllegalStateException();
            }
    }

    /**
     * Prefetch the <code>Player</code>. Prefetch goes from UNREALIZED to
     * REALIZED and REALIZED to PREFETCHED
     */
    public final synchronized void prefetch() throws MediaException {
        if (UNREALIZED == state) {
            // Chains realize, so prefetch works from UNREALIZED too.
            realize();
        }
        if (REALIZED == state) {
            prefetchImpl();
            state = PREFETCHED;
        } else
            // CLOSED
            if (state == CLOSED) {
                throw new IllegalStateException();
            }
    }

    /**
     * Deallocate the <code>Player</code>. Deallocate goes from STARTED to
     * PREFETCHED (through a stop operation) and PREFETCHED to REALIZED
     */
    public final synchronized void deallocate() {
        try {
            // Stopping first lets the PREFETCHED branch below handle a started player.
            if (STARTED == state) {
                stop();
            }

            if (PREFETCHED == state) {
                /*
                 * Remove this player as listener of all device events on the
                 * midlet entity.
                 */
                ((MidletEntity) (Object) BaseEntity.getCurrentBaseEntity())
                        .setRockerListener(null);
                deallocateImpl();
                state = REALIZED;
            } else
                // CLOSED
                if (state == CLOSED) {
                    throw new IllegalStateException();
                }
        } catch (MediaException e) {
            // deallocate declares no checked exception, so a failing stop or deallocateImpl
            // surfaces unchecked and its message is dropped.
            throw new RuntimeException();
        }
    }

    /**
     * Start the <code>Player</code>. Start prefetches an UNREALIZED or
     * REALIZED player and goes from PREFETCHED to STARTED
     */
    public final synchronized void start() throws MediaException {
        if ((UNREALIZED == state) || (REALIZED == state)) {
            prefetch();
        }
        if (PREFETCHED == state) {
            // A loop count used up by end-of-media is reset, so a manual restart plays once.
            if (0 == loop) {
                loop = 1;
            }

            // A player that ran to the end restarts from 0. A failed rewind is ignored and
            // playback continues from wherever it is.
            if (endofmedia) {
                try {
                    setMediaTime(0);
                } catch (MediaException e) {
                }
                endofmedia = false;
            }
            startImpl();
            state = STARTED;
            // Posted asynchronously, so listeners see STARTED after start() returns. The time is
            // read after the state change.
            postEvent(PlayerListener.STARTED, new Long(getMediaTime()), false);
        } else
            // CLOSED
            if (state == CLOSED) {
                throw new IllegalStateException();
            }
    }

    /**
     * Stop the <code>Player</code>. Stop goes from STARTED to PREFETCHED
     */
    public final synchronized void stop() throws MediaException {
        if (STARTED == state) {
            stopImpl();
            state = PREFETCHED;
            postEvent(PlayerListener.STOPPED, new Long(getMediaTime()), false);
        } else
            // CLOSED
            if (state == CLOSED) {
                throw new IllegalStateException();
            }
    }

    public final synchronized void close() {

        // Repeat calls do nothing. CLOSED is queued before deregistration, and listeners and
        // controls are cleared when it is dispatched.
        if (state != CLOSED) {
            closeImpl();
            state = CLOSED;
            postEvent(PlayerListener.CLOSED, null, false);
            PlayerManager.removeResource(this);
        }
    }

    /**
     * Actual realize implementation
     */
    protected void realizeImpl() throws MediaException
    {
    }

    /**
     * Actual pre-fetch implementation
     */
    protected void prefetchImpl() throws MediaException
    {
    }

    /**
     * Actual de-allocate implementation
     */
    protected void deallocateImpl() throws MediaException
    {
    }

    /**
     * Actual start implementation
     */
    protected void startImpl() throws MediaException
    {
    }

    /**
     * Actual stop implementation
     */
    protected void stopImpl() throws MediaException
    {
    }

    /**
     * Actual close implementation
     */
    protected void closeImpl() {
    }

    /**
     * Actual duration read implementation
     */
    protected long getDurationImpl() {
        return -1;
    }

    /**
     * Actual media time read implementation
     */
    protected long getMediaTimeImpl() {
        return -1;
    }

    /**
     * Actual media time set implementation
     */
    protected long setMediaTimeImpl(long media) throws MediaException {
        return -1;
    }

    public synchronized void setLoopCount(int count) {
        if ((STARTED == state) || (CLOSED == state)) {
            throw new IllegalStateException();
        }
        // 0 is refused; -1 means loop forever.
        if (0 == count) {
            throw new IllegalArgumentException();
        }
        loop = count;
    }

    protected int getLoopCount() {
        return loop;
    }

    /**
     * Copy-on-write growth, so an array handed out earlier by getControls keeps its old contents.
     */
    protected void addControl(Control control) {
        int length = controls.length;
        Control controls[] = new Control[length + 1];
        System.arraycopy(this.controls, 0, controls, 0, length);
        controls[length] = control;
        this.controls = controls;
    }

    public Control getControl(String control) {
        if (null == control) {
            throw new IllegalArgumentException();
        }
        if (REALIZED > state) {
            throw new IllegalStateException();
        }
        // Short names get the standard package prefix. For example "VolumeControl" becomes
        // "javax.microedition.media.control.VolumeControl".
        if (-1 == control.indexOf('.')) {
            control = new StringBuffer("javax.microedition.media.control.")
                    .append(control).toString();
        }
        try {
            Class theClass = Class.forName(control);
            // Searches from the most recently added control. An unknown class name falls through
            // to null.
            int i = controls.length;
            while (i-- > 0) {
                if (theClass.isInstance(controls[i]))
                    return controls[i];
            }
        } catch (ClassNotFoundException exception) {
        }
        return null;
    }

    public Control[] getControls() {
        if (REALIZED > state) {
            throw new IllegalStateException();
        }
        // Returns the internal array itself, not a copy.
        return controls;
    }

    /**
     * Method should be overridden to handle Player caching. Should read handle
     * and cache the data.
     */
    protected void init(InputStream in) throws IOException,
            MediaException {
        // Subclasses override only the source kinds they accept. The rest refuse with
        // MediaException.
        throw new MediaException();
    }

    /**
     * Method should be overridden to read media data. Should read the data.
     */
    protected void init(String locator) throws IOException,
            MediaException {
        throw new MediaException();
    }

    /**
     * Method should be overridden to read media data. Should read the data.
     */
    protected void init(DataSource source) throws IOException, MediaException {
        throw new MediaException();
    }
}
