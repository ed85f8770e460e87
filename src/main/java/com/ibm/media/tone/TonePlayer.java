/*
 * Plays a single native tone and holds its native handle until the tone's event arrives or the
 * resource is forced free. playTone stores the handle, registers the object with PlayerManager and
 * posts "addSignal" with the handle's event handle. dispatchEvent posts "removeSignal", closes the
 * handle and deregisters, then zeroes the handle so the release runs once.
 */
package com.ibm.media.tone;

import com.ibm.media.EventDispatcher;
import com.ibm.media.PlayerManager;
import com.ibm.oti.multimidlet.Resource;

import javax.microedition.media.MediaException;

public class TonePlayer implements EventDispatcher, Resource {
    private long handle;

    private native long play(int note, int duration, int volume);

    private native void close(long handle);

    private native long getEventHandle(long handle);

    public synchronized void dispatchEvent(String event, Object eventData) {
        if (0 != handle) {
            PlayerManager.getInstance().postEvent(this, "removeSignal",
                    null, true);
            close(handle);
            PlayerManager.removeResource(this);
            handle = 0;
        }
    }

    public synchronized void playTone(int note, int duration, int volume)
            throws MediaException {
        handle = play(note, duration, volume);
        // A zero handle means the native call started nothing, so nothing is registered.
        if (0 == handle) {
            throw new MediaException();
        }
        PlayerManager.addResource(this);
        PlayerManager.getInstance().postEvent(this, "addSignal",
                new Long(getEventHandle(handle)), true);
    }

    public synchronized void forceFree() {
        dispatchEvent(null, null);
    }
}
