package com.ibm.oti.pushregistry;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Push handler for alarm-based push entries
 */
public class PushAlarmHandler implements IPushHandler {

	Entry fEntry;
	private long fTime;
	private TimerTask fTask;
	/**
	 * Counts scheduled alarms across all handlers. The shared timer is created when the count
	 * leaves 0 and cancelled when it returns to 0.
	 */
	private static int alarms = 0;
	private static Timer timer = null;

	public PushAlarmHandler() {}
	
	/* (non-Javadoc)
	 * @see com.ibm.oti.pushregistry.IPushHandler#register()
	 */
	public void register(Entry entry) {
		fEntry = entry;
	}


	/* (non-Javadoc)
	 * @see com.ibm.oti.pushregistry.IPushHandler#unregister()
	 */
	public void unregister(Entry entry) {
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.oti.pushregistry.IPushHandler#start()
	 */
	public void start(Entry entry) {
		// no alarm time yet: registerAlarm sets it through restart
		if (fTime == 0) return;
		if (fTask != null) stop(entry);
		// When it fires, the task launches the entry's MIDlet and removes the entry from the
		// default registry.
		fTask = new TimerTask() {
			public void run() {
				PushRegistry.getDefault().runMidlet(fEntry, null);
				/* Remove the now-expired alarm-entry */
				PushRegistry.getDefault().unregisterConnection(fEntry.getConnection());
			}
		};
		if (timer == null)
			timer = new Timer();
		// fTime is absolute milliseconds. If it is already past, Timer runs the task at once.
		timer.schedule(fTask, new Date(fTime));
		alarms++;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.oti.pushregistry.IPushHandler#stop()
	 */
	public void stop(Entry entry) {
		// With no pending task this returns early, so the shared count is never decremented twice.
		if (fTask == null) return;
		fTask.cancel();
		fTask = null;
		alarms--;
		if (alarms == 0) {
			timer.cancel();
			timer = null;
		}
	}


	/**
	 * Returns the previous alarm time, or 0 if none was set.
	 */
	public long restart(long time)
	{
		long alarm = fTime;
		fTime = time;
		// keep the shared timer alive while the alarm is rescheduled
		alarms++;
		// If nothing was pending, stop returns early, and the next line undoes the increment.
		stop(fEntry);
		alarms--;
		start(fEntry);
		return alarm;
	}
}
