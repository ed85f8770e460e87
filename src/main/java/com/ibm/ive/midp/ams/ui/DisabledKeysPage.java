/*
 * Lists the key store's disabled keys by X.500 name and lets the user re-enable one. buildList
 * refetches the keys into fKeys and refills the list, so row i always names fKeys[i]. show
 * rebuilds before displaying, and a successful enable rebuilds again so the list matches the key
 * store.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.server.KeyStoreHandler;
import com.ibm.oti.security.provider.X500Principal;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class DisabledKeysPage extends List implements CommandListener, IAmsPage{
	X500Principal[] fKeys;
	IAmsPage fParent;
	
	DisabledKeysPage(IAmsPage parent) {
		super(MidpMsg.getString("DisabledKeysPage.title"), List.IMPLICIT);
		fParent=parent;
	}
	
	void buildList(){
		// Commands are re-added on every rebuild, and in LCDUI adding a command that is already
		// present has no effect.
		deleteAll();
		// 2 selects the disabled keys
		fKeys=KeyStoreHandler.getKeysList(2);
		for(int i=0;i<fKeys.length;i++)
			append(fKeys[i].getName(),null);
		addCommand(Commands.gBackCommand);
		addCommand(Commands.gEnableCommand);
		setCommandListener(this);
	}
	
	public void show() {	
		buildList();
		AmsMidlet.getDefault().getDisplay().setCurrent(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c==Commands.gBackCommand)
			fParent.show();
		else if (c==Commands.gEnableCommand){
			int index=getSelectedIndex();
			String title=null;
			String message=null;
			AlertType type=null;
			// An index of -1 means the list is empty, so there is no key to enable.
			if(index==-1)
				return;
			if(KeyStoreHandler.enableKey(fKeys[index])){
				
				title=MidpMsg.getString("ActionStatus.installSucceded.title");
				message=MidpMsg.getString("KeyStore.enableSuccess");
				type=AlertType.INFO;
				buildList();
				
			}
			else{
				title=MidpMsg.getString("ActionStatus.installFailed.error.title");
				message=MidpMsg.getString("KeyStore.enableFailure");
				type=AlertType.ERROR;
			}
			// After an Alert shown this way is dismissed, the display returns to the screen that
			// was current before it, which is this list.
			Displayable newPage=new Alert(title,message,null, type);
			AmsMidlet.getDefault().getDisplay().setCurrent((Alert)newPage);
		}
	}
}
