package com.ibm.media.tone;

import java.io.ByteArrayOutputStream;

/**
 * Responsible for converting tone sequences to MIDI
 * */
public class ToneConverter {
    /**
     * Tone Sequence Language. Token indicating the version
     */
    static final byte VERSION = -2;
    /**
     * Tone Sequence Language. Token indicating a tempo setting
     */
    static final byte TEMPO = -3;
    /**
     * Tone Sequence Language. Token indicating a resolution setting
     */
    static final byte RESOLUTION = -4;
    /**
     * Tone Sequence Language. Token starting a block definition
     * (BLOCK_START id ... BLOCK_END id)
     */
    static final byte BLOCK_START = -5;
    /**
     * Tone Sequence Language. Token ending a block definition
     */
    static final byte BLOCK_END = -6;
    /**
     * Tone Sequence Language. Token indicating a block
     */
    static final byte PLAY_BLOCK = -7;
    /**
     * Tone Sequence Language. Token indicating a volume setting
     */
    static final byte SET_VOLUME = -8;
    /**
     * Tone Sequence Language. Token indicating a repeat
     */
    static final byte REPEAT = -9;
    /**
     * Tone Sequence Language. A rest
     */
    static final byte OUTPUT_REST = -1;
    /**
     * Tempo value
     */
    private int fTempo;
    /**
     * Resolution value
     */
    private int fResolution;
    /**
     * Volume value
     */
    private int fVolume;
    /**
     * Tone sequence being converted
     */
    private byte[] fSequence;
    /**
     * Start and end positions of the defined blocks
     */
    private int[][] fBlockDefs;
    /**
     * Length of one duration unit in MIDI ticks
     */
    private int fMsPerDuration;

    /**
     * A MIDI Tone Converter object responsible for converting tones in the TCL into MIDI
     */
    public ToneConverter(byte[] sequence) {
        fSequence = sequence;
        fTempo = 30;
        fResolution = 64;
        fVolume = 100;
        fBlockDefs = new int[128][];
    }

    /**
     * Writes one note as note-on, then a variable-length delay, then note-off. A rest still
     * advances time because it becomes a silent note.
     */
    private void playNote(ByteArrayOutputStream midi, int note, int duration, int volume) {
        // Rests are written as note 60 at zero volume
        if (OUTPUT_REST == note) {
            note = 60;
            volume = 0;
        }
        midi.write(0); // delay
        midi.write(0x90); // note on, channel 0
        midi.write(note); // MIDI note
        midi.write(volume); // volume
        // The delay is in MIDI ticks. With the defaults (31 ticks per unit), duration 8 gives 248.
        int delay = duration * fMsPerDuration;
        int shift = 21;
        int mask = 0x7f << shift;
        // This is a variable-length quantity of at most four bytes, valid for delays below 2^28.
        // The largest possible delay is 127 * 12000 = 1,524,000. A higher byte is only written
        // when every lower one is also written. For example, 200 becomes 0x81 0x48.
        if (delay >= 1 << shift)
            midi.write(0x80 | ((delay & mask) >> shift)); // hi bit set: more bytes follow
        shift -= 7;
        mask >>= 7;
        if (delay >= 1 << shift)
            midi.write(0x80 | ((delay & mask) >> shift)); // hi bit set: more bytes follow
        shift -= 7;
        mask >>= 7;
        if (delay >= 1 << shift)
            midi.write(0x80 | ((delay & mask) >> shift)); // hi bit set: more bytes follow
        midi.write(delay & 0x7f); // hi bit not set: end of sequence
        midi.write(0x80); // note off, channel 0
        midi.write(note); // MIDI note
        midi.write(volume); // volume
    }

    private void playBlock(ByteArrayOutputStream midi, int blockId) {
        int[] block = fBlockDefs[blockId];
        if (null == block) {
            throw new IllegalArgumentException();
        }
        playSequence(midi, block[0], block[1]);
    }

    /**
     * Writes the MIDI events for the tone sequence events between start and end.
     *
     * @param midi
     * @param start
     * @param end
     */
    private void playSequence(ByteArrayOutputStream midi, int start, int end) {
        for (int pos = start; pos < end; ) {
            // MIDI volume is recomputed from fVolume for each event, so 50 becomes 63.
            int volume = fVolume * 127 / 100; // convert volume fraction to MIDI
            int note, duration;
            switch (fSequence[pos]) {
                case SET_VOLUME:
                    ++pos; // SET_VOLUME token
                    // The byte is signed, so values above 127 arrive negative and fail the range
                    // check below.
                    fVolume = fSequence[pos++];
                    volume = fVolume * 127 / 100; // convert volume fraction to MIDI
                    if (fVolume < 0 || fVolume > 100) {
                        throw new IllegalArgumentException();
                    }
                    break;
                case PLAY_BLOCK:
                    ++pos; // PLAY_BLOCK token
                    // Because the byte is signed, ids above 127 arrive negative; only the lower
                    // bound can reject them.
                    int blockId = fSequence[pos++]; // get block id
                    if (blockId < 0 || blockId > 127) {
                        throw new IllegalArgumentException();
                    }
                    playBlock(midi, blockId);
                    break;
                case REPEAT:
                    ++pos; // REPEAT token
                    byte repeat = fSequence[pos++]; // get repeat count
                    // A note of -1 is OUTPUT_REST.
                    note = fSequence[pos++]; // get note/punc
                    duration = fSequence[pos++]; // get duration
                    if (repeat < 2 || repeat > 127) // limit to ...7Fh
                    {
                        throw new IllegalArgumentException();
                    }
                    if (note < -1 || note > 127) {
                        throw new IllegalArgumentException();
                    }
                    if (duration < 1 || duration > 127) // limit to 7Fh
                    {
                        throw new IllegalArgumentException();
                    }
                    // Each repetition writes a full, identical note event.
                    for (int i = 0; i < repeat; ++i) {
                        playNote(midi, note, duration, volume);
                    }
                    break;
                default:
                    // Any byte that is not a handled token is taken as a note. Stray BLOCK_START,
                    // TEMPO and similar tokens therefore fail the note range check.
                    note = fSequence[pos++]; // get note/punc
                    duration = fSequence[pos++]; // get duration
                    if (note < -1 || note > 127) // limit to ...7Fh
                    {
                        throw new IllegalArgumentException();
                    }
                    if (duration < 1 || duration > 127) // limit to 7Fh
                    {
                        throw new IllegalArgumentException();
                    }
                    playNote(midi, note, duration, volume);
                    break;
            }
        }
    }

