/*
 * Shows and edits the user's interaction choice for one permission group of an installed MIDlet
 * suite. The constructor takes the group's first scheme and reads that scheme's default and
 * highest levels from the suite's protection domain. buildForm then picks one of three layouts: a
 * fixed message when the highest level is 5 or 1, a read-only summary for "System" suites, or an
 * exclusive choice group with Save and Cancel. Saving writes the selected index and a derived
 * permission mode for every scheme in the group through MidletLoader. Each write is keyed by a
 * suite id built from the MIDlet name and vendor.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.IMidletPermissions;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.PermissionMsg;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.security.midp.ProtectionDomain;
import com.ibm.oti.security.midp.SecurityPolicy;
import com.ibm.oti.vm.VM;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 *   
 *   The PermissionsPage displays a group of permissions that the user can change.
 *
 */
class PermissionsPage extends Form implements CommandListener, IMidletPermissions {

	private static final Font	BOLD_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private Display		fDisplay;
    private Displayable fPreviousDisplayable;
    private String 		fDomainName;   //security domain name
    private String      fScheme;
    private String		fPermissionGroup; // this corresponds to permission list item
	private String		fMidletName;
	private String		fPrivilege;
   
    private int 		fHighestPermissionLevel;
    private int 		fDefaultPermissionLevel;
	
	private boolean 	fAllowedPermission = false;
	private boolean 	fDeniedPermission = false;

	private ChoiceGroup fChoiceGroup;
	private MidletSuiteId fSuiteId;

    public PermissionsPage(Display display, Displayable previousDisplayable, MidletSuiteInfo midletSuiteInfo, String permissionGroup, PermissionsList list) {
        super(MidpMsg.getString("PermissionsPage.constructor.title"));
		if(!VM.callerIsBootstrap())
			throw new SecurityException();

		fPermissionGroup = permissionGroup;
		
        fDisplay = display;
        fPreviousDisplayable = previousDisplayable;

		// The group's first scheme stands for the whole group when reading levels and the stored
		// preference; for "Net_Access" that is the http connector scheme. A group name missing
		// from the group table makes Hashtable.get return null, so this line throws.
		fScheme = (String) ((FastVector)PermissionGroupInfo.getGroupTable().get(fPermissionGroup)).elementAt(0);

		// protection domain name is the security domain name
		fDomainName = midletSuiteInfo.getSecurityDomain();	

		// Get the security domain from security policy
		SecurityPolicy policy = SecurityPolicy.getInstance();
		ProtectionDomain domain = policy.getProtectionDomain(fDomainName);

		fDefaultPermissionLevel = domain.getDefaultPermissionLevel(fScheme);
		fHighestPermissionLevel = domain.getHighestPermissionLevel(fScheme);

		// Highest level 5 leaves nothing to choose but allowed, and level 1 nothing but denied;
		// either flag makes buildForm show only a message with Back.
		if(fHighestPermissionLevel==5)
			fAllowedPermission = true;
		else if(fHighestPermissionLevel==1)
			fDeniedPermission = true;

		fPrivilege = midletSuiteInfo.getPrivilege();
		if(fPrivilege.equals("System"))
       	 	setTitle(MidpMsg.getString("PermissionsPage.privileged.midlet.title"));

	 	Hashtable appProperties = midletSuiteInfo.getAppProperties();
    	fMidletName = (String) appProperties.get("MIDlet-Name");

   		String vendor = (String)appProperties.get("MIDlet-Vendor");
    	// This name and vendor pair keys every metadata and permission-mode read and write below.
    	fSuiteId = new MidletSuiteId(fMidletName, vendor);
        	
        buildForm();
    }

    private void buildForm() {

        this.deleteAll();

		if(fAllowedPermission || fDeniedPermission) {
			append(MidpMsg.getString("PermissionsList.PermissionsGroupChoice.addChoiceGroup.DefaultPermissionMessage",
				new Object[] { fMidletName, fDomainName}));
			addCommand(Commands.gBackCommand);
		}
		else {
			// System suites get a read-only view with only Back, so Save, and with it
			// saveUserChoices and its use of fChoiceGroup, is offered only when fChoiceGroup was
			// built.
			if(fPrivilege.equals("System")) {
				addChoiceGroup();
				addCommand(Commands.gBackCommand);
			}	
			else {
				addChoiceGroup();
        		addCommand(Commands.gSaveCommand);
        		addCommand(Commands.gCancelCommand);
			}
		}

        setCommandListener(this);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == Commands.gSaveCommand) {
			if(!saveUserChoices())
				return;
		}

