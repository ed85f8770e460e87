package javax.microedition.io;

/**
 * A connection that can be read from and written to.
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
