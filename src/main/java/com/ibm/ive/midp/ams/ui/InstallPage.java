/*
 * Form for entering an install URL, prefilled from the history. A popup of common fragments
 * appends the chosen text to the URL field. History opens a HistoryPage that writes into the same
 * field. OK trims the text and starts installation through AmsMidlet, or goes back to the parent
 * screen when the field is blank.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.server.InstallHistory;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

class InstallPage extends Form implements CommandListener, ItemStateListener, IAmsPage {
    /**
     * Fragments offered in the popup; choosing the first entry adds nothing.
     */
    private static final String[] COMPLETIONS =
        {"...", "http://", "www.", ".com", ".net", ".org", "/"};

    private TextField fLocationEntry;
    private ChoiceGroup fCompletions;
    private Displayable fParent;

    public InstallPage(Displayable parent) {
        super(MidpMsg.getString("InstallPage.constructor.title"));
        fParent = parent;
        create();
    }

    protected void create() {
        append(new StringItem(null, MidpMsg.getString("InstallPage.buildForm.instructions.message")));
        String[] history = InstallHistory.getHistory();
        String s = null;
        // With no history the field starts with null text; otherwise it shows history[0].
        if (history.length > 0)
            s = history[0];
        append(
            fLocationEntry =
                new TextField("URL:", s, 1000, TextField.ANY));
        append(fCompletions = new ChoiceGroup(null, ChoiceGroup.POPUP, COMPLETIONS, null));
        setItemStateListener(this);
        addCommand(Commands.gOkCommand);
        addCommand(Commands.gBackCommand);
        addCommand(Commands.gHistoryCommand);
        addCommand(Commands.gAboutCommand);
        addCommand(Commands.gExitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c.equals(Commands.gExitCommand)) {
            AmsMidlet.getDefault().notifyDestroyed();
        } else if (c.equals(Commands.gAboutCommand)) {
            new AboutPage(this).show();
        } else if (c.equals(Commands.gBackCommand)) {
            AmsMidlet.getDefault().getDisplay().setCurrent(fParent);
        } else if (c == Commands.gHistoryCommand) {
            String[] history = InstallHistory.getHistory();
            boolean[] validationFlags = InstallHistory.getValidationFlags();
            // An empty history shows an info alert instead of an empty list, and dismissing the
            // alert returns to this form.
            if (history.length == 0) {
                Alert empty =
                    new Alert(
                        MidpMsg.getString("InstallPage.commandAction.empty.history.title"),
                        MidpMsg.getString("InstallPage.commandAction.empty.history.message"),
                        null,
                        AlertType.INFO);
                AmsMidlet.getDefault().getDisplay().setCurrent(empty);
            } else
                new HistoryPage(this, fLocationEntry, history, validationFlags).show();
        } else if (c == Commands.gOkCommand) {
            String url = fLocationEntry.getString().trim();
            // A blank or all-space entry such as "   " trims to length 0 and goes back instead of
            // installing.
            if (url == null || url.length() == 0) {
            	AmsMidlet.getDefault().getDisplay().setCurrent(fParent);
            } else {
                AmsMidlet.getDefault().startInstallProcess(url);
            }
        }
    }

    public void itemStateChanged(Item item) {
        if (item == fCompletions) {
            int selection = fCompletions.getSelectedIndex();
            // index 0 is the "..." placeholder entry
            if (selection != 0) {
                String s = fCompletions.getString(selection);
                // Inserting at size() appends the fragment; for example, "foo" plus ".com" gives
                // "foo.com".
                fLocationEntry.insert(s, fLocationEntry.size());
            }
            // Focus moves back to the URL field so typing continues after the fragment.
            AmsMidlet.getDefault().getDisplay().setCurrentItem(fLocationEntry);
        }
    }

    public void show() {
        AmsMidlet.getDefault().getDisplay().setCurrent(this);
    }
}
