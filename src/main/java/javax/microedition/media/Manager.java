/*
 * Static front to the media runtime. Every content-type query and player creation is handed to the
 * TypeManager singleton, while playTone checks its own arguments and starts a TonePlayer.
 */
package javax.microedition.media;

import com.ibm.media.SystemTimeBase;
import com.ibm.media.TypeManager;
import com.ibm.media.tone.TonePlayer;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;

/**
 * Entry point of the media API. Players come from the runtime's TypeManager, which also loads
 * the media library that the single tones of playTone use.
 */
public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone"; //$NON-NLS-1$

	/** The one time base: players accept no other instance. */
	private static final TimeBase gSystemTimeBase = new SystemTimeBase();

	private Manager() {
	}

	public static String[] getSupportedContentTypes(String protocol) {
		return TypeManager.getInstance().getSupportedContentTypes(protocol);
	}

	public static String[] getSupportedProtocols(String contentType) {
		return TypeManager.getInstance().getSupportedProtocols(contentType);
	}

	/**
	 * All three createPlayer forms pass their argument through unchanged and return what
	 * TypeManager builds.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return TypeManager.getInstance().createPlayer(locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		return TypeManager.getInstance().createPlayer(stream, type);
	}

	public static Player createPlayer(DataSource source) throws IOException, MediaException {
		return TypeManager.getInstance().createPlayer(source);
	}

	/**
	 * Starts a single tone and returns at once; the device ends it after duration ms.
	 */
	public static void playTone(int note, int duration, int volume) throws MediaException {
		// The note must be 0 to 127 and the duration positive; a duration of 0 ms or a note of 128
		// throws IllegalArgumentException.
		if (note < 0 || note > 127 || duration <= 0)
			throw new IllegalArgumentException();
		// Volume is clamped rather than refused: 150 becomes 100 and -5 becomes 0.
		volume = volume < 0 ? 0 : volume > 100 ? 100 : volume;
		// Called only for its side effect, with its result dropped; it has to run before the
		// TonePlayer is made.
		TypeManager.getInstance();
		new TonePlayer().playTone(note, duration, volume);
	}

	public static TimeBase getSystemTimeBase() {
		return gSystemTimeBase;
	}
}
