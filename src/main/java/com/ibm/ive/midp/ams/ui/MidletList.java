/*
 * Shows one page of the application manager: either the names of the MIDlet categories or a list
 * of installed MIDlet suites, and turns each command on it into a launch, delete, move, manage,
 * install or group action. Opening a category creates a child MidletList that holds this page as
 * its parent and the category name, and getRoot walks back up that parent chain. Each rebuild
 * clears the items and commands, refills fMidlets so that each visible string maps to its suite
 * info, and then adds the commands again. Prompts, dialogs and installs run on new threads,
 * because the prompts block the calling thread until they are answered.
 */
package com.ibm.ive.midp.ams.ui;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.ManifestUtil;
import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.ams.AmsException;
import com.ibm.ive.midp.ams.core.IInstallAdviser;
import com.ibm.ive.midp.ams.data.MidletSuiteInfo;
import com.ibm.ive.midp.ams.server.MidletCategories;
import com.ibm.ive.midp.ams.server.MidletStorage;
import com.ibm.ive.midp.ams.server.MidletSuiteInstaller;
import com.ibm.oti.midlet.help.MidletLoader;
import com.ibm.oti.midlet.help.MidletSuiteId;
import com.ibm.oti.vm.VM;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The first page of AMS
 */
class MidletList extends List implements CommandListener, IMidletDisplayPage {
	/**
	 * Page that Back returns to; null marks the root page, and getRoot casts each non-null parent
	 * to MidletList.
	 */
	private IAmsPage fParent;
	/**
	 * Category this page lists; null on the root, which then shows either the categories or every
	 * suite, depending on isShowingCategories.
	 */
	private String fCategory;
	protected Display fDisplay;
	/**
	 * Maps each string from getMidletString to its suite info, and lookups use the selected item's
	 * text. Two suites with the same name and version give one key, so the later one wins. In
	 * category view the map stays empty.
	 */
	protected Hashtable fMidlets;
	/**
	 * Child category page opened last from this page; update() rebuilds that page instead of this
	 * one, and show() clears it.
	 */
	private MidletList fCurrentPage;

	public MidletList() {
		super(
			MidpMsg.getString("UEIHandler.launchingAMS.title"),
			List.IMPLICIT);
		// The constructor refuses to build a page unless VM.callerIsBootstrap reports a bootstrap
		// caller.
		if (!VM.callerIsBootstrap()) {
			throw new SecurityException();
		}
		fDisplay = Display.getDisplay(AmsMidlet.getDefault());
		setCommandListener(this);
	}
	
	public MidletList(IAmsPage parent, String category) {
		this();
		fParent = parent;
		fCategory = category;
	}

	/**
	 * Returns the selected MIDlet suite's info.
	 */
	protected MidletSuiteInfo getMidletSuiteInfo(int index) {
		// The key is the visible text of the item, so this resolves only on a suite list. In
		// category view it returns null, and the index must be valid for getString.
		String key = getString(index);
		return (MidletSuiteInfo) fMidlets.get(key);
	}

	/**
	 * Returns a MIDlet string to be inserted into the display list.
	 */
	public static String getMidletString(Hashtable properties) {
		String name = (String) properties.get("MIDlet-Name"); //$NON-NLS-1$
		String version = (String) properties.get("MIDlet-Version"); //$NON-NLS-1$
		// For example, MIDlet-Name "Chess" and MIDlet-Version "1.0" give "Chess - 1.0"; a missing
		// attribute appears as "null" through string concatenation.
		return name + " - " + version; //$NON-NLS-1$
	}

	/**
	 * Deletes the selected MIDlet.
	 */
	boolean deleteMidlet() {
		MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(getSelectedIndex());

		try {	
			// On AmsException an info alert replaces the screen and false is returned; the caller
			// in startDeletionProcess ignores the result.
			MidletSuiteInstaller.getDefault().uninstallMidletSuite(midletSuiteInfo);		
			return true;
		} catch(AmsException e) {
			Logger.getDefault().log(getClass(), "Midlet deletion failed: " + e.getMessage()); //$NON-NLS-1$
			String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletList.deleteMidlet.error.resource_in_use"); //$NON-NLS-1$
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			fDisplay.setCurrent(alert);		
			return false;
		}
	}

