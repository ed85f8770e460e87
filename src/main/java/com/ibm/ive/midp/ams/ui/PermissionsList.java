package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.vm.VM;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class shows a list of permission groups for a particular security domain. When the user presses select
 * command on the list item, detail permission page is shown. 
 */
public class PermissionsList extends List implements CommandListener, IAmsPage {

	/**
	 * Joined with a group name to form the display-label key, e.g. "label_Location".
	 */
	private final static String LABEL_PREFIX = "label_";


    MidletSuiteInfo		fMidletSuiteInfo;
    IAmsPage			fParent;
    FastVector  fSupportedGroups;

    public PermissionsList(IAmsPage parent, MidletSuiteInfo midletSuiteInfo) {
        super(MidpMsg.getString("PermissionsList.constructor.title"),List.IMPLICIT);
		// Only bootstrap callers may build this screen; any other caller gets a SecurityException.
		if(!VM.callerIsBootstrap())
			throw new SecurityException();

		fParent = parent;
		fMidletSuiteInfo = midletSuiteInfo;
		create();
    }

    void create() {
		// protection domain name is the security domain name
		String domainName = fMidletSuiteInfo.getSecurityDomain();

		// Get the security domain from security policy
		SecurityPolicy policy = SecurityPolicy.getInstance();
		ProtectionDomain domain = policy.getProtectionDomain(domainName);

		// For an unknown domain the list stays empty, with no commands or listener.
		// fSupportedGroups then stays null, but nothing reads it.
		if(domain==null)
			return;

		fSupportedGroups = new FastVector();

		// For each permission in the protection domain, if the permission group for this permission is not in the list
		// add it and append it
		Enumeration permissionNames = domain.getPermissionNames();
		Hashtable permissionGroups = PermissionGroupInfo.getPermissionGroups();
		while(permissionNames.hasMoreElements()) {
	    	// Permissions that belong to no group yield null and are skipped.
	    	String name = (String)permissionGroups.get(permissionNames.nextElement());
			// Each group is added once, and in the same order as the list entries. Row index n
			// therefore names fSupportedGroups element n, which commandAction relies on.
			if(name != null && !fSupportedGroups.contains(name)) {
				fSupportedGroups.addElement(name);
				append(PermissionMsg.getString(LABEL_PREFIX + name), null);
			}
		}

        addCommand(Commands.gSelectCommand);		
        addCommand(Commands.gBackCommand);
		
        // On an IMPLICIT list this makes choosing a row arrive as gSelectCommand.
        setSelectCommand(Commands.gSelectCommand);
        setCommandListener(this);
    }


    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == Commands.gBackCommand) {
            fParent.show();
	} else if (cmd == Commands.gSelectCommand) {
	    int item = getSelectedIndex();
	    // getSelectedIndex returns -1 when the list has no rows.
	    if(item == -1)
		return;
	    Display display = AmsMidlet.getDefault().getDisplay();
	    PermissionsPage permissionspage =
		new PermissionsPage(display, disp, fMidletSuiteInfo, (String)fSupportedGroups.elementAt(item), this);
	    display.setCurrent(permissionspage);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.ive.midp.ams.ui.IAmsPage#show()
     */
    public void show() {
        Display display = AmsMidlet.getDefault().getDisplay();
        display.setCurrent(this);
    }

}
