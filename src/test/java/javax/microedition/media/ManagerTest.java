/*
 * Runs media players inside a MIDlet context. boot creates one MidletEntity with its own memory
 * controller and serial thread. inMidlet runs each test body on a thread of that MIDlet and
 * rethrows any failure on the JUnit thread. Players get WAV clips built in memory or served by a
 * local HTTP server, or tone sequences. Events records the listener callbacks, so each test can
 * wait for END_OF_MEDIA and compare event order and timing.
 */
package javax.microedition.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidletMemoryController;
import com.ibm.oti.lang.ThreadGroup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Players made through Manager on a MIDlet's thread, played by the device stand-in. */
public class ManagerTest {

	/**
	 * Shared by all tests; every thread started by inMidlet is created through this entity.
	 */
	static MidletEntity gMidlet;
	/**
	 * The memory controller given to the MIDlet. The playTone test reads its private resource
	 * table.
	 */
	static MidletMemoryController gMemory;

	@BeforeClass
	public static void boot() {
		device.Launcher.boot();
		gMemory = new MidletMemoryController("media", 0);
		gMidlet = new MidletEntity(null);
		gMidlet.initialize(new ThreadGroup("media"), gMemory);
		gMidlet.startSerialRunnableThread();
	}

	interface Body {
		void run() throws Exception;
	}

