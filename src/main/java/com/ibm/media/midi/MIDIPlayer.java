/*
 * Plays MIDI audio through a native engine reached by an int handle, and registers itself and
 * ToneSequencePlayer with the TypeManager. A file locator is checked and then played in place.
 * http content, or a raw InputStream, is first copied into a spool file, and closeImpl deletes
 * that file later. prefetchImpl passes a plain file path to nativePrefetch, subscribes to the
 * handle's event signal and reapplies any stored volume. handle is shared with MIDIVolumeControl,
 * and zero means nothing is open, so start, stop and deallocate do nothing until prefetch
 * succeeds.
 */
package com.ibm.media.midi;

import com.ibm.ive.midp.Event;
import com.ibm.media.PlayerImpl;
import com.ibm.media.TypeManager;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

public class MIDIPlayer extends PlayerImpl {	
	protected String url;
	protected boolean paused;
	protected byte[] data;
	// Tell the player when onClose to delete the file (only valid for files that we internally create)
	protected boolean deleteOnClose;
	protected int handle;

	protected static native int nativePrefetch(final String url);
	protected static native int nativeDeallocate(final int handle);
	protected static native int nativeStart(final int handle, final boolean paused);
	protected static native int nativeStop(final int handle);
	protected static native int nativePause(final int handle);
	protected static native int nativeGetDuration(final int handle);
	protected static native int nativeGetMediaTime(final int handle);
	protected static native int nativeSetMediaTime(final int handle);
	protected static native long nativeGetEventHandle(final int handle);
	
	/**
	 * Each MIDI content type is registered for the file scheme, the http scheme and a null scheme.
	 * The tone device entry maps to the subclass instead.
	 */
	public static void registerTypes(final TypeManager typeManager) {
		typeManager.addPlayer("file", "audio/mid", ".mid", "com.ibm.media.midi.MIDIPlayer");
		typeManager.addPlayer("http", "audio/mid", ".mid", "com.ibm.media.midi.MIDIPlayer");
		typeManager.addPlayer(null, "audio/mid", ".mid", "com.ibm.media.midi.MIDIPlayer");
		typeManager.addPlayer("file", "audio/midi", ".mid", "com.ibm.media.midi.MIDIPlayer");
		typeManager.addPlayer("http", "audio/midi", ".mid", "com.ibm.media.midi.MIDIPlayer");
		typeManager.addPlayer(null, "audio/midi", ".mid", "com.ibm.media.midi.MIDIPlayer");
		typeManager.addPlayer("device", "audio/x-tone-seq", "device://tone", "com.ibm.media.midi.ToneSequencePlayer");
	}

	/**
	 * A null event is treated as the end of playback. Under the lock it becomes endOfMedia
	 * carrying the current media time, and the state drops back to PREFETCHED. If the handle was
	 * already released, the null event is dropped and nothing is dispatched.
	 */
	public void dispatchEvent(String event, Object eventData) {
		if(event == null) {
			synchronized(this) {
				// indicate that we are stopped
				if(0 != handle) {
					state = PREFETCHED;
					nativeStop(handle);
					event = "endOfMedia";
					eventData = new Long(getMediaTime());
				}
			}
		}
		if(event != null) {
			super.dispatchEvent(event, eventData);
		}
	}

	protected void realizeImpl() throws MediaException {
		addControl(new MIDIVolumeControl(this));
	}
	
	protected void prefetchImpl() throws MediaException {
		// if our native handle is already open, we're done
		if(0 != handle) {
			return;
		}

		String url = this.url;
		if(this.url.startsWith("file")) {
			// strip the scheme off the URL to get a plain file path (since this is a file, we know we won't have a net host)
			url = this.url.substring((-1 == this.url.indexOf(':', 7)) && ('/' != this.url.charAt(8)) ? 7 : 8);
		}
		handle = nativePrefetch(url);
		if(0 == handle) {
			throw new MediaException();
		}

		// register the native event handle
		postEvent("addSignal", new Long(nativeGetEventHandle(handle)), true);
		
		// getLevel returns the stored level, or the native level if none was stored. Calling
		// setLevel now that handle is non-zero pushes a level chosen before prefetch through to
		// the native player, and only -1 skips this step.
		MIDIVolumeControl midiVolumeControl = (MIDIVolumeControl)getControl("VolumeControl");
		if(null != midiVolumeControl) {
			int level = midiVolumeControl.getLevel();
			if(-1 != level) {
				midiVolumeControl.setLevel(level);
			}
		}
	}
	
	protected void startImpl() throws MediaException {
		if(0 == handle) {
			return;
		}
		nativeStart(handle, paused);
		paused = false;
	}
	
	protected void stopImpl() throws MediaException {
		if(0 == handle) {
			return;
		}
		// The flag is set before the native pause, so a later startImpl passes true even when the
		// pause call fails and throws.
		paused = true;
		if(0 != nativePause(handle)) {
			throw new MediaException();
		}
	}

	protected void deallocateImpl() {
		if(0 == handle) {
			return;
		}
		nativeDeallocate(handle);
		paused = false;
		// Resetting handle to zero makes a second deallocate a no-op and lets prefetchImpl open a
		// fresh native player next time.
		handle = 0;
	}