	/**
	 * Displays the manage page.
	 */
	void handleDetails() {
		MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(getSelectedIndex());
		new ManageMidletPage(this, midletSuiteInfo).show();
	}
	
	boolean isShowingCategories() {
		// Category view appears only on the root page (no category) while the display settings are
		// in category mode; a child page always lists suites.
		if (DisplaySettings.isInCategoryMode() && fCategory == null) {
			return true;
		}
		return false;
	}
	
	private void handleDefaultSelection() {
		// Without pointer events, the implicit SELECT opens a category or launches the suite. With
		// pointer events it does nothing, and the explicit Select and Launch commands added by the
		// build methods take over.
		if (!Device.hasPointerEvents()) {
			if (isShowingCategories()) {
				showCategory();
			} else {
				AmsMidlet.getDefault().launchMidlet(getMidletSuiteInfo(getSelectedIndex()));
			}
		}
	}
	
	private void handleDeletion() {
		MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(getSelectedIndex());
		String privilege = midletSuiteInfo.getPrivilege();
		// System and Update suites cannot be deleted; an info alert names the privilege.
		// handleMove blocks only System.
		if (privilege != null && (privilege.equals("System") || privilege.equals("Update"))) { //$NON-NLS-1$ //$NON-NLS-2$
			String title = MidpMsg.getString("MidletList.launchMidlet.error.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletList.delete.info", privilege); //$NON-NLS-1$
			fDisplay.setCurrent(new Alert(title, message, null, AlertType.INFO));
		} else {
			startDeletionProcess();
		}
	}
	
