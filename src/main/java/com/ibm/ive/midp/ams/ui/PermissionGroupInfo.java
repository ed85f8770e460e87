package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.ams.MidpConstants;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * List of permission groups visible to the user when asking permission.  
 * We map each group to a list of permissions that fall into that group.
 */
public class PermissionGroupInfo implements MidpConstants {
	
	/**
	 * Filled only by generateRelationships, together with gGroupTable, so a null check on either
	 * table is enough to trigger the build.
	 */
	private static Hashtable gPermissionGroups;  
	  //maps each permission to the group that it is a part of
	
	private static Hashtable gGroupTable;
	  //maps a group to a list of one or more permissions in that group
	
	/**
	 * Returns a table that maps each permission to the permission group
	 * visible to the user that it belongs to.
	 * @return a table of permissions associated with their groups
 	 */
	public static Hashtable getPermissionGroups() {
		// Both tables are built on the first call of either getter, so callers never see one table
		// without the other.
		if(gPermissionGroups == null) {
			generateRelationships();
		}
        return gPermissionGroups;
     }


	/**
	 *  This method returns a list of permission groups that are visible to the user,
	 * mapped with all of the permission schemes that fall into that group.
	 * This is the reverse of the permission-group hashtable.
	 * @return a list of permission groups associated with corresponding permissions
 	 */
	public static Hashtable getGroupTable(){
	   if(gGroupTable == null) {
			generateRelationships();
		}
        return gGroupTable;
	}
	
