package com.ibm.media;

import com.ibm.media.midi.MIDIPlayer;
import com.ibm.media.rtsp.RtspPlayer;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.protocol.DataSource;

/**
 * The global <code>Player</code> type manager (singleton)
 */

public class TypeManager {
    static {
        try {
            // Loaded once when the class initializes. A failure is only printed, so later native
            // calls fail instead.
            VM.loadLibrary("ivemmapi11_24");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The none value */
    private static final String NONE = " ";
    /** The singleton instance */
    private static TypeManager instance;
    /** The player types list head pointer */
    private PlayerRecord head;

    /**
     * Returns the singleton instance
     * 
     * @return The singleton instance
     */
    public static TypeManager getInstance() {
        if (null == instance) {
            instance = new TypeManager();
        }
        return instance;
    }

    /**
     * Creates and initializes the <code>TypeManager</code> instance
     */
    private TypeManager() {
        NativePlayer.registerTypes(this);
        RtspPlayer.registerTypes(this);
        // NativePlayer must register first. The Java MIDI player is added only when no native
        // ".mid" file player exists.
        if (!isMIDISupported())
            MIDIPlayer.registerTypes(this);
    }

    /**
     * Check if MMF MIDI support is present
     * 
     * @return True if supported, false otherwise
     */
    public boolean isMIDISupported() {
        // Exact extension match, any type.
        PlayerRecord record = findRecord("file", null, ".mid", true);
        return null != record ? true : false;
    }

    /**
     * Find a record. The method looks for a record matching the parameters
     * starting at the head of the list.
     * 
     * @param protocol
     *            The record protocol (null if any is accepted)
     * @param type
     *            The record type (null if any is accepted)
     * @param ext
     *            The record extension (null if any is accepted)
     * @param match
     *            Is the method supposed to enforce a complete match (true) or
     *            only a partial match of the extension (false)
     * @return The matching <code>PlayerRecord</code> (null if not found)
     */
    private PlayerRecord findRecord(String protocol,
            String type, String ext, boolean match) {
        // A record is skipped while any non-null criterion disagrees, and null criteria match
        // anything. In partial mode the first four characters are compared case-insensitively, so
        // ".MIDI" matches ".mid". An extension shorter than four fails, and a record with null ext
        // passes.
        PlayerRecord record = head;
        while ((null != record)
                && (((null != protocol) && (!protocol
                        .equalsIgnoreCase(record.protocol)))
                        || ((null != type) && (!type
                                .equalsIgnoreCase(record.type)))
                        || ((null != ext) && (!ext.equals(record.ext)) && (match))
                        || ((null != ext) && (null != record.ext)
                                && (!ext.regionMatches(true, 0, record.ext, 0, 4)) && (!match)))) {
            record = record.next;
        }
        return record;
    }

    /**
     * Add a <code>Player</code> to the list.
     * 
     * @param protocol
     *            The record protocol (null if any protocol is accepted)
     * @param type
     *            The record type (null if any type is supported)
     * @param ext
     *            The record extension (null if any extension is supported)
     * @param playerClass
     *            The <code>Player</code> impl class
     */
    public void addPlayer(String protocol,
            String type, String ext,
            String playerClass) {
        PlayerRecord record;
        boolean found_protocol = false;
        boolean found_type = false;

        if (null == protocol) {
            // Other code compares against NONE by identity, so absent values must be stored as
            // this constant.
            protocol = NONE;
            found_protocol = true;
        }
        if (null == type) {
            type = NONE;
            found_type = true;
        }
        if (null == ext)
            ext = NONE;

        // Find if known so add only supported formats
        for (record = head; null != record; record = record.next) {
            boolean protocol_eq = protocol.equals(record.protocol);
            found_protocol |= protocol_eq;
            if (type.equals(record.type)) {
                found_type = true;
                if (protocol_eq)
                    break;
            }
        }
        // If protocol is unknown then add protocol 'none' record
        if ((!found_protocol) && (NONE != type))
            head = new PlayerRecord(protocol, NONE, head);
        // If type is unknown then add type 'none' record
        if ((!found_type) && (NONE != protocol))
            head = new PlayerRecord(NONE, type, head);

        // If unknown then add the record
        if (null == record)
            record = head = new PlayerRecord(protocol, type, head);
        // A repeat registration of the same pair overwrites the class and extension.
        record.playerClass = playerClass;
        record.ext = ext;
    }

    /**
     * Get all supported protocols
     * 
     * @param type
     *            The type used to check the protocols
     * @return The supported protocols, empty if unknown type
     */
    public String[] getSupportedProtocols(String type) {
        // Null lists every protocol through the markers. Matching is case-sensitive after
        // trimming, and an unknown type gives an empty array.
        type = null == type ? NONE : type.trim();
        int count = 0;
        // Count the matching records
        for (PlayerRecord record = head; null != record; record = record.next) {
            if ((NONE != record.protocol) && (type.equals(record.type)))
                ++count;
        }
        String protocols[] = new String[count];
        // Initialize the strings
        for (PlayerRecord record = head; (null != record) && (0 != count); record = record.next) {
            if ((NONE != record.protocol) && (type.equals(record.type)))
                protocols[--count] = record.protocol;
        }
        return protocols;
    }

    /**
     * Get all supported content types
     * 
     * @param protocol
     *            The protocol used to check the content types
     * @return The content types for the <code>Player</code>s
     */
    public String[] getSupportedContentTypes(
            String protocol) {
        String types[];
        // Null lists every type through the (NONE, type) markers; an unknown protocol gives an
        // empty array.
        protocol = (null == protocol) ? NONE : protocol.trim();
        int count = 0;
        // Count the matching records
        for (PlayerRecord record = head; null != record; record = record.next) {
            if ((NONE != record.type) && (protocol.equals(record.protocol)))
                ++count;
        }
        types = new String[count];
        // Initialize the strings
        for (PlayerRecord record = head; (null != record) && (0 != count); record = record.next) {
            if ((NONE != record.type) && (protocol.equals(record.protocol)))
                types[--count] = record.type;
        }
        return types;
    }

    /**
     * Creates a <code>Player</code> for the specified URL
     * 
     * @param locator
     *            URL indicating the media source
     * @return The created <code>Player</code>
     */
    public Player createPlayer(String locator)
            throws IOException, MediaException {
        String ext;
        if (null == locator) {
            throw new IllegalArgumentException();
        }
        int dot;
        // The protocol is the text before the first colon. For "file:/a/b.wav" the protocol is
        // "file" and the extension is ".wav".
        int colon = locator.indexOf(':');
        if (-1 == colon) {
            throw new MediaException();
        }
        String protocol = locator.substring(0, colon);

        // Look for the file extension, the whole locator if none
        dot = locator.lastIndexOf('.');
        ext = (-1 == dot) ? locator : locator.substring(dot);
        // Check if exact match exists
        PlayerRecord record;
        // Tries an exact extension, then a four-character prefix, then any record for the
        // protocol.
        record = findRecord(protocol, null, ext, true);
        // Check if partial match exists
        if (null == record)
            record = findRecord(protocol, null, ext, false);
        // Try with any extension
        if (null == record)
            record = findRecord(protocol, null, null, true);

        PlayerImpl player = createPlayer(record);
        player.init(locator);
        return player;
    }

    /**
     * Creates a <code>Player</code> for the specified <code>InputStream</code>
     * and content type
     * 
     * @param stream
     *            Input stream containing the data needed by the
     *            <code>Player</code>
     * @param type
     *            The type of the data within the stream (null for unknown type)
     * @return The created <code>Player</code>
     */
    public Player createPlayer(InputStream stream, String type)
            throws IOException, MediaException {
        if (null == stream) {
            throw new IllegalArgumentException();
        }
        // Only records registered without a protocol match a stream. A marker with no player class
        // ends in MediaException.
        type = (null == type) ? NONE : type;
        // Check for known type
        PlayerRecord record = findRecord(NONE, type, null, true);
        // Fall back from "audio/mp3" to "audio/mp3d"
        if ((null == record) && (type.equalsIgnoreCase("audio/mp3")))
            record = findRecord(NONE, type += 'd', null, true);

        PlayerImpl player = createPlayer(record);
        player.init(stream);
        return player;
    }

    /**
     * Creates a <code>Player</code> for the specified <code>DataSource</code>
     * 
     * @param source
     *            <code>DataSource</code> containing the data needed by the
     *            <code>Player</code>
     * @return The created <code>Player</code>
     */
    public Player createPlayer(DataSource source) throws IOException,
            MediaException {
        if (null == source) {
            throw new IllegalArgumentException();
        }
        // DataSource input is always refused once it is non-null.
        throw new MediaException();
    }

    private PlayerImpl createPlayer(PlayerRecord record) throws MediaException {
        if (null == record) {
            throw new MediaException();
        }
        if (null == record.playerClass) {
            throw new MediaException();
        }

        try {
            // The class needs a public no-argument constructor. The record is attached before
            // init, so getContentType works afterwards.
            PlayerImpl player = (PlayerImpl) Class.forName(record.playerClass)
                    .newInstance();
            player.record = record;
            return player;
        } catch (IllegalAccessException exception) {
            throw new MediaException(exception.getMessage());
        } catch (InstantiationException exception) {
            throw new MediaException(exception.getMessage());
        } catch (ClassNotFoundException exception) {
            throw new MediaException(exception.getMessage());
        }
    }
}