	protected void closeImpl() {
		// The state turns CLOSED first. A stop failure is only printed, so deallocation, signal
		// removal and spool file deletion still run.
		state = CLOSED;
		// stop first in case the player is still playing
		try {
			stopImpl();
		} catch(MediaException e) {
			e.printStackTrace();
		}
		deallocateImpl();
		postEvent("removeSignal", null, true);

		// if we delete on close
		if(deleteOnClose) {
			// deleteOnClose is set only by createSpooler, so url names a spool file this player
			// wrote. The current entity's permission manager is cleared around the delete and
			// restored in finally, and open or delete failures are ignored.
			PermissionManager permissionManager = PermissionManager.getManager(); 
			BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
			FileConnection fileConnection = null;
			try {
				fileConnection = (FileConnection)Connector.open(url);
				try {
					fileConnection.delete(); 
				} catch(IOException e) {
				}
				fileConnection.close();
			} catch(IOException e) {
			} finally {
				BaseEntity.getCurrentBaseEntity().setPermissionManager(permissionManager);
			}
		}
	}
	
	protected long getDurationImpl() {
		 // per the spec, MIDI player times are unknown
		return TIME_UNKNOWN;
	}

	protected long setMediaTimeImpl(final long when) throws MediaException {
		// per the spec, MIDI player times are unknown
		throw new MediaException();
	}

	protected long getMediaTimeImpl() {
		// per the spec, MIDI player times are unknown
		return TIME_UNKNOWN;
	}

	protected void createSpooler(final String ext) {
		String path = System.getProperty("java.home").replace('\\', '/');
		if('/' != path.charAt(0)) {
			// convert path to an absolute path
			path = '/' + path;
		}
		url = "file://" + path + '/' + (hashCode() + System.currentTimeMillis()) + ext;

		deleteOnClose = true;
	}

	protected void init(final String locator) throws IOException, MediaException  {
		url = locator;
		// A file locator must exist, be readable and not be a directory, or an IOException is
		// thrown, and url stays the locator. An http body is spooled through init(InputStream),
		// which replaces url with the spool file's URL.
		if("file".equalsIgnoreCase(record.protocol)) {
			// get the FileConnection
			FileConnection fileConnection = (FileConnection)Connector.open(locator);

			try {
				if(!fileConnection.exists() || fileConnection.isDirectory() || !fileConnection.canRead()) {
					throw new IOException();
				}
			} finally {
				fileConnection.close();
			}

		} else if("http".equalsIgnoreCase(record.protocol)) {
			// get the HttpConnection
			HttpConnection httpConnection = (HttpConnection)Connector.open(locator);
			try {
				httpConnection.setRequestMethod(HttpConnection.GET);
				init(httpConnection.openInputStream());
			} finally {
				httpConnection.close();
			}
		}
	}
	
	protected void init(final InputStream inputStream) throws IOException, MediaException {
		// createSpooler sets url and deleteOnClose before the file is created. The input is then
		// copied in 2048-byte blocks until read returns -1, and at that point both streams are
		// closed.
		createSpooler(record.ext);
		PermissionManager permissionManager = PermissionManager.getManager(); 
		BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
		try {
			FileConnection fileConnection = (FileConnection)Connector.open(url);
			try {
				fileConnection.create();
				
				OutputStream fileOutputStream = fileConnection.openOutputStream();
				byte[] buffer = new byte[2048];
				while(true) {
					int len = inputStream.read(buffer);
					if(-1 == len) {
						fileOutputStream.close();
						inputStream.close();
						break;
					}
					fileOutputStream.write(buffer, 0, len);
				}
			} finally {
				fileConnection.close();
			}
		} finally {
			BaseEntity.getCurrentBaseEntity().setPermissionManager(permissionManager);
		}
	}

	/**
	 * Key events are consumed only while the player is STARTED and a volume control exists. For
	 * the two key codes below, only an event with fType -1 changes the level, by 10 steps that
	 * setLevel clamps to 0..100. Every event for those keys still returns true.
	 */
	public boolean dispatchEvent(final Event event) {
		// don't process keys unless we are started
		if(STARTED != state) {
			return false;
		}

		// try and get the volume control
		VolumeControl volumeControl = (VolumeControl)getControl("VolumeControl");

		// make sure we have a control
		if((null != volumeControl) && (STARTED == state)) {
			if(-14 == event.fKeyCode) {
				// if they pressed volume up, increase the volume
				if(-1 == event.fType) {
					volumeControl.setLevel(volumeControl.getLevel() + 10);
				}
				return true;
			} else if(-15 == event.fKeyCode) {
				// if they pressed volume down, decrease the volume
				if(-1 == event.fType) {
					volumeControl.setLevel(volumeControl.getLevel() - 10);
				}
				return true;
			}
		}
		return false; // event not handled
	}

	public boolean dispatchPointerEvent(Event event) {
		return false; // no pointer events are being handled
	}

	public boolean getAllowMenuEvents() {
		return false; // no menu events are being handled
	}
}
