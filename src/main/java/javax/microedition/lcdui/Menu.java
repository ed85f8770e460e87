/*
 * Holds one popup menu's commands and turns them into a native popup menu whose entries carry ids
 * from MenuBarComponent.registerCommand. The usual order is construction, then addCommand calls,
 * then MenuBarComponent.addMenu to assign fID, and only then create, because every entry id is
 * built from fID. dispose releases both the registry slot and the native handle.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.ive.midp.OS;

class Menu {
  /**
   * Starts with one slot and doubles when full: 1, 2, 4, 8…
   */
  Command[] fMenuItems = new Command[1];
  int fMenuItemCount;
  
  Item item;
  
  /**
   * -1 until MenuBarComponent.addMenu assigns an id; building entries before that would put 255
   * (-1 & 0xFF) into every command id.
   */
  int fID = -1;
  int fHandle;
  int fDisplayHandle;
  
  MenuBarComponent fMenuBar;
  String fMenuText;
  
  static final int ACTIONS = 0, NAVIGATION = 1, ITEM = 2, HELP = 3;
  
  Menu(MenuBarComponent menuBar, int type) {
    fMenuBar = menuBar;
    fMenuText = getMenuName(type);
    fDisplayHandle = menuBar.getDisplayablePeer().getWindowHandle();
  }
  
  void dispose() {
    // A zero handle means create never ran or dispose already did, so repeated calls do nothing.
    if (fHandle == 0) {
      return;
    }
    // Frees the registry slot first, so a later menu can reuse this id.
    MenuBarComponent.removeMenu(this);
    OS.DestroyMenu(fHandle);
    fHandle = 0;
  }
  
  void addCommand(Command cmd) {
    if (fMenuItems.length == fMenuItemCount) {
      Command[] newCommands = new Command[fMenuItems.length *2];
      System.arraycopy(fMenuItems, 0, newCommands, 0, fMenuItemCount);
      fMenuItems = newCommands;
    }
    fMenuItems[fMenuItemCount++] = cmd;
  }
  
  private String getMenuName(int type) {
    // ITEM and any unlisted type fall through to the item label.
    switch (type) {
    case ACTIONS:
      return MidpMsg.getString("Menu.Actions"); //$NON-NLS-1$
    case NAVIGATION:
      return MidpMsg.getString("Menu.Navigate"); //$NON-NLS-1$
    case HELP:
      return MidpMsg.getString("Menu.Help"); //$NON-NLS-1$
    }
    return MidpMsg.getString("Menu.Item"); //$NON-NLS-1$        
  }
  
  void create(MenuBarComponent menuBar) {
    
    // Each entry's insert position is also its index in the command id, so a lookup on a selection
    // finds this exact command.
    fHandle = OS.CreatePopupMenu();
    for (int i = 0; i < fMenuItemCount; i++) {
      Command command = fMenuItems[i];
      // 1024: string item inserted by position
      if (command.fLongLabel != null) {
        OS.InsertMenu(fHandle, i, 1024, menuBar.registerCommand(fID, i, command), command.fLongLabel);
      } else {
        OS.InsertMenu(fHandle, i, 1024, menuBar.registerCommand(fID, i, command), command.fLabel);
      }
    }        
  }
}
