/*
 * Plays the tone sequence held by its ToneControl. It wraps the sequence bytes in a single-track
 * Standard MIDI File, spools that file to disk and then prefetches it through MIDIPlayer. When
 * there is no sequence, prefetch leaves no handle open and the duration reports zero.
 */
package com.ibm.media.midi;

import com.ibm.media.tone.ToneControlImpl;
import com.ibm.oti.multimidlet.BaseEntity;
import com.ibm.oti.security.midp.PermissionManager;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.MediaException;

public class ToneSequencePlayer extends MIDIPlayer {
	protected void init() {
	}

	protected void realizeImpl() throws MediaException {
		addControl(new ToneControlImpl(this));
		addControl(new MIDIVolumeControl(this));
	}

	protected void prefetchImpl() throws MediaException {
		// get the ToneControl
		ToneControlImpl toneControl = (ToneControlImpl)getControl("ToneControl");

		// verify there is a sequence to play
		if(null == toneControl.getSequence()) {
			// Returning here skips super.prefetchImpl, so handle stays zero and start and stop do
			// nothing.
			return;
		}

		// create the spooler file
		createSpooler(".mid");
		// createSpooler has just pointed super.url at a new .mid spool file and marked it for
		// deletion on close. The permission manager is cleared while the file is written and
		// restored in finally.
		FileConnection fileConnection = null;
		PermissionManager permissionManager = PermissionManager.getManager(); 
		BaseEntity.getCurrentBaseEntity().setPermissionManager(null);
		try {
			fileConnection = (FileConnection)Connector.open(super.url);
			fileConnection.create();

			// stream this data to the file connection as a valid MIDI file
			DataOutputStream dataOutputStream = fileConnection.openDataOutputStream();

			// Marker: MThd	(4 bytes)
			dataOutputStream.write((byte)'M');
			dataOutputStream.write((byte)'T');
			dataOutputStream.write((byte)'h');
			dataOutputStream.write((byte)'d');

			// length: 6 (4 bytes)
			dataOutputStream.write((byte)0);
			dataOutputStream.write((byte)0);
			dataOutputStream.write((byte)0);
			dataOutputStream.write((byte)6);

			// format: 0 (2 bytes)
			dataOutputStream.write((byte)0);
			dataOutputStream.write((byte)0);

			// number of tracks: 1 (2 bytes)
			dataOutputStream.write((byte)0);
			dataOutputStream.write((byte)1);

			// ticks per quarter note: 512 (2 bytes)
			dataOutputStream.write((byte)2);
			dataOutputStream.write((byte)0);

			// Marker: MTrk	(4 bytes)
			dataOutputStream.write((byte)'M');
			dataOutputStream.write((byte)'T');
			dataOutputStream.write((byte)'r');
			dataOutputStream.write((byte)'k');

			// length: LENGTH_OF_TRACK + 4 (4 bytes)
			int length = toneControl.getSequence().length + 4;
			// The 4 extra bytes are the end-of-track event written after the sequence. The length
			// goes out big-endian, so a 100-byte sequence gives 104, written as 0, 0, 0, 104.
			dataOutputStream.write((byte)((length >> 24) & 0xff));
			dataOutputStream.write((byte)((length >> 16) & 0xff));
			dataOutputStream.write((byte)((length >> 8) & 0xff));
			dataOutputStream.write((byte)(length & 0xff));

			// write out our buffer binary data
			dataOutputStream.write(toneControl.getSequence());

			// Marker: End of track:  (4 bytes)
			dataOutputStream.write((byte)0);
			dataOutputStream.write((byte)0xff);
			dataOutputStream.write((byte)0x2f);
			dataOutputStream.write((byte)0);

			dataOutputStream.close();

		} catch(IOException e) {
			// Any write failure becomes a MediaException. The spool file stays marked for deletion
			// on close.
			throw new MediaException();
		} finally {
			try {
				if(null != fileConnection) {
					fileConnection.close();
				}
			} catch(IOException e) {
			}
			BaseEntity.getCurrentBaseEntity().setPermissionManager(permissionManager);
		}

		// now call the main prefetch method
		super.prefetchImpl();
	}

	/**
	 * Zero is returned only when there is no sequence, which matches prefetchImpl leaving the
	 * player without a handle in that case.
	 */
	protected long getDurationImpl() {
		// get the tone control
		ToneControlImpl toneControl = (ToneControlImpl)getControl("ToneControl");

		// if it has no sequence, the duration is zero
		if(null == toneControl.getSequence()) {
			return 0;
		}

		// otherwise it's unknown
		return TIME_UNKNOWN;
	}
}
