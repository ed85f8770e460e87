/*
 * Shows a chooser screen that lists this suite's MIDlets, with icons where they load, and passes
 * the chosen one to a lifecycle manager to start. The constructor builds the list from the current
 * entity's MidletManager, and startApp puts it on the display. commandAction then turns the
 * selected row into a MIDlet number for launch, or ends the suite on Exit. Both the constructor
 * and commandAction throw SecurityException unless VM.callerIsBootstrap accepts the caller.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.midlet.execution.IMidletLifecycleManager;
import com.ibm.ive.midp.ams.midlet.execution.MidletManager;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.vm.VM;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

class MidletSuite extends MIDlet implements CommandListener {
    private IMidletLifecycleManager fAppManager;
    private List fMIDletList;
    private Command fExit;
    private MidletManager fMidletManager;

    public MidletSuite(IMidletLifecycleManager aAppManager) {
        if (!VM.callerIsBootstrap()) {
            throw new SecurityException();
        }

        fAppManager = aAppManager;

        fMIDletList = new List("MIDletSuite", List.IMPLICIT);

        // Populate list with midlet names and icons
        fMidletManager =
            ((MidletEntity)Entity.getCurrentEntity()).getMidletManager();
        String[] midletNames = fMidletManager.getMidletNames();
        String[] midletIconNames = fMidletManager.getMidletIconNames();

        // Row i uses entry i of both arrays, so the icon-name array must be at least as long as
        // the name array.
        for (int i = 0; i < midletNames.length; i++) {
            Image image = null;
            // If an entry is null or its image fails to load, the row is appended with a null
            // image and shows text only.
            if (midletIconNames[i] != null) {
                try {
                    image = Image.createImage(midletIconNames[i]);
                } catch (IOException e) {
                    // image is already null so just continue
                }
            }
            fMIDletList.append(midletNames[i], image);
        }

        // Select first item in list so highlight will be seen
        // if a midlet is launched and then the user returns to
        // this screen.
        if (midletNames.length > 0) {
            fMIDletList.setSelectedIndex(0, true);
        }

        // Hook commands to list
        fMIDletList.setCommandListener(this);
        fExit =
            new Command(
                MidpMsg.getString("Displayable.ExitCommand"),
                Command.SCREEN,
                0);

        fMIDletList.addCommand(fExit);
    }

    protected void destroyApp(boolean unconditional)
        throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(fMIDletList);
    }

    public void commandAction(Command c, Displayable d) {
        if (!VM.callerIsBootstrap()) {
            throw new SecurityException();
        }

        if (c == List.SELECT_COMMAND) {
            // MIDlet numbers start at 1, so the first row (index 0) launches MIDlet 1.
            launch(
                fMIDletList.getSelectedIndex() + 1
            );
        } else if (c == fExit) {
            // This only reports destruction; destroyApp has no cleanup to run.
            notifyDestroyed();
        }
    }

    private void launch(int aMIDletNumber) {
        String className = fMidletManager.getClassName(aMIDletNumber);
        fAppManager.launch(className);
    }
}
