/*
 * Gives the application manager access to a MIDlet's protected lifecycle methods and
 * package-private fields: the constructor registers the accessor with the current entity's midlet
 * manager, then each method forwards to the wrapped MIDlet or reads or writes its fState and
 * fLifecycleManager.
 */
package javax.microedition.midlet;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.ams.midlet.execution.IMidletAccessor;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.oti.lang.Entity;

class MidletAccessor implements IMidletAccessor {
    private MIDlet fMidlet;

    MidletAccessor(MIDlet m) {
	fMidlet = m;
        MidletEntity e = ((MidletEntity)Entity.getCurrentEntity());
        // This runs inside the MIDlet constructor, so that constructor's instantiation check
        // applies only if setLifecycleManager is called during this registration.
        e.getMidletManager().addAccessor(m, this);
    }

    public void destroyApp(boolean unconditional)
	throws MIDletStateChangeException
    {
	fMidlet.destroyApp(unconditional);
    }
	
    public void pauseApp() {
	fMidlet.pauseApp();
    }
 
    public void startApp() throws MIDletStateChangeException {
	fMidlet.startApp();
    }

    public int getState() {
	return fMidlet.fState;
    }

    public void setState(int state) {
	fMidlet.fState = state;
    }
 
    public void setLifecycleManager(IMidletLifecycleManager m) {
	fMidlet.fLifecycleManager = m;
    }
}