    /**
     * The header order is fixed: VERSION 1, optional TEMPO, optional RESOLUTION, block
     * definitions, then the main sequence. Swapping TEMPO and RESOLUTION makes the second one fail
     * as a note.
     */
    private void compile(ByteArrayOutputStream midi) {
        int pos = 0;
        if (fSequence[pos++] != VERSION) {
            throw new IllegalArgumentException();
        }
        if (fSequence[pos++] != 1) { // only version 1 is supported
            throw new IllegalArgumentException();
        }
        if (fSequence[pos] == TEMPO) {
            ++pos; // TEMPO token
            fTempo = fSequence[pos++]; // Quarter notes per minute
            if (fTempo < 5 || fTempo > 127) // limit to 7Fh
            {
                throw new IllegalArgumentException();
            }
            // For tempo 30, this is 60,000,000 / 120 = 500,000, written as 07 A1 20. Even the
            // maximum, 3,000,000 at tempo 5, fits in the three bytes. Without TEMPO no meta event
            // is written, but tempo 30 is still used for timing.
            int uSecsPerQuarter = (60 * 1000 * 1000) / (4 * fTempo); // (60*1000000/tempo)/4

            // 0 FF 51 03 tt tt tt set tempo
            midi.write(0); // delay
            midi.write(0xff); // meta marker
            midi.write(0x51); // tempo marker
            midi.write(3); // tempo data size
            midi.write((uSecsPerQuarter >> 16) & 0xff); // high byte
            midi.write((uSecsPerQuarter >> 8) & 0xff); // middle byte
            midi.write(uSecsPerQuarter & 0xff); // low byte
        }
        if (fSequence[pos] == RESOLUTION) {
            ++pos; // RESOLUTION token
            fResolution = fSequence[pos++]; // resolution divisor
            if (fResolution < 1 || fResolution > 127) // limit to 7Fh
            {
                throw new IllegalArgumentException();
            }
        }
        int quartersPerSecond = fTempo * 4 * fResolution;
        // With the defaults, 30*4*64 = 7680 and 240000/7680 = 31, because the .25 is truncated.
        fMsPerDuration = 240 * 1000 / quartersPerSecond;
        // Blocks can only be defined before the first event of the main sequence.
        while (fSequence[pos] == BLOCK_START) {
            ++pos; // BLOCK_START token
            int blockId = fSequence[pos++]; // block id
            if (blockId < 0 || blockId > 127) // limit to 7Fh
            {
                throw new IllegalArgumentException();
            }

            // A block id may be defined only once.
            if (fBlockDefs[blockId] != null) {
                throw new IllegalArgumentException();
            }
            fBlockDefs[blockId] = new int[2];
            // The start is the first event after the id. The end, set below, is the index of the
            // BLOCK_END token.
            fBlockDefs[blockId][0] = pos;
            // This loop only skips over events. Notes and volumes are checked later, when the
            // block is played.
            for (; fSequence[pos] != BLOCK_END; ) {
                switch (fSequence[pos]) {
                    case REPEAT:
                        pos += 4; // token + repeat + tone + duration
                        break;
                    case PLAY_BLOCK:
                        ++pos; // PLAY_BLOCK token
                        int id = fSequence[pos++]; // get data
                        if (id < 0 || id > 127) // max value
                        {
                            throw new IllegalArgumentException();
                        }
                        // A PLAY_BLOCK inside a block definition must name a block that was
                        // defined before this one.
                        if (null == fBlockDefs[id] || id == blockId) {
                            throw new IllegalArgumentException();
                        }
                        break;
                    case SET_VOLUME:
                        pos += 2; // token + volume
                        break;
                    default:
                        pos += 2; // tone + duration
                        break;
                }
            }
            fBlockDefs[blockId][1] = pos++;
            // BLOCK_END must be followed by the same id that opened the block.
            if (fSequence[pos] != blockId) {
                throw new IllegalArgumentException();
            }

            // Empty blocks are rejected.
            if (fBlockDefs[blockId][1] == fBlockDefs[blockId][0]) {
                throw new IllegalArgumentException();
            }

            ++pos;
        }
        // The main sequence runs up to the end of the array.
        playSequence(midi, pos, fSequence.length);
    }

    /**
     * Converts the tone sequence and returns the resulting MIDI track events
     * */
    public byte[] getMidiSequence() {
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        try {
            compile(midi);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException();
        }
        return midi.toByteArray();
    }
}
