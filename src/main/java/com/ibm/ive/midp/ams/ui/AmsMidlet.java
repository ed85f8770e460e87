/*
 * Serves as both the AMS MIDlet and its UI manager. It keeps one instance in gDefault, which only
 * bootstrap-loaded callers can reach. The constructor sets this object as the lifecycle manager of
 * the current MIDlet entity and installs a display listener that hides the window when it is
 * closed. It also registers for launcher and installer events. launchMidlet shows a busy cursor
 * and sets fLaunchInitiated, and midletLaunched clears both, so the cursor is reset only for
 * launches started from this UI. Many lifecycle and listener methods are empty or return fixed
 * values.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.core.IAmsUI;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.core.IMidletSuiteInstallerListener;
import com.ibm.ive.midp.ams.core.IMidletSuiteLauncherListener;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.ive.midp.ams.server.KeyStoreHandler;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.ive.midp.ams.server.MidletSuiteLauncher;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.vm.VM;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Implementation of IAmsUI: acts as a "manager" of displayables for the
 * application.
 * <p>
 * For simplicity, the default AMS UI implementation also uses this class as the
 * MIDP MIDlet class for the AMS. Direct access by other MIDlets is not
 * permitted (manually creating an AmsMidlet will raise a security exception).
 * Rather use AmsMidlet.getDefault() to access the (one) instance of AmsMidlet
 * if an instance of this class is needed.
 */
