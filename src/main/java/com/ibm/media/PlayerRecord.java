package com.ibm.media;

/**
 * Class used as <code>Player</code> information holder. Class created in order
 * to limit the record creation and registry to the TypeManager while allowing
 * the file name extension initialization (removing the need for multiple
 * constructors). The class also offers a linked list structure in order to
 * facilitate type listing.
 */

public class PlayerRecord {
    /**
     * A field with no value holds the single-space marker, except ext, which stays null on marker
     * records.
     */
    public String protocol;
    public String type;
    public String ext;
    public String playerClass;
    /**
     * Lists are built by prepending, so next leads from newer to older records.
     */
    public PlayerRecord next;

    PlayerRecord(String protocol, String type,
            PlayerRecord next) {
        this.protocol = protocol;
        this.type = type;
        this.next = next;
    }
}
