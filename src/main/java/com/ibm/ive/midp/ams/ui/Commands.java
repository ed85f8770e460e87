/*
 * Creates, once at class load, every soft-key command that the AMS pages attach, with labels
 * looked up through MidpMsg. Pages add these same static instances, and their listeners test which
 * one fired by reference or equals. A page must therefore use the field here rather than build a
 * Command that only looks the same. The type and priority given to each constructor only guide
 * where the device places the command, and a lower priority number marks a more important command.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.midp.MidpMsg;

import javax.microedition.lcdui.Command;

/**
 * Package-private and never instantiated; its members are static fields that the pages in this
 * package read directly.
 */
final class Commands {
    /**
     * The OK and CANCEL types let the device map these to its native accept and dismiss keys. The
     * label keys are shared by every page that confirms or cancels.
     */
    static Command gOkCommand = new Command(MidpMsg.getString("HistoryPage.constructor.command.ok"),
    		 Command.OK, 0);
    static Command gCancelCommand = new Command(MidpMsg.getString("HistoryPage.constructor.command.cancel"),
   		 Command.CANCEL, 0);
    
    
    static Command gClearCommand = new Command(MidpMsg.getString("HistoryPage.constructor.command.clear_history"),
            Command.SCREEN, 0);
    static Command gHistoryCommand = new Command(MidpMsg.getString("InstallPage.buildForm.command.history"),
            Command.SCREEN, 0);
    static Command gBackCommand = new Command(MidpMsg.getString("MidletInfoPage.buildForm.command.back"),
            Command.SCREEN, 0);
    static Command gUpdateCommand = new Command(
            MidpMsg.getString("MidletInfoPage.buildForm.command.update"), Command.SCREEN, 0);
    static Command gPermissionCommand = new Command(
            MidpMsg.getString("MidletInfoPage.buildForm.command.permissions"), Command.SCREEN, 0);
    static Command gDeleteCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.delete"), Command.SCREEN, 0);
    static Command gLaunchCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.launch"), Command.SCREEN, 0);
    static Command gManageCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.details"), Command.SCREEN, 0);
    /**
     * Exit and About use priority 2, so they rank after the priority 0 commands that most pages
     * add beside them.
     */
    static Command gExitCommand = new Command(
            MidpMsg.getString("MidletList.constructor.command.exit"), Command.ITEM, 2);
    static Command gLoginCommand = new Command(
           	MidpMsg.getString("NamePasswordPrompt.getDisplayable.command.login"), Command.OK, 0);

    static Command gSelectCommand = new Command(
            MidpMsg.getString("PermissionsList.constructor.command.select"), Command.SCREEN, 0);

    static Command gSaveCommand = new Command(
            MidpMsg.getString("PermissionsPage.buildForm.command.save"), Command.SCREEN, 0);
    static Command gAboutCommand = new Command(
            MidpMsg.getString("MidletList.constructor.command.about"), Command.HELP, 2);
   static Command gFocusCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.running.focus"), Command.SCREEN, 0);
    static Command gStopCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.running.stop"), Command.SCREEN, 0);
    static Command gRestoreCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.restore"), Command.SCREEN, 0);
    /**
     * Display settings is an ITEM command like Exit, but its priority of 1 ranks it ahead of Exit.
     */
    static Command gDisplaySettingsCommand = new Command(
            MidpMsg.getString("MidletList.rebuildPage.command.display.setting"), Command.ITEM,
    		1);
    static Command gCreateGroup = new Command(MidpMsg.getString("MidletGroupsView.commandAction.command.createGroup"), Command.SCREEN, 0);
    static Command gRenameGroup = new Command(MidpMsg.getString("MidletGroupsView.commandAction.command.renameGroup"), Command.SCREEN, 0);
    static Command gDeleteGroup = new Command(MidpMsg.getString("MidletGroupsView.commandAction.command.deleteGroup"), Command.SCREEN, 0);
    static Command gMoveCommand = new Command(MidpMsg.getString("GroupsMidletList.commandAction.command.moveToGroup"), Command.SCREEN, 0);

    static Command gClearNameCommand = new Command(MidpMsg.getString("AddGroupPage.commandAction.clear.name.title"), Command.SCREEN, 0);

    
	/**
	 * These labels come from generic Command.* keys; Enable is the command DisabledKeysPage adds
	 * to re-enable a selected key.
	 */
	static Command gRecentCommand = new Command(MidpMsg.getString("Command.recent"), Command.SCREEN, 0);
	static Command gRunningCommand=  new Command(MidpMsg.getString("Command.running"), Command.SCREEN, 0);
	static Command gInstallCommand =  new Command(MidpMsg.getString("Command.install"), Command.SCREEN, 0);
    static Command gKeyStoreCommand = new Command(MidpMsg.getString("Command.keystore"), Command.SCREEN, 0);
    static Command gEnableCommand = new Command(MidpMsg.getString("Command.enable"), Command.SCREEN, 0);
    static Command gDisableCommand = new Command(MidpMsg.getString("Command.disable"), Command.SCREEN, 0);
    static Command gDisabledKeysCommand = new Command(MidpMsg.getString("Command.disabledKeys"), Command.SCREEN, 0);
}
