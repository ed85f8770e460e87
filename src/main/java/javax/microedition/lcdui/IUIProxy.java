/*
 * Contract for a UI backend: setup, event loop control, per-MIDlet show and dispose,
 * network-activity notices and a permission dialog.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

interface IUIProxy {
	void setExecutionContext(MidletSuiteExecutionContext context);
	void initialize();
	boolean show();
	boolean show(MIDlet midlet);
	void runEventLoop();
	void stopEventLoop();
	void showMidletList();
	void ensureEventLoopIsRunning();
	void dispose();
	void dispose(MIDlet midlet);
	void networkActivityStarted(String session);
	void networkActivityComplete(String session);
	void notifyDestroyed(MIDlet midlet);
	int openPermissionDialog(String title, String[] options, int initialCount);
}
