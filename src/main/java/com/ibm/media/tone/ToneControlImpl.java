package com.ibm.media.tone;

import com.ibm.media.PlayerImpl;

import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * Tone control for a Player playing hard-coded musical scores.
 *
 * The tone sequence passed to setSequence() is converted into MIDI data,
 * which the owning Player uses when it is prefetched.
 * */
public class ToneControlImpl implements ToneControl {
    /**
     * Instance of PlayerImpl
     */
    private final PlayerImpl player;
    /**
     * midi data
     */
    protected byte[] midiData;

    /**
     * constructor
     *
     * @param player PlayerImpl
     */
    public ToneControlImpl(PlayerImpl player) {
        // The converted MIDI is kept here and written out when the owning Player is prefetched.
        this.player = player;
    }

    /**
     * Converts a tone sequence into MIDI data. Only allowed while the Player
     * is unrealized or realized.
     */
    public synchronized void setSequence(byte[] sequence) {
        if (null == sequence || 0 == sequence.length) {
            throw new IllegalArgumentException();
        }
        int state = player.getState();
        // Once the Player is prefetched, the MIDI has already been written, so the sequence is
        // fixed from then on.
        if (Player.UNREALIZED != state && Player.REALIZED != state) {
            throw new IllegalStateException();
        }
        midiData = new ToneConverter(sequence).getMidiSequence();
    }

    public byte[] getSequence() {
        // This returns the converted MIDI track events, not the tone sequence. It is null until
        // setSequence succeeds.
        return midiData;
    }
}