public class AmsMidlet extends MIDlet implements IAmsUI,
		IMidletLifecycleManager, IMidletSuiteLauncherListener,
		IMidletSuiteInstallerListener {

	/**
	 * Set by the constructor. getDefault returns null until an AmsMidlet has been constructed.
	 */
	private static AmsMidlet gDefault;

	private Display fDisplay;

	private MidletList fMidletList;
	/**
	 * True from a launchMidlet call that reaches the launcher until the next midletLaunched event.
	 */
	private boolean fLaunchInitiated;

	// A few global declarations for use by others in this package
	public static Font gNormal = Font.getDefaultFont();
	/**
	 * gItalic is a medium-size italic system font, shared with other classes in this package.
	 */
	public static Font gItalic = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_ITALIC, Font.SIZE_MEDIUM);

	/**
	 * Refused with a SecurityException for callers not loaded by the bootstrap class loader.
	 */
	public static AmsMidlet getDefault() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		return gDefault;
	}

	public AmsMidlet() {
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		// gDefault is set first, so the rest of the setup, and any code it calls, can already
		// reach this instance through getDefault.
		gDefault = this;		
		// The current entity is cast to MidletEntity, so this object must be constructed while a
		// MIDlet entity is current. Its manager then routes lifecycle calls such as resumeRequest
		// and notifyDestroyed to this object.
		MidletEntity me = (MidletEntity) Entity.getCurrentEntity();
		MidletManager manager = me.getMidletManager();
		manager.getAccessor(this).setLifecycleManager(this);
		// Closing the display window calls hide through this listener, so the window is hidden
		// instead of the MIDlet being destroyed.
		manager.setDisplayListener(new AmsDisplayListener(this));
		fMidletList = new MidletList();
		fDisplay = Display.getDisplay(this);
		// The listeners are added last, once fMidletList and fDisplay exist, because the callbacks
		// use both.
		MidletSuiteLauncher.getDefault().addListener(this);
		MidletSuiteInstaller.getDefault().addListener(this);
	}

	public Display getDisplay() {
		return fDisplay;
	}

	protected void destroyApp(boolean boolean1)
			throws MIDletStateChangeException {
		// empty implementation
	}

	protected void pauseApp() {
		// empty implementation
	}

	protected void startApp() throws MIDletStateChangeException {
		show();
	}

	public void launchMidlet(MidletSuiteInfo appSuiteInfo) {
		// check to see if it has been disabled
		if (KeyStoreHandler.isDisabled(appSuiteInfo.getCertificateSubject())) {
			// it has been disabled
			// Alert
			String appName = (String) appSuiteInfo.getAppProperties().get(
					"MIDlet-Name"); //$NON-NLS-1$
			String title = MidpMsg.getString("MidletList.launchMidlet.error.title"); //$NON-NLS-1$
			String error = MidpMsg.getString(
					"MidletList.launchMidlet.error.message1", appName); //$NON-NLS-1$
			Alert alert = new Alert(title, error, null, AlertType.ERROR);
			fDisplay.setCurrent(alert);
			return;
		}

		// Reached only when the suite's certificate subject is not disabled. The flag lets
		// midletLaunched turn off the busy cursor that is shown here.
		fLaunchInitiated = true;
		Device.showBusyCursor(true);
		// A successful launch records the suite's storage name in the recent-launch history. On
		// failure the cursor is reset here, and an error alert names the suite through its
		// MIDlet-Name property.
		if (MidletSuiteLauncher.getDefault()
				.launchMidletSuite(appSuiteInfo, null, null)) {
			RecentLaunchHistory.addToHistory(appSuiteInfo.getStorageName());
		} else {
			Device.showBusyCursor(false);
			String appName = (String) appSuiteInfo.getAppProperties().get(
					"MIDlet-Name"); //$NON-NLS-1$
			String title = MidpMsg.getString("MidletList.launchMidlet.error.title"); //$NON-NLS-1$
			String error = MidpMsg.getString(
					"MidletList.launchMidlet.error.message", appName); //$NON-NLS-1$
			Alert alert = new Alert(title, error, null, AlertType.ERROR);
			fDisplay.setCurrent(alert);
		}
	}

	public void show() {
		fMidletList.show();
		// Setting the current displayable again brings the display to the front, also when a
		// suite's display covers it and the list was not its current page.
		fDisplay.setCurrent(fDisplay.getCurrent());
	}

	public void hide() {
		// Hides the native window through hideDisplayPeer. The MIDlet keeps running and can be
		// shown again with show.
		AmsMidlet.this.hideDisplayPeer(fDisplay);
	}

	protected native void hideDisplayPeer(Display display);

	public IInstallAdviser getInstallAdviser(boolean isManualInstall,
			String source) {
		// A manual install uses the MIDlet list's adviser for that source. Any other install gets
		// a ConsoleInstallListener on this display.
		if (isManualInstall) {
			return fMidletList.getInstallAdviser(source);
		} else {
			return new ConsoleInstallListener(fDisplay);
		}
	}

	public boolean isMidletRunning(String midletName) {
		return false;
	}

	public void bringMidletToFront(String midletName) {
	}

	public void launchMidlet(String midletName) {
	}

	public void shutdownMidlet(String midletName) {
	}

	public int getMidletState(String midletName) {
		return 0;
	}

	public void launch(String className) {
	}

	public void launch(MIDlet midlet) {
	}

	public void allowInstantiation() {
	}

	public boolean instantiationAllowed() {
		return false;
	}

	public void incrementInstanceCount() {
	}

	/**
	 * A resume request brings the AMS list back to the front, and notifyDestroyed below only hides
	 * the window.
	 */
	public void resumeRequest(MIDlet midlet) {
		show();
	}

	public void notifyDestroyed(MIDlet midlet) {
		hide();
	}

	public void notifyPaused(MIDlet midlet) {
	}

	public void startInstallProcess(String startupMessage) {
		fMidletList.startInstallProcess(startupMessage);
	}

	public void bringSuiteToFront() {
	}

	public void showMessage(String message, String details) {
		Alert alert = new Alert(message, details, null, AlertType.INFO);
		fDisplay.setCurrent(alert);
	}

	public void execute(Runnable command) {
		// Queues the command with callSerially, so it runs on the display's event thread after
		// pending events.
		Display.getDisplay(this).callSerially(command);
	}

	public boolean isMidletInForeground(String appName) {
		return true;
	}

	public void sendMidletToBackground(String midletName) {
	}

	public void pauseMidlet(String midletName) {
	}

	public void resumeMidlet(String midletName) {
	}

	// IMidletSuiteInstallerListener implementation ----------------------------

	public void midletSuiteInstalled(MidletSuiteInfo suiteInfo, boolean upgrade) {
	}

	public void midletSuiteInstallFailed(int reason, String name, String reasonText) {
	}

	public void midletSuiteUninstalled(MidletSuiteInfo suiteInfo) {
		// The list is refreshed, and the suite is dropped from the recent-launch history, so
		// neither one still shows the removed suite.
		fMidletList.update();
		RecentLaunchHistory.removeFromHistory(suiteInfo.getStorageName());
	}

	// IMidletSuiteLauncherListener implementation -----------------------------

	public void midletLaunched(String suiteName, String storageName,
			String midletName) {
		// Launches that this UI did not start leave the flag false, so the cursor is left alone
		// for them.
		if (fLaunchInitiated) {
			Device.showBusyCursor(false);
			fLaunchInitiated = false;
		}
	}

	public boolean midletLaunching(String suiteName, String storageName,
			String midletName) {
		return true;
	}

	public void midletPaused(String suiteName, String storageName,
			String midletName) {
	}

	public void midletResumed(String suiteName, String storageName,
			String midletName) {
	}

	public void midletShuttingDown(String suiteName, String storageName,
			String midletName) {
	}

	public void midletSuiteUnresponsive(String suiteName, String storageName) {
	}

	public void midletSuiteExit(String suiteName, String storageName) {
	}

	public boolean midletSuiteLaunching(String suiteName, String storageName) {
		return true;
	}

	public void midletSuiteShuttingDown(String suiteName, String storageName) {
	}
}
