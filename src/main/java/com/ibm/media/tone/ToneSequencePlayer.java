/*
 * Plays a tone sequence by wrapping the MIDI track events from ToneControlImpl in a one-track MIDI
 * file on a spool file and passing that file's path to native playback. realizeImpl adds the tone
 * and volume controls, so a sequence can be set only after realize. prefetchImpl then writes the
 * file, realizes the native graph on it and posts that graph's event handle.
 */
package com.ibm.media.tone;

import com.ibm.media.NativePlayer;
import com.ibm.media.NativeVolumeControl;
import com.ibm.media.PlayerImpl;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;

/**
 * Plays tone sequences as a MIDI file
 * 
 * */
public class ToneSequencePlayer extends NativePlayer {
	protected void init() { }

	protected void realizeImpl() throws MediaException {
		addControl(new ToneControlImpl((PlayerImpl)this));
		addControl(new NativeVolumeControl(this));
	}

	protected void prefetchImpl() throws MediaException {
		ToneControlImpl toneControl = (ToneControlImpl)((PlayerImpl)this).getControl("ToneControl");
		// With no sequence set, prefetch returns before writing anything and without calling the
		// superclass prefetch.
		if (null == toneControl.midiData) {
			return;
		}
		createSpooler(".mid");
		FileConnection fc = null;
		PermissionManager permissionManager = PermissionManager.getManager();
		// The current entity's permission manager is set to null while the spool file is written
		// and put back in the finally block, whether or not writing fails.
		BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
		try {
			fc = (FileConnection)Connector.open(url);
			fc.create();
			DataOutputStream dos = fc.openDataOutputStream();
			
			// header chunk
			dos.write('M');
			dos.write('T');
			dos.write('h');
			dos.write('d');
			dos.write(0); // header chunk length
			dos.write(0);
			dos.write(0);
			dos.write(6);
			dos.write(0); // file format = MIDI 0
			dos.write(0); // file format = MIDI 0
			dos.write(0); // nTracks = 1
			dos.write(1); // nTracks = 1
			dos.write(2); // timeDiv = 512 ticks per quarter note
			dos.write(0); // timeDiv = 512 ticks per quarter note
			
			// track chunk
			dos.write('M');
			dos.write('T');
			dos.write('r');
			dos.write('k');
			// The 4 extra bytes count the end-of-track event written after the data.
			int chunkSize = toneControl.midiData.length + 4;
			dos.write((chunkSize >> 24) & 0xff);
			dos.write((chunkSize >> 16) & 0xff);
			dos.write((chunkSize >> 8) & 0xff);
			dos.write(chunkSize & 0xff);
			dos.write(toneControl.midiData);
			
			// end of track
			dos.write(0);
			dos.write(0xff);
			dos.write(0x2f);
			dos.write(0);
			dos.close();
		} catch (IOException e) {
			throw new MediaException();
		} finally {
			try {
				if (null != fc) fc.close();
			} catch (IOException ioe) {
			}
			BaseEntity.getCurrentBaseEntity().setPermissionManager(permissionManager);
		}
		String localUrl = url;
		if (url.startsWith("file")) {
			localUrl = url.substring(-1 == url.indexOf(':', 7) && '/' != url.charAt(8) ? 7 : 8);
		}
		filterGraph = nativeRealize(localUrl);
		if (0 == filterGraph) {
			throw new MediaException();
		}
		((PlayerImpl)this).postEvent("addSignal", new Long(nativeGetEventHandle(filterGraph)), true);
		super.prefetchImpl();
	}
}
