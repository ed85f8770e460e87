/*
 * Plays media through a native graph identified by a long handle, where a zero handle means there
 * is no graph. init checks or copies the source, realizeImpl builds the graph and its controls,
 * and the prefetch, start, stop and close hooks drive it. http and stream sources are first copied
 * to a temporary local file whose URL replaces url. Native completion signals come back through
 * dispatchEvent with a null name and become END_OF_MEDIA or STOPPED_AT_TIME. closeImpl releases
 * the graph and then deletes any file init created, or renames it back.
 */
package com.ibm.media;

import com.ibm.ive.midp.Event;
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
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class NativePlayer extends PlayerImpl {
	private	static native void nativeRegisterTypes(TypeManager aMgr, String aClass, String aApp, String aAPI, boolean aImpl);

	/**
	 * Registers this class as the native handler for the file, http and null protocols, then maps
	 * each MIME type and extension to it once per protocol. The tone sequence player is added only
	 * when MIDI is reported as supported.
	 */
	public static void registerTypes(TypeManager aMgr) {
		nativeRegisterTypes(
				aMgr,
				"Media Type",
				"file",
				"com.ibm.media.NativePlayer",
				false);
		nativeRegisterTypes(
				aMgr,
				"Media Type",
				"http",
				"com.ibm.media.NativePlayer",
				false);
		nativeRegisterTypes(
				aMgr,
				"Media Type",
				null,
				"com.ibm.media.NativePlayer",
				false);
			
		aMgr.addPlayer(
				"file",
				"audio/wav",
				".wav",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
				"http",
				"audio/wav",
				".wav",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
			null,
			"audio/wav",
			".wav",
			"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
				"file",
				"video/avi",
				".avi",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
				"http",
				"video/avi",
				".avi",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
			null,
			"video/avi",
			".avi",
			"com.ibm.media.NativePlayer");			
		aMgr.addPlayer(
				"file",
				"audio/x-wav",
				".wav",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
				"http",
				"audio/x-wav",
				".wav",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
			null,
			"audio/x-wav",
			".wav",
			"com.ibm.media.NativePlayer");	
		aMgr.addPlayer(
				"file",
				"audio/qcp",
				".qcp",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
				"http",
				"audio/qcp",
				".qcp",
				"com.ibm.media.NativePlayer");
		aMgr.addPlayer(
			null,
			"audio/qcp",
			".qcp",
			"com.ibm.media.NativePlayer");
		if (aMgr.isMIDISupported()) {
			aMgr.addPlayer(
				"device",
				"audio/x-tone-seq",
				"device://tone",
				"com.ibm.media.tone.ToneSequencePlayer");					
		}
	}

	protected static final int EC_IGNORE			= -1;		
	protected static final int EC_COMPLETE			= 0x00;		
	protected static final int EC_ERROR					= 0x01;		
	
	/**
	 * Handle of the native graph; it is 0 before realization and after close, and the native calls
	 * below are guarded by that check.
	 */
	protected long					filterGraph;
	protected String			url;
	/**
	 * Native content handle; when it is non-zero, realizeImpl builds the graph from it instead of
	 * from url.
	 */
	protected long				sourceFilter;
	/**
	 * Set when url names a file this player created or renamed, so closeImpl deletes it or
	 * restores its original name.
	 */
	protected boolean 		deleteOnClose;
	/**
	 * When set, reaching the end of media closes the player instead of sending END_OF_MEDIA.
	 */
	protected boolean			closeOnComplete;
	/**
	 * Location of an .mp3 file renamed for .mp3d playback; closeImpl renames it back to its last
	 * path segment.
	 */
	protected String 			originalFile;

	
	protected native long nativeRealize(long aContentHandle);
	protected native long nativeRealize(String aPath);
	protected native int nativeClose(long	aHandle);
	protected native int nativePrefetch(long aHandle);
	protected native int nativeStart(long aHandle);
	protected native int nativePause(long aHandle);
	protected native int nativeStop(long aHandle);
	protected native long nativeGetEventHandle(long aHandle);
	protected native int nativeGetEvent(long aHandle);
	protected native long nativeGetDuration(long aHandle);
	protected native long nativeGetMediaTime(long aHandle);
	protected native long nativeSetMediaTime(long aHandle, long aTime);
	protected native long nativeGetStopTime(long aHandle);
	protected native void nativeSetStopTime(long aHandle, long aTime);
	protected native boolean nativeHasAudio(long aHandle);
	protected native boolean nativeHasVideo(long aHandle);

	/**
	 * A null name marks a native signal, and the pending native event is read and translated under
	 * the player lock; other names pass straight to the superclass.
	 */
	public void dispatchEvent(String aName, Object aArg) {
		long duration, time;
		
		if (null == aName) {
			synchronized (this) {
				switch (nativeGetEvent(filterGraph)) {
				// Completion returns the player to PREFETCHED. If the media time has reached the
				// duration, the media has ended; otherwise playback halted at the stop time, which
				// is reset to -1. Any other native event leaves aName null, and nothing is
				// dispatched.
				case 0/* EC_COMPLETE */:
					state = Player.PREFETCHED;
					duration = getDuration();
					time = getMediaTime();
					if (duration == time) {
						if (closeOnComplete) {
							// Closing leaves aName null, so no END_OF_MEDIA event follows.
							close();
							break;
						}
						aName = PlayerListener.END_OF_MEDIA;
						aArg = new Long(time);
						break;
					}
					aName = PlayerListener.STOPPED_AT_TIME;
					aArg = new Long(time);
					nativeSetStopTime(filterGraph, -1); 
					break;
				}
			}
		}
		if (null != aName) {
			super.dispatchEvent(aName, aArg);			
		}
	}

	protected void realizeImpl() throws MediaException {
		if (0L != sourceFilter) {
			filterGraph = nativeRealize(sourceFilter);
		} else {
			String path = url;
			
			if (url.startsWith("file")) {
				//url string is of the form "file:///somedir/xxx" or "file://xxx"
				path = url.substring(
							-1 ==
							url.indexOf(':', "file://".length()) &&
							'/' != url.charAt("file://".length() + 1)
							? "file://".length() 
							: "file:///".length());

				//an .mp3 file handled as .mp3d is played from its copy with a trailing 'd'
				if (path.endsWith(".mp3") && (record.ext).equalsIgnoreCase(".mp3d")) {
				      path= path + "d";      
				    } 
			}
			filterGraph = nativeRealize(path);
		}
		// A zero handle means the native side could not build a graph.
		if (0L == filterGraph) {
			throw new MediaException();
		}
		// Publishes the graph's native event handle under addSignal; closeImpl posts the matching
		// removeSignal before closing the graph.
		postEvent(
				"addSignal",
				new Long(nativeGetEventHandle(filterGraph)),
				true); 
		// Video and volume controls are added only for the streams the graph reports.
		if (nativeHasVideo(filterGraph)) {
			addControl(new NativeVideoControl(this)); 
		}
		if (nativeHasAudio(filterGraph)) {
			addControl(new com.ibm.media.NativeVolumeControl(this));
		}
	}
	
	protected void prefetchImpl() throws MediaException {
		if (nativePrefetch(filterGraph) != 0) {
			throw new MediaException();
		}
		// Re-applies the volume control's level to the prefetched graph; a level of -1 means no
		// level is known, and nothing is set.
		NativeVolumeControl vc = (NativeVolumeControl)getControl("VolumeControl");
		if (vc != null) {
			int level = vc.getLevel();
			if (-1 != level) {
				vc.setLevel(level);
			}
		}

	}
	
	/**
	 * Without a graph, start and stop do nothing and succeed; stop pauses the native graph rather
	 * than stopping it.
	 */
	protected void startImpl() throws MediaException {
		if (
				(0L != filterGraph) &&
				nativeStart(filterGraph) != 0) {
			throw new MediaException();
		}
	}
	
	protected void stopImpl() throws MediaException { 
		if (
				(0L != filterGraph) &&
				nativePause(filterGraph) != 0) {
			throw new MediaException();
		}
	}
	
	protected void closeImpl() {
		// The state becomes CLOSED before any cleanup, so it holds even when no graph was ever
		// realized.
		state = Player.CLOSED;
		
		// With no graph, only the temporary-file cleanup is needed.
		if (0L == filterGraph) {
			if (deleteOnClose) {
				// The current entity's permission manager is removed while the file is renamed or
				// deleted, and it is restored in finally; I/O failures are ignored.
				PermissionManager pMgr = PermissionManager.getManager();
				BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
				try {
					FileConnection conn = (FileConnection)Connector.open(url);
									
					if (originalFile != null) {
						int ind = originalFile.lastIndexOf('/');
						String name = (ind == -1 ? originalFile : originalFile.substring(ind + 1));
						conn.rename(name);
					}
					else {
						try {						
							conn.delete();
						}
						catch (IOException e) {
						}
					}	
					((Connection)conn).close();
				}
				catch (IOException e) {
				}
				finally {
					BaseEntity.getCurrentBaseEntity().setPermissionManager(pMgr);
				}
			}
			return;
		}
		// Stop and deallocate failures are only printed, so the native graph is still closed.
		try {
			stopImpl();
			deallocateImpl();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		postEvent("removeSignal", null, true);
		nativeClose(filterGraph);
		// Zeroing the handle makes the guarded getters and the controls treat the player as having
		// no graph.
		filterGraph = 0;
		// Same cleanup as above: if init renamed an .mp3 file, its original name is restored;
		// otherwise the spooled copy is deleted.
		if (deleteOnClose) {
			PermissionManager pMgr = PermissionManager.getManager();
			BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
			try {
				FileConnection conn = (FileConnection)Connector.open(url);
				if (originalFile != null) {
					int ind = originalFile.lastIndexOf('/');
					String name = (ind == -1 ? originalFile : originalFile.substring(ind + 1));
					conn.rename(name);
				}
				else {
					try {						
						conn.delete();
					}
					catch (IOException e) {
					}
				}	
				((Connection)conn).close();
			}
			catch (IOException e) {
			}
			finally {
				BaseEntity.getCurrentBaseEntity().setPermissionManager(pMgr);
			}
		}
	}
	
	/**
	 * Duration and media time read 0 when there is no graph, and setting the media time then
	 * returns 0.
	 */
	protected long getDurationImpl() {
		return 0L != filterGraph
				? nativeGetDuration(filterGraph)
				: 0L;
	}
	
	protected long getMediaTimeImpl() {
		return 0L != filterGraph
				? nativeGetMediaTime(filterGraph)
				: 0L;
	}
	
	protected long setMediaTimeImpl(long aTime) throws MediaException {
		return 0L != filterGraph
				? nativeSetMediaTime(filterGraph, aTime)
				: 0;
	}
	
	protected void createSpooler(String aTag) {	
		url = System.getProperty("java.home").replace('\\', '/');
		if ('/' != url.charAt(0)) {
			url = '/' + url;
		}
		   
		
		url =  "file://" + url + '/' + (hashCode() + System.currentTimeMillis() ) + aTag;		
		
		deleteOnClose = true;
	}
	
	protected void init(String aLoc) throws IOException, MediaException {
		url = aLoc;
		originalFile = null;
		// A local file must exist, must not be a directory and must be readable; otherwise
		// IOException is thrown.
		if ("file".equalsIgnoreCase(record.protocol)) {
			FileConnection conn = (FileConnection)Connector.open(url);
			try {
			if (
					!conn.exists() ||
					conn.isDirectory() ||
					!conn.canRead()) {
				throw new IOException();
			}
			int ind = aLoc.lastIndexOf('.');
			String aTag = (ind == -1 ? aLoc : aLoc.substring(ind));
			// When the .mp3d handler is chosen for an .mp3 file, the file is renamed with a
			// trailing "d" and url follows it. originalFile and deleteOnClose make closeImpl
			// rename it back, and a failed rename is ignored.
			if (
					(record.ext).equalsIgnoreCase(".mp3d") &&
					aTag.equalsIgnoreCase(".mp3")) {
				originalFile = aLoc;
				ind = aLoc.lastIndexOf('/');
				String name = (ind == -1 ? aLoc : aLoc.substring(ind + 1));
				url = url + "d";
				try {
					conn.rename(name + "d");
				}
				catch (IOException e) {
				}
				deleteOnClose = true;
			}
			else {
				deleteOnClose = false;
			}
			} finally {
				((Connection)conn).close();
			}
		} else if ("http".equalsIgnoreCase(record.protocol)) {
			// Only an HTTP 200 response is accepted. init(InputStream) then spools the body and
			// replaces url with the local file URL, so realizeImpl plays the copy.
			HttpConnection HTTPc = (HttpConnection)Connector.open(url);
			try {
				HTTPc.setRequestMethod(HttpConnection.GET);
				if (HTTPc.getResponseCode() != HttpConnection.HTTP_OK) {
					((Connection)HTTPc).close();
					throw new IOException();
				}
				InputStream InputC = ((InputConnection)HTTPc).openInputStream();
				init(InputC);
			}
			finally {
				((Connection)HTTPc).close();
			}
		}
	}
	
	/**
	 * Copies the whole stream into a newly created spool file in 2048-byte chunks until read
	 * returns -1. The entity's permission manager is suspended for the file access and restored in
	 * finally. The file connection is closed in every case.
	 */
	protected void init(InputStream aInputStream) throws IOException, MediaException {
		createSpooler(record.ext);
		PermissionManager pMgr = PermissionManager.getManager();
		BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
		try {
			FileConnection conn = (FileConnection)Connector.open(url);
			try {
				OutputStream stream;
				byte [] buffer;
				int amount;
				
				conn.create();
				stream = conn.openOutputStream();
				buffer = new byte[2048];
				while ((amount = aInputStream.read(buffer)) != -1) {
					stream.write(buffer, 0, amount);
				}
				stream.close();
				aInputStream.close();
			} finally {
					((Connection)conn).close();
			}
		}
		finally {
			BaseEntity.getCurrentBaseEntity().setPermissionManager(pMgr);
		}
	}

	/**
	 * Returns the native graph handle, which is 0 when there is no graph.
	 */
	public long getPlayerHandle() {
		return filterGraph;
	}
    
	/**
	 * Key events are taken only while STARTED and only if a volume control exists. Key code -14
	 * raises the level by 10 and -15 lowers it by 10 when fType is -1. Both codes return true for
	 * any fType.
	 */
	public boolean dispatchEvent(Event event) {
		if (state != STARTED)
			return false;
	
		VolumeControl volCtrl = (VolumeControl)getControl("VolumeControl");
		
		if (volCtrl != null && state == STARTED){
				if (event.fKeyCode == -14){
					if(event.fType == -1)
						volCtrl.setLevel(volCtrl.getLevel()+10);
						
					return true;
				
				}else if (event.fKeyCode == -15){
					if(event.fType == -1)
						volCtrl.setLevel(volCtrl.getLevel()-10);
						
					return true;
				}
			}
		
		return false;
	}
	
	/**
	 * This player never takes pointer or menu events.
	 */
	public boolean dispatchPointerEvent(Event event) {
		return false;
	}
	
	public boolean getAllowMenuEvents() {
		return false;
	}
}
