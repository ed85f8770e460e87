/*
 * Platform request that installs a MIDlet suite from a URL on a background thread behind a
 * progress page. setData must supply the URL and owning MIDlet first; performRequest then launches
 * the thread and returns true at once, before the install finishes.
 */
package com.ibm.ive.midp;

import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.server.requests.InstallMidletSuiteRequest;
import com.ibm.ive.midp.ams.communications.RequestDispatcherAccess;
import com.ibm.ive.midp.ams.ui.AmsMidlet;
import com.ibm.ive.midp.ams.ui.InstallProgressPage;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

class AmsInstallRequest extends PlatformRequestHandler {
	String fUrl;
	MIDlet fMidlet;
	public boolean performRequest() {
		try {
			startInstallProcess();
		} catch (AmsException e) {
			System.err.println(MidpMsg.getString("PlatformRequest.performRequest.InstallError")); //$NON-NLS-1$
			e.printStackTrace();
			return false;
		}
		return true;
	}
	protected void startInstallProcess() throws AmsException {
		// Performs the installation in another thread.
		new Thread() {
			public void run() {
				// Holding gInstallLock across the whole screen swap and install keeps other
				// holders of that lock from interleaving with it.
				synchronized(gInstallLock) {
					Display display= Display.getDisplay(fMidlet);
					DisplayAccess.callPauseSetCurrent(display);
					Displayable current= display.getCurrent();
					// With nothing on screen, a blank form is substituted so there is still
					// something to restore afterwards.
					if (current == null) {
						current= new Form(""); //$NON-NLS-1$
					}
					DisplayAccess.callSetCurrentImpl(display, new InstallProgressPage(null, fUrl));					
					InstallMidletSuiteRequest rq = new InstallMidletSuiteRequest(
							fUrl, true, false, ""); //$NON-NLS-1$
	                // The previous screen comes back only after this call returns.
	                RequestDispatcherAccess.getDispatcher().sendSyncRequest(rq);
	        		DisplayAccess.callSetCurrentImpl(display, current);
					DisplayAccess.callUnpauseSetCurrent(display);					
				}
			}
		}.start();
	}
	
	public boolean mustExit() {
		return false;
	}
	public void setData(String url, MIDlet midlet) {
		fUrl= url.trim();
		// A request of the AMS itself (no MIDlet) shows its progress on the AMS display.
		fMidlet= midlet != null ? midlet : AmsMidlet.getDefault();
	}
}