	/**
	 * Here we generate the permission groups for both permission group 
	 * hashtables.  When determining a permission for a given scheme, we
	 * will use the gPermissionGroups table.  
	 */ 
	private static void generateRelationships() {
		// The following channels belong to Net_Access permission group:
		gGroupTable = new Hashtable();

		// PermissionsPage treats the first scheme in each vector as the group's representative. It
		// reads that scheme's domain levels and stored preference. Putting a different scheme
		// first changes what the page shows.
		FastVector v = new FastVector(2);		
		v.addElement("javax.microedition.io.Connector.http");
		v.addElement("javax.microedition.io.Connector.https");
		// Group names are looked up literally elsewhere. They form message keys such as
		// "label_Net_Access" and "pref_Net_Access", and PermissionsPage compares against
		// "Net_Access" and "Application_Auto_Invocation". Renaming a group here breaks those
		// lookups.
		gGroupTable.put("Net_Access", v);
 
		// The following channels belong to Low_Level_Net_Access permission group:
		v = new FastVector(5);
		v.addElement("javax.microedition.io.Connector.datagram");
		v.addElement("javax.microedition.io.Connector.datagramreceiver");
		v.addElement("javax.microedition.io.Connector.socket");
		v.addElement("javax.microedition.io.Connector.serversocket");
		v.addElement("javax.microedition.io.Connector.ssl");
		gGroupTable.put("Low_Level_Net_Access", v);

		// The following channels belong to Application_Auto_Invocation permission group:
		v = new FastVector(2);
		v.addElement("javax.microedition.io.PushRegistry");
		v.addElement("javax.microedition.content.ContentHandler");
		gGroupTable.put("Application_Auto_Invocation", v);

		// The following channels belong to Read_User_Data_Access permission group:
		v = new FastVector(4);
		v.addElement("javax.microedition.pim.ContactList.read");
		v.addElement("javax.microedition.pim.EventList.read");
		v.addElement("javax.microedition.pim.ToDoList.read");
		v.addElement("javax.microedition.io.Connector.file.read");
		gGroupTable.put("Read_User_Data_Access", v);

		// The following channels belong to Write_User_Data_Access permission group:
		v = new FastVector(5);
		v.addElement("javax.microedition.pim.ContactList.write");
		v.addElement("javax.microedition.pim.EventList.write");
		v.addElement("javax.microedition.pim.ToDoList.write");
		v.addElement("javax.microedition.io.Connector.file.write");
		v.addElement("javax.microedition.amms.control.tuner.setPreset");
		gGroupTable.put("Write_User_Data_Access", v);

		// The following channels belong to Local_Connectivity permission group:
		v = new FastVector(7);
		v.addElement("javax.microedition.io.Connector.comm");
		v.addElement("javax.microedition.io.Connector.bluetooth.client");
		v.addElement("javax.microedition.io.Connector.obex.client");
		v.addElement("javax.microedition.io.Connector.obex.client.tcp");
		v.addElement("javax.microedition.io.Connector.bluetooth.server");
		v.addElement("javax.microedition.io.Connector.obex.server");
		v.addElement("javax.microedition.io.Connector.obex.server.tcp");
		gGroupTable.put("Local_Connectivity", v);

		// The following channels belong to Multimedia_Recording permission group:
		v = new FastVector(3);
		v.addElement("javax.microedition.media.RecordControl.startRecord");
		v.addElement("javax.microedition.media.control.VideoControl.getSnapshot");
		v.addElement("javax.microedition.amms.control.camera.enableShutterFeedback");
		gGroupTable.put("Multimedia_Recording", v);
		
		// The following channels belong to Smart_Card_Communication permission group:
		v = new FastVector(2);
		v.addElement("javax.microedition.apdu.aid");
		v.addElement("javax.microedition.jcrmi");
		gGroupTable.put("Smart_Card_Communication", v);

		// The following channels belong to Authentication permission group:
		v = new FastVector(1);
		v.addElement("javax.microedition.securityservice.CMSMessageSignatureService");
		gGroupTable.put("Authentication", v);

		// The following channels belong to Location permission group:
		v = new FastVector(3);
		v.addElement("javax.microedition.location.Location");
		v.addElement("javax.microedition.location.Orientation");
		v.addElement("javax.microedition.location.ProximityListener");
		gGroupTable.put("Location", v);

		// The following channels belong to Landmark permission group:
		v = new FastVector(4);
		v.addElement("javax.microedition.location.LandmarkStore.read");
		v.addElement("javax.microedition.location.LandmarkStore.write");
		v.addElement("javax.microedition.location.LandmarkStore.category");
		v.addElement("javax.microedition.location.LandmarkStore.management");
		gGroupTable.put("Landmark", v);

		// The following channels belong to Call_Control permission group:
		v = new FastVector(2);
		v.addElement("javax.microedition.io.Connector.sip");
		v.addElement("javax.microedition.io.Connector.sips");
		gGroupTable.put("Call_Control", v);

		// The following channels belong to Messaging permission group:
		v = new FastVector(6);
		v.addElement("javax.wireless.messaging.sms.send");
		v.addElement("javax.wireless.messaging.sms.receive");
		v.addElement("javax.microedition.io.Connector.sms");
		v.addElement("javax.microedition.io.Connector.mms");
		v.addElement("javax.wireless.messaging.mms.send");
		v.addElement("javax.wireless.messaging.mms.receive");
		gGroupTable.put("Messaging", v);

		// The following channels belong to Restricted_Messaging permission group:
		v = new FastVector(2);
		v.addElement("javax.microedition.io.Connector.cbs");
		v.addElement("javax.wireless.messaging.cbs.receive");
		gGroupTable.put("Restricted_Messaging", v);

		// The following channels belong to Phone_Call permission group:
		v = new FastVector(1);
		v.addElement("javax.microedition.midlet.platformRequest");
		gGroupTable.put("Phone_Call", v);

		// generate the hashtable of permission groups
		gPermissionGroups = new Hashtable();
		// This builds the reverse map. Each scheme currently appears in one group only. If a
		// scheme were listed in two groups, the group enumerated last would win, and Hashtable key
		// order is unspecified.
		for (Enumeration e = gGroupTable.keys() ; e.hasMoreElements() ;) {
			String group = (String)e.nextElement();
			FastVector v2 = (FastVector)gGroupTable.get(group);
			for(Enumeration e2 = v2.elements(); e2.hasMoreElements();){
				// Schemes are the keys and group names are the values. For example,
				// "javax.microedition.io.Connector.https" maps to "Net_Access".
				gPermissionGroups.put(e2.nextElement(),group);
			}
		}		
	}
}
