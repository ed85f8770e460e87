/*
 * Keeps the locator it is given and hands it back; subclasses supply everything else.
 */
package javax.microedition.media.protocol;

/**
 * A source of media data named by a locator. The runtime's players take no DataSource
 * (TypeManager refuses one), so only the locator is kept.
 */
public abstract class DataSource {
	private String fLocator;

	public DataSource(String locator) {
		fLocator = locator;
	}

	public String getLocator() {
		return fLocator;
	}
}