		// Back, Cancel and a successful Save all return to the previous screen; a failed save
		// stays on this form.
		fDisplay.setCurrent(fPreviousDisplayable);
    }

	/**
	 * True only when the highest level is 4 and blanket sits at index 3; saveUserChoices checks it
	 * before the blanket conflict test.
	 */
	boolean fIsBlanketOptionAvailable;

    private void addChoiceGroup() { 
		fIsBlanketOptionAvailable = false;
 	    String[] choices;
 	    // Choice indexes are fixed: 0 deny, 1 one shot, 2 session, 3 blanket. A lower highest
 	    // level just shortens the array, so level 3 gives three entries and any level other than 3
 	    // or 4 gives two.
 	    if(fHighestPermissionLevel==4) {
			fIsBlanketOptionAvailable = true;
 	    	choices = new String[4];
	        choices[3] = PermissionMsg.getString("interaction_blanket");
	        choices[2] = PermissionMsg.getString("interaction_session");
 	    }
	 	else if(fHighestPermissionLevel==3) {
 	    	choices = new String[3];
	    	choices[2] = PermissionMsg.getString("interaction_session");
		}
		else
			choices = new String[2];
		
 		// add deny choice
		choices[0] = PermissionMsg.getString("interaction_deny");

		// add one shot choice
		choices[1] = PermissionMsg.getString("interaction_oneshot");
	
		// get the preference
		int choice = 0;

		// A stored preference is the choice index as a decimal string, in the form saveUserChoices
		// writes it.
		String pref = MidletLoader.getMetadataEntry(fSuiteId, "com.ibm.ive.midp.IMIDletPermissions", fScheme);
		if (pref != null && pref.length() > 0)
	    	choice = Integer.parseInt(pref);
		else {
			// no stored preference, derive the choice from the domain's default level
			switch (fDefaultPermissionLevel) {
	    		// With no stored preference, default levels map to the index one lower: 2 to one
	    		// shot, 3 to session, 4 to blanket. Any other level, such as 1, selects deny.
	    		case 2:
					choice = 1;
					break;

				case 3:
					choice = 2;
					break;

				case 4:
					choice = 3;
					break;
				
				default:
					choice = 0;
			}
		}

		// system midlets only show the current choice, others get an exclusive choice group
		if(fPrivilege.equals("System")) {
			// Underscores become spaces for the label, so "Net_Access" reads "Net Access".
			String permissionGroup = fPermissionGroup.replace('_',' ');
			StringItem si = new StringItem(permissionGroup,choices[choice]);
			append(si);
			append(MidpMsg.getString("PermissionsPage.permission.note", "System"));
		}
		else {
			String msg = PermissionMsg.getString("pref_" + fPermissionGroup, new String[] {fMidletName});
        	StringItem		desc = new StringItem(null, msg);
        	desc.setFont(BOLD_FONT);
        	append(desc);

			// The stored or derived index preselects the entry the user sees first.
			fChoiceGroup = new ChoiceGroup(null, ChoiceGroup.EXCLUSIVE, choices, null);
			fChoiceGroup.setSelectedIndex(choice, true);

			append(fChoiceGroup);
		}
    }

	/**
	 * Returns false only when the blanket conflict alert is shown, and in that case nothing is
	 * written.
	 */
	private boolean saveUserChoices() {
		
		// the complicating (inconvenient) thing here is setting the blanket option for net access and
		// automatic invocation 
		int selection = fChoiceGroup.getSelectedIndex();
		
		// Blanket may not be set on both Net_Access and Application_Auto_Invocation at once. The
		// other group's stored index is read through its first scheme, and an index of 3 there
		// blocks this save.
		if(fIsBlanketOptionAvailable && (fPermissionGroup.equals("Net_Access") ||
			fPermissionGroup.equals("Application_Auto_Invocation"))
			&& (selection==3)) {
	
			// if we are setting the blanket option for net access or auto invocation user choices,
			// then we make sure that the other one is not set to blanket
			
			// scheme corresponds to the one in the permission_group info
			String otherPermissionGroup = fPermissionGroup.equals("Net_Access") ? 
				"Application_Auto_Invocation" : "Net_Access";

			FastVector schemes = (FastVector) PermissionGroupInfo.getGroupTable().get(otherPermissionGroup);
			String otherScheme = (String) schemes.elementAt(0);
			String otherPref = MidletLoader.getMetadataEntry(fSuiteId, "com.ibm.ive.midp.IMIDletPermissions", otherScheme);
			if (otherPref != null) {
			    	int otherChoice = Integer.parseInt(otherPref);
				if(otherChoice==3) {
					Alert alert = new Alert("","Setting both Application Auto Invocation and " +
						"Net Access to blanket at the same time allows chargeable network access " +
						"without your permission. To avoid this, set one of them to session.", null, AlertType.WARNING);
					// The two-argument setCurrent shows the alert and then returns to this form,
					// so the user can pick again.
					fDisplay.setCurrent(alert, this);
					return false;
				}
			}
		}

		// based on the selection as an index, determine the permission mode
		int permissionMode = 0;
		// Index 0 maps to mode 1 and index 3 to mode 5, the same values the constructor treats as
		// denied and allowed levels; one shot and session both leave mode 0.
		if(selection==0)
			permissionMode = 1;
		else if(selection==3)
			permissionMode = 5;
	

		// get the schemes corresponding to the permission group
     	Hashtable groupTable = PermissionGroupInfo.getGroupTable();
        FastVector permissionSchemes = (FastVector)groupTable.get(fPermissionGroup);
		int count = permissionSchemes.size();
		
		// Every scheme of the group gets the same index and mode, although only the first scheme
		// is read back when the page is built. Each write is skipped when the stored value already
		// matches.
		for(int j=0;j<count;j++) {
		    String scheme = (String)permissionSchemes.elementAt(j);
		    String pref = MidletLoader.getMetadataEntry(fSuiteId, "com.ibm.ive.midp.IMIDletPermissions", scheme);
		    if(pref == null || selection != Integer.parseInt(pref)) { 
		    	// write the new selection out
		    	MidletLoader.setMetadataEntry(fSuiteId, "com.ibm.ive.midp.IMIDletPermissions", scheme, Integer.toString(selection));
		    }

		    if(permissionMode != MidletLoader.getPermissionMode(fSuiteId, scheme)) {
		    	// write the new permission mode out
		    	MidletLoader.setPermissionMode(fSuiteId, scheme, permissionMode);
		    }	
		}
		
		return true;
	}
}