	/**
	 * Runs body on a thread created by the MIDlet, so the Manager calls happen on a MIDlet thread.
	 * It waits with join and then rethrows whatever the body threw, so an assertion error inside
	 * the body fails the test.
	 */
	static void inMidlet(final Body body) throws Throwable {
		// One-slot array so the anonymous Runnable can hand the throwable back. The join makes the
		// write visible to the waiting thread.
		final Throwable[] failure = new Throwable[1];
		Thread thread = gMidlet.createThread(new Runnable() {
			public void run() {
				try {
					body.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		thread.start();
		thread.join();
		if (failure[0] != null)
			throw failure[0];
	}

	/** Event names as the MIDlet receives them; END_OF_MEDIA with its media time. */
	static class Events extends Vector implements PlayerListener {
		public synchronized void playerUpdate(Player player, String event, Object data) {
			// END_OF_MEDIA is matched with == against the constant. For that event the media time
			// is appended, so a 300 ms clip gives "endOfMedia 300000".
			addElement(event == END_OF_MEDIA ? event + " " + data : event);
			notifyAll();
		}

		/**
		 * Waits in 100 ms steps, at most 50 times (about 5 seconds), until count events start with
		 * the given name. It returns the number seen, which is below count on timeout. wait
		 * releases the lock so playerUpdate can add events in the meantime.
		 */
		synchronized int await(String event, int count) throws InterruptedException {
			for (int i = 0; i < 50 && count(event) < count; i++)
				wait(100);
			return count(event);
		}

		synchronized int count(String event) {
			int n = 0;
			for (int i = 0; i < size(); i++)
				n += ((String) elementAt(i)).startsWith(event) ? 1 : 0;
			return n;
		}
	}

	/** A silent WAV: 8000 Hz, 8 bits, mono. */
	static byte[] wav(int ms) {
		ByteBuffer b = ByteBuffer.allocate(44 + 8 * ms).order(ByteOrder.LITTLE_ENDIAN);
		// The fields, in order, are: RIFF size (36 + data), fmt chunk size 16, PCM format 1, one
		// channel, 8000 samples a second, 8000 bytes a second, block align 1, 8 bits a sample,
		// then the data size.
		b.put("RIFF".getBytes()).putInt(36 + 8 * ms).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(8 * ms);
		return b.array();
	}

	@Test
	public void aWavFromTheSuitePlaysInRealTimeToItsEnd() throws Throwable {
		inMidlet(new Body() {
			public void run() throws Exception {
				Player player = Manager.createPlayer(new ByteArrayInputStream(wav(300)), "audio/x-wav");
				Events events = new Events();
				player.addPlayerListener(events);
				player.realize();
				// Durations are in microseconds, so 300 ms of samples give 300000.
				assertEquals(300000, player.getDuration());
				long start = System.currentTimeMillis();
				player.start();
				events.await(PlayerListener.END_OF_MEDIA, 1);
				// A margin of 10 ms below the 300 ms length still shows that playback took the
				// clip's real time.
				assertTrue(System.currentTimeMillis() - start >= 290);
				// At the end of media the player falls back to PREFETCHED instead of staying
				// STARTED.
				assertEquals(Player.PREFETCHED, player.getState());
				// The bracketed form comes from Vector's toString. volumeChanged is reported
				// before started.
				assertEquals("[volumeChanged, started, endOfMedia 300000]", events.toString());
				player.close();
			}
		});
	}

	@Test
	public void aWavOverHttpPlaysAndReportsItsVolumeChanges() throws Throwable {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/clip.wav", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// The declared length of 44 + 800 matches the bytes that wav(100) writes.
				exchange.sendResponseHeaders(200, 44 + 800);
				exchange.getResponseBody().write(wav(100));
				exchange.close();
			}
		});
		server.start();
		try {
			inMidlet(new Body() {
				public void run() throws Exception {
					Player player = Manager.createPlayer("http://127.0.0.1:" + server.getAddress().getPort() + "/clip.wav");
					Events events = new Events();
					player.addPlayerListener(events);
					player.prefetch();
					VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
					// setLevel returns the level it applied.
					assertEquals(40, volume.setLevel(40));
					player.start();
					events.await(PlayerListener.END_OF_MEDIA, 1);
					// A level change after the clip ended is still reported; 40 + 10 gives 50.
					assertEquals(50, volume.setLevel(volume.getLevel() + 10));
					// Waits for the third volumeChanged, the one from the second setLevel, before
					// comparing the whole list.
					events.await(PlayerListener.VOLUME_CHANGED, 3);
					assertEquals("[volumeChanged, volumeChanged, started, endOfMedia 100000, volumeChanged]", events.toString());
					player.close();
				}
			});
		} finally {
			// stop(0) closes the server at once, even when the body failed.
			server.stop(0);
		}
	}

	@Test
	public void aToneSequencePlaysThroughItsToneControl() throws Throwable {
		inMidlet(new Body() {
			public void run() throws Exception {
				Player player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
				player.realize();
				// 8 + 8 units of a 1/64 note at 120 quarter notes a minute: 0.25 s
				((ToneControl) player.getControl("ToneControl")).setSequence(new byte[] { ToneControl.VERSION, 1,
						ToneControl.TEMPO, 30, ToneControl.C4, 8, ToneControl.SILENCE, 8 });
				Events events = new Events();
				player.addPlayerListener(events);
				long start = System.currentTimeMillis();
				player.start();
				// Exactly one END_OF_MEDIA is expected, so the sequence plays only once.
				assertEquals(1, events.await(PlayerListener.END_OF_MEDIA, 1));
				// The sequence lasts 0.25 s; the check allows a 20 ms margin.
				assertTrue(System.currentTimeMillis() - start >= 230);
				// STARTED must be the event just before the final endOfMedia.
				assertEquals(PlayerListener.STARTED, events.elementAt(events.size() - 2));
				player.close();
			}
		});
	}

	@Test
	public void aToneBlockThatPlaysItselfIsRefused() throws Throwable {
		inMidlet(new Body() {
			public void run() throws Exception {
				Player player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
				player.realize();
				// Block 0 contains a PLAY_BLOCK of itself, which could never finish, so
				// setSequence must throw IllegalArgumentException before anything plays.
				try {
					((ToneControl) player.getControl("ToneControl")).setSequence(new byte[] { ToneControl.VERSION, 1,
							ToneControl.BLOCK_START, 0, ToneControl.C4, 8, ToneControl.PLAY_BLOCK, 0, ToneControl.BLOCK_END, 0,
							ToneControl.PLAY_BLOCK, 0 });
					fail();
				} catch (IllegalArgumentException e) {
				}
				player.close();
			}
		});
	}

	@Test
	public void aLoopCountOfTwoPlaysTheClipTwiceFromItsStart() throws Throwable {
		inMidlet(new Body() {
			public void run() throws Exception {
				Player player = Manager.createPlayer(new ByteArrayInputStream(wav(100)), "audio/wav");
				Events events = new Events();
				player.addPlayerListener(events);
				// Two loops of a 100 ms clip take about 200 ms, checked with a 5 ms margin, and
				// each loop reports its own STARTED and END_OF_MEDIA.
				player.setLoopCount(2);
				long start = System.currentTimeMillis();
				player.start();
				assertEquals(2, events.await(PlayerListener.END_OF_MEDIA, 2));
				assertTrue(System.currentTimeMillis() - start >= 195);
				assertEquals(2, events.count(PlayerListener.STARTED));
				// The second loop restarts from the clip's start, so its end again carries media
				// time 100000.
				assertEquals("endOfMedia 100000", events.lastElement());
				player.close();
			}
		});
	}

	@Test
	public void playToneReturnsAtOnceAndTheToneIsReleasedWhenItEnds() throws Throwable {
		// Reads the private fResourceTable by reflection so the test can count what the MIDlet
		// holds while a tone plays.
		java.lang.reflect.Field resources = MidletMemoryController.class.getDeclaredField("fResourceTable");
		resources.setAccessible(true);
		final Hashtable held = (Hashtable) resources.get(gMemory);
		inMidlet(new Body() {
			public void run() throws Exception {
				int before = held.size();
				long start = System.currentTimeMillis();
				// Plays note C4 for 200 ms at volume 100. The 150 ms bound shows that playTone
				// returns without waiting for the tone to end.
				Manager.playTone(ToneControl.C4, 200, 100);
				assertTrue(System.currentTimeMillis() - start < 150);
				// While the tone plays, it adds one entry to the table.
				assertEquals(before + 1, held.size());
				// Polls every 10 ms, for up to 5 seconds, until the entry is gone. That must not
				// happen before the tone's 200 ms have passed (checked with a 5 ms margin).
				while (held.size() > before && System.currentTimeMillis() - start < 5000)
					Thread.sleep(10);
				assertTrue(System.currentTimeMillis() - start >= 195);
				assertEquals(before, held.size());
			}
		});
	}

	@Test
	public void anUnknownContentTypeOrNoteIsRefused() throws Throwable {
		inMidlet(new Body() {
			public void run() throws Exception {
				try {
					// No player exists for this content type, so createPlayer throws
					// MediaException.
					Manager.createPlayer(new ByteArrayInputStream(wav(10)), "audio/x-unknown");
					fail();
				} catch (MediaException expected) {
				}
				try {
					// Notes run from 0 to 127, so 128 is out of range.
					Manager.playTone(128, 100, 100);
					fail();
				} catch (IllegalArgumentException expected) {
				}
			}
		});
	}
}