	private void handleMove() {
		final MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(getSelectedIndex());
		String privilege = midletSuiteInfo.getPrivilege();
		
		if (privilege != null && privilege.equals("System")) { //$NON-NLS-1$
			String title = MidpMsg.getString("MidletList.launchMidlet.error.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletList.move.info", privilege); //$NON-NLS-1$
			fDisplay.setCurrent(new Alert(title, message, null, AlertType.INFO));		
		} else {
			// The category dialog blocks until it is answered, so it runs on its own thread.
			// Afterwards getRoot().show(info) opens the suite's new category page in category
			// mode, or rebuilds the root otherwise.
			new Thread() {
				public void run() {
					new CategorySelectionPage(midletSuiteInfo).showDialog(AmsMidlet.getDefault().getDisplay());
					getRoot().show(midletSuiteInfo);
				}
			}.start();
		}
	}

	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(Command, Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.equals(Commands.gExitCommand)) {
			AmsMidlet.getDefault().notifyDestroyed();
		} else if (c.equals(Commands.gAboutCommand)) {
			new AboutPage(this).show();
		} else if (c == Commands.gBackCommand) {
			fParent.show();		
		} else if (c == List.SELECT_COMMAND) {
			handleDefaultSelection();			
		} else if (c == Commands.gDeleteCommand) {
			handleDeletion();
		} else if (c == Commands.gLaunchCommand) {
			AmsMidlet.getDefault().launchMidlet(getMidletSuiteInfo(getSelectedIndex()));
		} else if (c == Commands.gManageCommand) {
			handleDetails();
		} else if (c == Commands.gDisplaySettingsCommand) {
			new DisplaySettingsPage(this).show(); 
		} else if (c == Commands.gMoveCommand) {
			handleMove();
		} else if (c == Commands.gDeleteGroup) {
			deleteGroup();
		} else if (c == Commands.gRenameGroup) {
			renameGroup();
		} else if (c == Commands.gSelectCommand) {
			// An empty list has no selection to open.
			if (size() == 0) {
				return;
			}
			showCategory();
		} else if (c == Commands.gRecentCommand) {
			new RecentLaunchList(this).show();
		} else if (c == Commands.gRunningCommand) {
			new RunningMidletList(this).show();
		} else if (c == Commands.gInstallCommand) {
			new InstallOptions(this).show();
		} else if (c == Commands.gKeyStoreCommand) {
			new KeyStorePage(this).show();
		}
	}

	void startInstallProcess(final String url) {
		// The progress page is shown first and passed to the installer as its adviser, so the
		// installer on the new thread reports to a screen that is already current.
		final InstallProgressPage page= new InstallProgressPage(this, url);
		page.show();
		new Thread() {
			public void run() {
				MidletSuiteInstaller.getDefault().installMidletSuite(url, page, false, null);			
			}
		}.start();
	}

	/**
	 * Used to start the deletion process in a different thread than the UI thread.
	 */
	void startDeletionProcess() {
		new Thread() {
			public void run() {
				// The selection is read when the thread runs, not when the command arrived. The
				// message is built from the MIDlet names (only when the suite has more than one),
				// then any record stores, then the confirmation. For example, two MIDlets and null
				// from listStores give a header, two name lines and the question.
				MidletSuiteInfo midletSuiteInfo = getMidletSuiteInfo(getSelectedIndex());
				String[] midletNames = midletSuiteInfo.getMIDletNames();
				int count = midletNames.length;
				StringBuffer b = new StringBuffer();
		
				if (count > 1) {
					b.append(
						MidpMsg.getString(
							"MidletList.multipleMidlets",
							(String) midletSuiteInfo.getAppProperties().get("MIDlet-Name"))); //$NON-NLS-1$
		
					for (int j = 0; j < count; j++) {
						b.append(midletNames[j] + "\n"); //$NON-NLS-1$
					}
				}
		
				Hashtable appProperties = midletSuiteInfo.getAppProperties();
				String name = (String) appProperties.get("MIDlet-Name"); //$NON-NLS-1$
				String vendor = (String) appProperties.get("MIDlet-Vendor"); //$NON-NLS-1$
				String[] stores = MidletLoader.listStores(new MidletSuiteId(name, vendor));
				if (stores != null) {
					b.append(MidpMsg.getString("MidletList.recordStores", name)); //$NON-NLS-1$
					for (int i = 0; i < stores.length; i++) {
						b.append(stores[i] + "\n"); //$NON-NLS-1$
					}
				}
		
				b.append(MidpMsg.getString("MidletList.confirmDelete", name)); //$NON-NLS-1$
		
				QuestionPrompt prompt = QuestionPrompt.createYesNoQuestionPrompt(name, b.toString());
				// 0 is the "yes" answer
				if (prompt.open(fDisplay) == 0) {
					deleteMidlet();
				}
			}
		}.start();
	}

	public void show() {
		// Clearing the child reference makes a later update() rebuild this page.
		fCurrentPage = null;
		rebuildPage();
		fDisplay.setCurrent(this);
		
	}
	
	private boolean isRoot() {
		if (fParent == null) {
			return true;
		}
		return false;
	}
	
	final MidletList getRoot() {
		if (fParent != null) {
			// Recursion stops at the page without a parent.
			return ((MidletList) fParent).getRoot();
		}	
		return this;
	}
	
	public void show(MidletSuiteInfo info) {
		if (isShowingCategories()) {
			// Records the new child page so that update() refreshes it.
			fCurrentPage = new MidletList(this, info.getCategory());
			fCurrentPage.show();
		} else {
			show();
		}
	}
	
	private void rebuildPage() {
		// Items, commands and the map are all reset together so that indexes and keys stay in
		// step. The shared commands are added after the mode-specific ones.
		deleteAll();
		removeCommands();
		fMidlets = new Hashtable();
		if (isShowingCategories()) {
			buildCategoryList();
		} else {
			buildMidletList();
		}
		addCommand(Commands.gRecentCommand);
		addCommand(Commands.gRunningCommand);
		addCommand(Commands.gKeyStoreCommand);
		addCommand(Commands.gAboutCommand);
		addCommand(Commands.gExitCommand);
	}
	
	/**
	 * Removes every command that either build method may add, so a rebuild leaves no stale
	 * command. In MIDP, removing a command that is not present has no effect.
	 */
	private void removeCommands() {
		removeCommand(Commands.gBackCommand);
		removeCommand(Commands.gLaunchCommand);
		removeCommand(Commands.gDeleteCommand);
		removeCommand(Commands.gManageCommand);
		removeCommand(Commands.gDisplaySettingsCommand);
		removeCommand(Commands.gKeyStoreCommand);
		removeCommand(Commands.gAboutCommand);
		removeCommand(Commands.gExitCommand);
		removeCommand(Commands.gRenameGroup);
		removeCommand(Commands.gDeleteGroup);
		removeCommand(Commands.gMoveCommand);
		removeCommand(Commands.gSelectCommand);
		removeCommand(Commands.gRecentCommand);
		removeCommand(Commands.gRunningCommand);
		removeCommand(Commands.gInstallCommand);
	}
	
	private void buildMidletList() {
		if (fCategory != null) {
			setTitle(fCategory);
		} else {
			// Only the root suite list gets the display settings command.
			setTitle(MidpMsg.getString("MidletList.constructor.title")); //$NON-NLS-1$
			addCommand(Commands.gDisplaySettingsCommand);
		}

		MidletSuiteInfo[] midletSuiteInfos = MidletStorage.getAllMidletSuiteInfo();
		// With no suites stored, only Back (on child pages) and the shared commands are offered,
		// not Install, Manage or Delete.
		if (midletSuiteInfos == null || midletSuiteInfos.length == 0) {
			if (!isRoot()) {
				addCommand(Commands.gBackCommand);
			}
			return;
		}
	
		for (int i = 0; i < midletSuiteInfos.length; i++) {
			MidletSuiteInfo info = midletSuiteInfos[i];
			// The root takes every suite; a child takes only suites whose category equals its own,
			// so getCategory must not return null here.
			if (fCategory == null || info.getCategory().equals(fCategory)) {
				String iconPath = info.getIcon();
				Image icon = null;
				if (iconPath != null) {
					// If the icon cannot be loaded from the jar, the RuntimeException is swallowed
					// and the item shows text only.
					try {
						byte[] iconData = ManifestUtil.fileFromZip(info.getJarFile(), iconPath);
						icon = Image.createImage(iconData, 0, iconData.length);
					} catch (RuntimeException e) {}
				}
				
				append(getMidletString(info.getAppProperties()), icon);
				// The appended text and the map key come from the same properties, so they are
				// equal strings.
				fMidlets.put(getMidletString(info.getAppProperties()), info);
			}
		}

		if (!isRoot()) {
			addCommand(Commands.gBackCommand);
		}
		addCommand(Commands.gInstallCommand);
		if (Device.hasPointerEvents()) {
			addCommand(Commands.gLaunchCommand);
		}
		addCommand(Commands.gManageCommand);
		addCommand(Commands.gDeleteCommand);
		// Move is offered only inside a category page.
		if (!isRoot()) {
			addCommand(Commands.gMoveCommand);
		}
	}

	void buildCategoryList() {
		setTitle(MidpMsg.getString("MidletList.constructor.title")); //$NON-NLS-1$
		if (Device.hasPointerEvents()) {
			addCommand(Commands.gSelectCommand);
		}	
		addCommand(Commands.gInstallCommand);
		
		// Order is system groups, then user groups, then the default category if any suite is
		// uncategorized. An empty group is set in italics at size()-1, the index of the item just
		// appended.
		String[] systemGroups = MidletCategories.getSystemGroups();
		for (int i = 0; i < systemGroups.length; i++) {
			append(systemGroups[i], null);
			if(MidletStorage.isCategoryEmpty(systemGroups[i])) {
				setFont(size()-1, AmsMidlet.gItalic);
			}
		}
		
		String[] userGroups = MidletCategories.getUserGroups();
		// Rename and Delete group appear only when at least one user group exists.
		if (userGroups.length > 0) {
			addCommand(Commands.gRenameGroup);
			addCommand(Commands.gDeleteGroup);
		}
		
		for (int i = 0; i < userGroups.length; i++) {
			append(userGroups[i], null);
			if(MidletStorage.isCategoryEmpty(userGroups[i])) {
				setFont(size()-1, AmsMidlet.gItalic);
			}
		}		

		addCommand(Commands.gDisplaySettingsCommand);

		if (MidletStorage.containsUncategorizedMIDlets()) {
			// The default category is added without the italic check, because it appears only when
			// it holds suites.
			append(MidletCategories.DEFAULT_CATEGORY, null);
		}
	}
	
	void deleteGroup() {
		String s = getString(getSelectedIndex());
		
		// 1 selects the system groups
		if(MidletCategories.contains(s, 1)) {
			String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletGroupsView.commandAction.system.group.delete.message"); //$NON-NLS-1$
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			fDisplay.setCurrent(alert);
			return;
		} else if (MidletCategories.DEFAULT_CATEGORY.equals(s)) {
			String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletGroupsView.commandAction.default.group.delete.message"); //$NON-NLS-1$
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			fDisplay.setCurrent(alert);
			return;
		} else {
			if (!MidletStorage.isCategoryEmpty(s)) {
				String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
				String message = MidpMsg.getString("MidletGroupsView.commandAction.command.delete.nonempty.group.info", s); //$NON-NLS-1$
				Alert alert = new Alert(title, message, null, AlertType.INFO);
				fDisplay.setCurrent(alert);
				return;
			} else {
				MidletCategories.deleteUserCategory(s);
				// Rebuilding drops the deleted group from this list.
				rebuildPage();
			}
		}	
	}

	/**
	 * Renames the selected group.
	 */
	void renameGroup() {
		final String s = getString(getSelectedIndex());
		
		// 1 selects the system groups
		if(MidletCategories.contains(s, 1)) {
			String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletGroupsView.commandAction.system.group.rename.message"); //$NON-NLS-1$
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			fDisplay.setCurrent(alert);
			return;
		} else if (MidletCategories.DEFAULT_CATEGORY.equals(s)) {
			String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
			String message = MidpMsg.getString("MidletGroupsView.commandAction.default.group.rename.message"); //$NON-NLS-1$
			Alert alert = new Alert(title, message, null, AlertType.INFO);
			fDisplay.setCurrent(alert);
			return;
		} else {
			// The string prompt blocks until it is answered, so it runs off the command thread;
			// the old name s is its initial text.
			Thread t = new Thread() {
				public void run() {
					StringPrompt prompt = new StringPrompt(MidpMsg.getString("GroupNames.constructor.title"), MidpMsg.getString("GroupNames.constructor.message"), s); //$NON-NLS-1$ //$NON-NLS-2$
					prompt.open(fDisplay);
					String newName = prompt.getResults();
					
					// A null or blank result gives the empty-name alert; otherwise the name is
					// trimmed, so "  Games " becomes "Games".
					if (newName != null && newName.trim().length() != 0) {
						newName = newName.trim();
						
						// 2 selects the user groups
						if (MidletCategories.contains(newName, 2) || newName.equals(MidletCategories.DEFAULT_CATEGORY)) {
							String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
							String message = MidpMsg.getString("GroupNames.commandAction.existing.group.name.message", newName); //$NON-NLS-1$
							Alert alert = new Alert(title, message, null, AlertType.INFO);
							fDisplay.setCurrent(alert);
						} else {
							MidletCategories.renameUserCategory(s, newName);
							// show() rebuilds this page with the renamed group and makes it
							// current.
							show();
						}
					} else {
						String title = MidpMsg.getString("InstallPage.commandAction.empty.history.title"); //$NON-NLS-1$
						String message = MidpMsg.getString("GroupNames.commandAction.empty.group.name.message"); //$NON-NLS-1$
						Alert alert = new Alert(title, message, null, AlertType.INFO);
						fDisplay.setCurrent(alert);
					}
				}
			};
			t.start();
		}	
	}
	
	void showCategory() {
		// The selected text is the category name, which becomes the child page's filter.
		String category = getString(getSelectedIndex());
		fCurrentPage = new MidletList(this, category);
		fCurrentPage.show();
	}
	
	public IInstallAdviser getInstallAdviser(String url) {
		// Install progress is reported on a new progress page whose parent is this list.
		return new InstallProgressPage(this, url);
	}
	
	public void update() {
		// Refreshes the open child page if there is one, so a change is seen on the screen the
		// user is on.
		if(fCurrentPage != null){
			fCurrentPage.rebuildPage();
		} else {
			rebuildPage();
		}
	}
}
