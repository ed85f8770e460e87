/*
 * Java half of the media natives (stubs/native/media.c), standing in for the device's audio
 * output and its media library (ivemmapi11_24). A clip is the data of a file: WAV and MIDI (a
 * tone sequence reaches the device as a MIDI file) are known, and their length is read from the
 * data. A started clip "plays" silently in real time: its media time runs on the clock, and when
 * it reaches its end (or its stop time) the clip completes and sets its signal. A context is the
 * player manager's waiting point: it wakes for each signal() and for each completed clip whose
 * signal was added to it. Volume is only remembered. Times are in microseconds.
 */
package device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class AudioDevice {

	/** Native handles of clips, signals and contexts. */
	static final Hashtable gHandles = new Hashtable();
	static long gNextHandle = 1;
	static final Timer gClock = new Timer("AudioDevice", true); //$NON-NLS-1$

	static synchronized long register(Object object) {
		long handle = gNextHandle++;
		gHandles.put(Long.valueOf(handle), object);
		return handle;
	}

	static Object lookup(long handle) {
		return gHandles.get(Long.valueOf(handle));
	}

	static Clip clip(long handle) {
		Object clip = lookup(handle);
		return clip instanceof Clip ? (Clip) clip : null;
	}

	/** An auto-reset event; it wakes the context it was added to. */
	static final class Signal {
		boolean fSet;
		Context fContext;

		void set() {
			Context context = fContext;
			synchronized (this) {
				fSet = true;
			}
			if (context != null)
				context.wake();
		}

		synchronized boolean take() {
			boolean set = fSet;
			fSet = false;
			return set;
		}
	}

	static final class Context {
		final Vector fSignals = new Vector(), fDispatchers = new Vector();
		int fPending;

		synchronized void wake() {
			notifyAll();
		}

		synchronized Object await() {
			while (true) {
				if (fPending > 0) {
					fPending--;
					return null;
				}
				for (int i = 0; i < fSignals.size(); i++)
					if (((Signal) fSignals.elementAt(i)).take())
						return fDispatchers.elementAt(i);
				try {
					wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
	}

	static final class Clip {
		final long fDuration;
		long fTime, fSince = -1, fStopTime = -1;
		int fLevel = 100;
		boolean fCompleted;
		final Signal fSignal = new Signal();
		final long fSignalHandle = register(fSignal);
		TimerTask fTask;

		Clip(long duration) {
			fDuration = duration;
		}

		long end() {
			return fStopTime >= 0 && fStopTime < fDuration ? fStopTime : fDuration;
		}

		synchronized long now() {
			return fSince < 0 ? fTime : Math.min(end(), fTime + (System.nanoTime() - fSince) / 1000);
		}

		synchronized void start() {
			if (fSince >= 0)
				return;
			fSince = System.nanoTime();
			fTask = new TimerTask() {
				public void run() {
					complete(this);
				}
			};
			gClock.schedule(fTask, Math.max(0, (end() - fTime) / 1000));
		}

		synchronized void pause() {
			fTime = now();
			fSince = -1;
			if (fTask != null)
				fTask.cancel();
			fTask = null;
		}

		void complete(TimerTask task) {
			synchronized (this) {
				if (task != fTask)
					return;
				fTime = end();
				fSince = -1;
				fTask = null;
				fCompleted = true;
			}
			fSignal.set();
		}

		synchronized long seek(long time, boolean stopTime) {
			boolean running = fSince >= 0;
			pause();
			if (stopTime)
				fStopTime = time;
			else
				fTime = Math.min(Math.max(0, time), fDuration);
			if (running)
				start();
			return stopTime ? time : fTime;
		}
	}

	/** Reads a file and returns the handle of its clip, or 0 when the device cannot play it. */
	public static long open(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			long duration = startsWith(data, 0, "RIFF") && startsWith(data, 8, "WAVE") ? wavDuration(data) //$NON-NLS-1$ //$NON-NLS-2$
					: startsWith(data, 0, "MThd") ? midiDuration(data) : -1; //$NON-NLS-1$
			return duration < 0 ? 0 : register(new Clip(duration));
		} catch (IOException e) {
			return 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A single tone, started at once. */
	public static long tone(int note, int duration, int volume) {
		// The note is never read, so every note gives the same silent clip. Only the length
		// (milliseconds, made microseconds here) and the volume are kept, where the device's media
		// library would sound that pitch.
		Clip clip = new Clip(duration * 1000L);
		clip.fLevel = volume;
		clip.start();
		return register(clip);
	}

	public static void close(long handle) {
		Clip clip = clip(handle);
		if (clip != null) {
			clip.pause();
			gHandles.remove(Long.valueOf(clip.fSignalHandle));
		}
		gHandles.remove(Long.valueOf(handle));
	}

	public static int start(long handle, boolean resume) {
		Clip clip = clip(handle);
		if (clip == null)
			return -1;
		if (!resume)
			clip.seek(0, false);
		clip.start();
		return 0;
	}

	/** Pauses; a stopped clip (rewind set) starts again from 0. */
	public static int pause(long handle, boolean rewind) {
		Clip clip = clip(handle);
		if (clip == null)
			return -1;
		clip.pause();
		if (rewind)
			clip.seek(0, false);
		return 0;
	}

	public static long signalHandle(long handle) {
		Clip clip = clip(handle);
		return clip == null ? 0 : clip.fSignalHandle;
	}

	/** 0 (complete) once after the clip reached its end, -1 (nothing) otherwise. */
	public static int event(long handle) {
		Clip clip = clip(handle);
		if (clip == null)
			return -1;
		synchronized (clip) {
			boolean completed = clip.fCompleted;
			clip.fCompleted = false;
			return completed ? 0 : -1;
		}
	}

	public static long duration(long handle) {
		Clip clip = clip(handle);
		return clip == null ? -1 : clip.fDuration;
	}

	public static long mediaTime(long handle) {
		Clip clip = clip(handle);
		return clip == null ? -1 : clip.now();
	}

	/** Sets the media time (stopTime false) or the stop time (-1 for none) and returns it. */
	public static long seek(long handle, long time, boolean stopTime) {
		Clip clip = clip(handle);
		return clip == null ? -1 : clip.seek(time, stopTime);
	}

	public static long stopTime(long handle) {
		Clip clip = clip(handle);
		return clip == null ? -1 : clip.fStopTime;
	}

	public static int level(long handle, int level) {
		Clip clip = clip(handle);
		if (clip == null)
			return -1;
		if (level >= 0)
			clip.fLevel = level;
		return clip.fLevel;
	}

	public static long openContext() {
		return register(new Context());
	}

	public static void closeContext(long context) {
		gHandles.remove(Long.valueOf(context));
	}

	public static void signal(long context) {
		Context c = (Context) lookup(context);
		if (c != null) {
			synchronized (c) {
				c.fPending++;
				c.notifyAll();
			}
		}
	}

	/** Blocks until the context is signalled (null) or an added signal is set (its dispatcher). */
	public static Object waitForSignal(long context) {
		Context c = (Context) lookup(context);
		return c == null ? null : c.await();
	}

	public static void addSignal(long context, Object dispatcher, long signal) {
		Context c = (Context) lookup(context);
		Object s = lookup(signal);
		if (c == null || !(s instanceof Signal))
			return;
		((Signal) s).fContext = c;
		synchronized (c) {
			c.fSignals.addElement(s);
			c.fDispatchers.addElement(dispatcher);
			c.notifyAll();
		}
	}

	public static void removeSignal(long context, Object dispatcher) {
		Context c = (Context) lookup(context);
		if (c == null)
			return;
		synchronized (c) {
			int i;
			while ((i = c.fDispatchers.indexOf(dispatcher)) >= 0) {
				((Signal) c.fSignals.elementAt(i)).fContext = null;
				c.fSignals.removeElementAt(i);
				c.fDispatchers.removeElementAt(i);
			}
		}
	}

	static boolean startsWith(byte[] data, int offset, String tag) {
		if (data.length < offset + 4)
			return false;
		for (int i = 0; i < 4; i++)
			if (data[offset + i] != tag.charAt(i))
				return false;
		return true;
	}

	static int u16(byte[] b, int i) {
		return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
	}

	static long u32(byte[] b, int i) {
		return ((long) u16(b, i) << 16) | u16(b, i + 2);
	}

	static long le32(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (long) (b[i + 3] & 0xff) << 24;
	}

	/** Length of the data chunk over the byte rate of the fmt chunk. */
	static long wavDuration(byte[] b) {
		long byteRate = 0;
		for (int pos = 12; pos + 8 <= b.length; ) {
			long size = le32(b, pos + 4);
			if (startsWith(b, pos, "fmt ")) //$NON-NLS-1$
				byteRate = le32(b, pos + 16);
			else if (startsWith(b, pos, "data") && byteRate > 0) //$NON-NLS-1$
				return Math.min(size, b.length - pos - 8) * 1000000 / byteRate;
			pos += 8 + size + (size & 1);
		}
		return -1;
	}

	/**
	 * Walks every track for its length in ticks and its tempo changes (default 120 beats a
	 * minute), then turns the longest track into time through the tempo map.
	 */
	static long midiDuration(byte[] b) {
		int division = u16(b, 12);
		Vector tempos = new Vector(); // long[] {tick, microseconds per quarter}, by tick
		long lastTick = 0;
		for (int pos = 8 + (int) u32(b, 4); pos + 8 <= b.length; ) {
			int end = Math.min(b.length, pos + 8 + (int) u32(b, pos + 4));
			if (startsWith(b, pos, "MTrk")) { //$NON-NLS-1$
				long tick = 0;
				int status = 0;
				for (int i = pos + 8; i < end; ) {
					long[] v = vlq(b, i);
					tick += v[0];
					i = (int) v[1];
					if ((b[i] & 0x80) != 0)
						status = b[i++] & 0xff;
					if (status == 0xff || status == 0xf0 || status == 0xf7) {
						int type = status == 0xff ? b[i++] & 0xff : -1;
						v = vlq(b, i);
						i = (int) v[1];
						if (type == 0x51) {
							int k = 0;
							while (k < tempos.size() && ((long[]) tempos.elementAt(k))[0] <= tick)
								k++;
							tempos.insertElementAt(new long[] { tick, ((b[i] & 0xff) << 16) | u16(b, i + 1) }, k);
						}
						i += (int) v[0];
						if (status != 0xff)
							status = 0;
					} else {
						i += (status & 0xf0) == 0xc0 || (status & 0xf0) == 0xd0 ? 1 : 2;
					}
				}
				lastTick = Math.max(lastTick, tick);
			}
			pos = end;
		}
		if ((division & 0x8000) != 0) // frames a second and ticks a frame
			return lastTick * 1000000 / (-(byte) (division >> 8) * (division & 0xff));
		long time = 0, tick = 0, tempo = 500000;
		for (int k = 0; k < tempos.size() && ((long[]) tempos.elementAt(k))[0] < lastTick; k++) {
			long[] change = (long[]) tempos.elementAt(k);
			time += (change[0] - tick) * tempo / division;
			tick = change[0];
			tempo = change[1];
		}
		return time + (lastTick - tick) * tempo / division;
	}

	/** A variable-length quantity: its value and the index after it. */
	static long[] vlq(byte[] b, int i) {
		long value = 0;
		int c;
		do {
			c = b[i++] & 0xff;
			value = (value << 7) | (c & 0x7f);
		} while ((c & 0x80) != 0);
		return new long[] { value, i };
	}
}
