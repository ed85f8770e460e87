/*
 * Builds and rebuilds a displayable's native menu bar from its screen commands plus the commands
 * of the currently focused item. setCommands sorts commands into up to four Menu slots: by command
 * type when there is a menu bar, or all into the first slot when there are soft keys. It then
 * calls createMenus, which rebuilds the native bar synchronously through Device.syncExec. Menus
 * get ids from a static registry, and registerCommand maps each native entry id to its Command in
 * one of two tables. dispatchMenuSelection uses those tables, or the soft-key button ids, to route
 * a selection to the displayable or to the item. updateItemMenu adds or removes a separate item
 * submenu after the screen menus.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.FastVector;
import com.ibm.ive.midp.OS;

import java.util.Hashtable;

class MenuBarComponent extends Widget {
  
  /**
   * Indexed by Menu.ACTIONS, NAVIGATION, ITEM and HELP; a null slot means no menu of that kind.
   * The item menu is kept in fItemMenu, not here.
   */
  Menu[] fMenuData = new Menu[4];
  int fMenuCount = 0;
  /**
   * Maps native entry id to Command for screen menus; the item menu's ids go to
   * fItemCommandLookup, so removing the item menu can clear just its own entries.
   */
  Hashtable fCommandLookup = new Hashtable(10);
  Hashtable fItemCommandLookup = new Hashtable(10);
  
  /**
   * Zero means no native bar exists; dispose returns early and updateItemMenu creates one on
   * demand.
   */
  int fHandle = 0;
  
  Menu fItemMenu;
  Item fItemMenuItem;
  /**
   * Index where the item submenu was inserted, which equals fMenuCount at that moment. Removal
   * uses it to find the submenu again.
   */
  int fItemMenuPosition = -1;
  
  FastVector fCommands;
  FastVector fItemCommands;
  
  /**
   * The ID_SP_LEFT and ID_SP_RIGHT values name soft-key buttons and also arrive as event selection
   * indexes. Menu ids start at ID_START.
   */
  static final int ID_PPC = 100;
  static final int ID_SP_BM = 103;
  static final int ID_SP_BB = 105;
  static final int ID_SP_LEFT = 106;
  static final int ID_SP_RIGHT = 107;
  static final int ID_START = 108;  
  
  public MenuBarComponent(DisplayablePeer parent) {
    super(parent);
  }
  
  void dispose() {
    // The native teardown below runs only if a bar was created, and it runs synchronously on the
    // UI thread.
    super.dispose();
    if (fHandle == 0) {
      return;
    }
    
    Device.syncExec(new Runnable() {
      public void run() {
        int handle = getDisplayablePeer().getWindowHandle();
        for (int i = 0; i < fMenuData.length; i++) {
          if (fMenuData[i] != null) {
            fMenuData[i].dispose();
          }
        }
        
        if (fItemMenu != null) {
          // The item submenu is detached from its recorded position before its own handle is
          // destroyed, and its id table is emptied.
          OS.RemoveMenu(fHandle, fItemMenuPosition, 1024);
          fItemMenu.dispose();
          fItemMenu = null;
          fItemCommandLookup.clear();
        }
        
        if (OS.IsWinCE) {
          OS.DestroyWindow(fHandle);
        } else {
          OS.DestroyMenu(fHandle);
        }
        OS.DrawMenuBar(handle);
        
        fHandle = 0;
      }
    });
  }

  boolean isShowing() {
    return false;
  }
  
  int getMinimumWidth() {
    return 0;
  }
  
  final static int MENU_HEIGHT = OS.GetMenuBarSize();
  
  int getMinimumHeight() {
    if (OS.IsWinCE) {
      return 0;
    }
    
    if (fMenuCount == 0) {
      return MENU_HEIGHT;
    }
    return 0;
  }
  
  /**
   * Chooses the bar layout passed to OS.createMenuBar. For example, one screen command plus one
   * item command counts 2 and gives ID_SP_BB, while three commands give ID_SP_BM.
   */
  int getMenuBarId() {
    if (!OS.IsWinCE) {
      return 0;
    }
    
    if (!OS.usesSoftKeys) {
      return ID_PPC;
    }
    
    int count = 0;
    if (fCommands != null) {
      count += fCommands.size();
    }
    if (fItemMenuItem != null && fItemMenuItem.fCommands != null) {
      count += fItemMenuItem.fCommands.size();
    }
    
    // Two or fewer commands fit directly on the soft keys
    if (count <= 2) {
      return ID_SP_BB;
    }
    
    return ID_SP_BM;
  }
  
  /**
   * Screen commands come first, then item commands. The first one labels the left key. With
   * exactly two commands, the second labels the right key and no popup is used. Otherwise the
   * right key carries the menu title and opens a popup filled from fMenuData[0]. For example,
   * screen commands A, B, C put A on the left key and B and C in the popup.
   */
  void createSmartphoneMenus() {
    // 1425: query the popup menu behind the right soft key
    int popUpMenu = OS.SendMessageW(fHandle, 1425, 0, ID_SP_RIGHT);
    
    // Remove current items
    while (OS.RemoveMenu(popUpMenu, 0, 1024) != 0) {
    }
    
    FastVector allCommands = new FastVector();
    if (fCommands != null) {
      allCommands.addAll(fCommands);
    }
    
    if (fItemCommands != null && fItemCommands.size() != 0) {
      allCommands.addAll(fItemCommands);
    }
    
    // Set left soft key
    if (allCommands.size() > 0) {
      Command menuText = (Command) allCommands.elementAt(0);
      String label = menuText.fLongLabel != null ? menuText.fLongLabel : menuText.fLabel;
      
      OS.SetButtonInfo(fHandle, ID_SP_LEFT, label);
      
      // No Right Soft Key
      if (allCommands.size() == 1 && fCommands.size() == 0) {
        OS.SetButtonInfo(fHandle, ID_SP_RIGHT, "");
        return;
      }
      
      // Right Soft Key
      if (allCommands.size() == 2) {
        menuText = (Command) allCommands.elementAt(1);
        label = menuText.fLongLabel != null ? menuText.fLongLabel : menuText.fLabel;
        
        OS.SetButtonInfo(fHandle, ID_SP_RIGHT, label);
        return;
      }
    } else {
      // No left soft key
      OS.SetButtonInfo(fHandle, ID_SP_LEFT, "");
    }
    
    // Create popup menu
    Menu m = fMenuData[0];
    if (m != null) {
      OS.SetButtonInfo(fHandle, ID_SP_RIGHT, m.fMenuText);
      for (int j = 0; j < m.fMenuItemCount; j++) {
        Command command = m.fMenuItems[j];
        String label = command.fLongLabel != null ? command.fLongLabel : command.fLabel;
        OS.InsertMenu(popUpMenu, j, 1024, registerCommand(m.fID, j, command), label);
      }
    } else {
      OS.SetButtonInfo(fHandle, ID_SP_RIGHT, "");
    }
  }
  
  /**
   * Rebuilds the whole native bar on the UI thread, with redraw held off while it changes. Each
   * menu is registered with addMenu before create, so the entry ids it registers carry the right
   * fID.
   */
  void createMenus() {
    Device.syncExec(new Runnable() {
      public void run() {
        int handle = getDisplayablePeer().getWindowHandle();
        
        // Turn off updates
        OS.SendMessageW(handle, 11, 0, 0);
        
        // Drops the previous bar, its menus and their registry slots, so old handles and ids can't
        // linger next to the new ones.
        dispose();
        fHandle = OS.createMenuBar(handle, getMenuBarId());
        
        if (!OS.usesSoftKeys) {
          
          // On WinCE, submenus are packed into consecutive indexes whatever slot they came from.
          // Elsewhere, InsertMenu uses the slot index itself.
          int subMenuIndex = 0;
          
          for (int i = 0; i < fMenuData.length; i++) {
            Menu m = fMenuData[i];
            if (m != null) {
              addMenu(m);
              m.create(MenuBarComponent.this);
              if (OS.IsWinCE) {
                try {
                  OS.AddSubMenu(MenuBarComponent.this.fHandle, m.fHandle, subMenuIndex++, m.fID, m.fMenuText);
                } catch (Throwable t) {
                  // A failed submenu attach is printed and skipped, and the rest of the bar is
                  // still built.
                  t.printStackTrace();
                }
              } else {
                // 1040: popup inserted by position
                OS.InsertMenu(fHandle, i, 1040, m.fHandle, m.fMenuText);
              }
              
            }
          }
          
        } else { // soft key devices
          
          createSmartphoneMenus();
        }
        
        // Turn updates on
        OS.SendMessageW(handle, 11, 1, 0);
        OS.DrawMenuBar(handle);
      }
    });
  }
  
  /**
   * On soft-key devices, the two button ids are resolved by position in the command lists. The
   * left key takes the first screen command, or the first item command if there are no screen
   * commands. Any other id repaints and then falls through to the table lookup used for popup and
   * menu-bar entries.
   */
  void dispatchMenuSelection(Event event) {
    if (OS.usesSoftKeys) {
      int size = fCommands.size();
      if (size == 0 && ((fItemMenuItem == null) || (fItemMenuItem.fCommands == null) || (fItemMenuItem.fCommands.size() == 0))) {
        return;
      }
      
      if (event.fScrollOrSelectionIndex == ID_SP_LEFT) {
        if (size > 0) {
          Command command = (Command) fCommands.elementAt(0);
          getDisplayablePeer().dispatchCommand(command);
        } else {
          Command command = (Command) fItemMenuItem.fCommands.elementAt(0);
          fItemMenuItem.fireCommand(command);
        }
        return;
      } else if (event.fScrollOrSelectionIndex == ID_SP_RIGHT) {
        
        // With fewer than two screen commands, the right key fires an item command only in two
        // cases: none on screen with at least two item commands (the second one), or exactly one
        // of each (the item's first). Other combinations send nothing from here.
        if (size < 2) {
          
          int itemSize = fItemMenuItem == null ? 0 : fItemMenuItem.fCommands.size();
          
          if (itemSize > 0) {
            
            // check item menu
            Command command = null;
            if (size == 0 && itemSize > 1) {
              command = (Command) fItemMenuItem.fCommands.elementAt(1);
            } else if (size == 1 && itemSize == 1) {
              command = (Command) fItemMenuItem.fCommands.elementAt(0);              
            }
            
            if (command != null) {
              fItemMenuItem.fireCommand(command);
            }
          }
          
        } else {
          Command command = (Command) fCommands.elementAt(1);
          getDisplayablePeer().dispatchCommand(command);
        }
        
        return;
      }
      
      getDisplayablePeer().repaint();
      
    }
    
    // The event index is an id produced by registerCommand; screen entries are checked first, then
    // item entries.
    Command command = (Command) fCommandLookup.get(new Integer(event.fScrollOrSelectionIndex));
    
    if (command == null) { // check item menu
      command = (Command) fItemCommandLookup.get(new Integer(event.fScrollOrSelectionIndex));
    }
    
    if (command == null) {
      return;
    }
    
    // Identity in the current screen command list decides whether the displayable or the focused
    // item receives the command.
    if (fCommands != null) {
      for (int i = 0; i < fCommands.size(); i++) {
        if (command == fCommands.elementAt(i)) {
          getDisplayablePeer().dispatchCommand(command);
          return;
        }
      }
    }
    
    // otherwise the command belongs to the item menu
    fItemMenuItem.fireCommand(command);
    
  }
  
  void showNotify() {
  }
  
  void hideNotify() {
  }
  
  /**
   * cmds and itemCmds must be non-null, because equals is called on them. When both match the
   * stored vectors, nothing is rebuilt. Otherwise the menus and the screen id table are reset and
   * filled again, and then the native bar is recreated.
   */
  void setCommands(FastVector cmds, FastVector itemCmds) {
    
    if (cmds.equals(fCommands) && itemCmds.equals(fItemCommands)) {
      return; // commands didn't change
      
    }
    fCommands = cmds;
    fItemCommands = itemCmds;
    int size = cmds.size();
    
    dispose();
    fMenuData = new Menu[4];
    fMenuCount = 0;
    fCommandLookup.clear();
    
    if (OS.usesSoftKeys) {
      
      // Starts at 1 because the first screen command sits on the left soft key. All remaining
      // screen and item commands share the ACTIONS popup.
      for (int i = 1; i < size; i++) {
        Command command = (Command) cmds.elementAt(i);
        if (fMenuData[0] == null) {
          fMenuData[0] = new Menu(this, Menu.ACTIONS);
          fMenuCount++;
        }
        fMenuData[0].addCommand(command);
      }
      
      if (fItemMenuItem != null && fItemMenuItem.fCommands != null) { // check item menu
        int i = 0;
        if (fItemCommands.size() == 0) {
          i = 1;
        }
        for (; i < fItemCommands.size(); i++) {
          Command command = (Command) fItemCommands.elementAt(i);
          if (fMenuData[0] == null) {
            fMenuData[0] = new Menu(this, Menu.ACTIONS);
            fMenuCount++;
          }
          fMenuData[0].addCommand(command);
        }
      }
    } else {
      for (int i = 0; i < size; i++) {
        Command command = (Command) cmds.elementAt(i);
        // Each command type maps to one of three menus; a menu object is created the first time a
        // command of its kind appears.
        switch (command.getCommandType()) {
        case Command.SCREEN: // fall through
        case Command.OK:
        case Command.EXIT:
        case Command.ITEM:
          if (fMenuData[Menu.ACTIONS] == null) {
            fMenuData[Menu.ACTIONS] = new Menu(this, Menu.ACTIONS);
            fMenuCount++;
          }
          fMenuData[Menu.ACTIONS].addCommand(command);
          break;
        case Command.BACK: // fall through
        case Command.CANCEL:
        case Command.STOP:
          if (fMenuData[Menu.NAVIGATION] == null) {
            fMenuData[Menu.NAVIGATION] = new Menu(this, Menu.NAVIGATION);
            fMenuCount++;
          }
          fMenuData[Menu.NAVIGATION].addCommand(command);
          break;
        case Command.HELP:
          if (fMenuData[Menu.HELP] == null) {
            fMenuData[Menu.HELP] = new Menu(this, Menu.HELP);
            fMenuCount++;
          }
          fMenuData[Menu.HELP].addCommand(command);
          break;
        }
      }
    }
    
    // Update UI menus
    createMenus();
    
    // With a menu bar, the dispose inside createMenus has removed the item submenu, so it is added
    // again for the focused item.
    if (OS.usesSoftKeys) {
      return;
    }
    
    if (fItemMenuItem != null) {
      updateItemMenu(fItemMenuItem);
    }
    
  }
  
  static Menu[] fMenuRegistry;
  
  /**
   * Takes the first free slot: slot 0 gives id 108 and slot 3 gives 111. When all 12 slots are
   * taken, the array grows by 12, and the new menu takes the first new slot, so the 13th menu gets
   * 120.
   */
  static void addMenu(Menu m) {
    if (fMenuRegistry == null) {
      fMenuRegistry = new Menu[12];
    }
    for (int i = 0; i < fMenuRegistry.length; i++) {
      if (fMenuRegistry[i] == null) {
        m.fID = ID_START + i;
        fMenuRegistry[i] = m;
        return;
      }
    }
    m.fID = ID_START + fMenuRegistry.length;
    Menu[] newRegistry = new Menu[fMenuRegistry.length + 12];
    newRegistry[fMenuRegistry.length] = m;
    System.arraycopy(fMenuRegistry, 0, newRegistry, 0, fMenuRegistry.length);
    fMenuRegistry = newRegistry;
  }
  
  /**
   * The slot is found from fID - ID_START, so the menu must still hold the id that addMenu gave
   * it; resetting fID marks it unregistered.
   */
  static void removeMenu(Menu m) {
    if (fMenuRegistry == null) {
      return;
    }
    
    fMenuRegistry[m.fID - ID_START] = null;
    m.fID = -1;
  }
  
  /**
   * The high byte is the menu id and the low byte is position + 1. For example, menu 108 at
   * position 0 gives 108 << 8 + 1 = 27649. Only positions 0 to 254 get distinct low bytes.
   */
  int registerCommand(int menuId, int menuPosition, Command command) {
    // Avoid 0 as command id
    menuPosition++;
    int id = (((menuId & 0xFF) << 8) + (menuPosition & 0xFF));
    
    if (fItemMenu != null && menuId == fItemMenu.fID) {
      fItemCommandLookup.put(new Integer(id), command);
    } else {
      fCommandLookup.put(new Integer(id), command);
    }
    
    return id;
  }
  
  /**
   * Looks only in the screen-command table, never the item table.
   */
  Command getCommand(int id) {
    return (Command) fCommandLookup.get(new Integer(id));
  }
  
  /**
   * On soft-key devices the item's commands are merged through setCommands. Otherwise a separate
   * item submenu is appended after the screen menus, or removed when the item has no commands. A
   * null item, or one with no commands, takes the removal path.
   */
  void updateItemMenu(final Item item) {
    
    if (OS.usesSoftKeys) {
      
      fItemMenuItem = item;
      if (item != null && item.fCommands != null) {
        setCommands(fCommands, item.fCommands);
      } else {
        setCommands(fCommands, new FastVector());
      }
      return;      
    }
    
    if (item != null && item.fCommands != null) {
      
      Device.syncExec(new Runnable() {
        public void run() {
          DisplayPeer peer = getDisplayablePeer().fDisplay.fPeer;
          fItemMenuItem = item;
          // An item menu can appear on a screen with no commands, so the bar is created here if
          // dispose or nothing else has yet.
          if (fHandle == 0) {
            fHandle = OS.createMenuBar(getDisplayablePeer().getWindowHandle(), getMenuBarId());
          }
          
          fItemMenu = new Menu(MenuBarComponent.this, Menu.ITEM);
          for (int i = 0; i < item.fCommands.size(); i++) {
            fItemMenu.addCommand((Command) item.fCommands.elementAt(i));
          }
          
          // Registered before create, so the ids land in fItemCommandLookup through the fID check
          // in registerCommand.
          addMenu(fItemMenu);
          fItemMenu.create(MenuBarComponent.this);            
          
          if (OS.IsWinCE) {
            try {
              OS.AddSubMenu(fHandle, fItemMenu.fHandle, fMenuCount, fItemMenu.fID, fItemMenu.fMenuText);
            } catch (Throwable t) {
              t.printStackTrace();
            }              
          } else {
            OS.InsertMenu(fHandle, fMenuCount, 1040, fItemMenu.fHandle, fItemMenu.fMenuText);
          }
          
          // Records where the submenu went and counts it, so the removal branch and later
          // positions stay consistent.
          fItemMenuPosition = fMenuCount++;
          
          OS.SendMessageW(peer.fHandle, 11, 1, 0);
          OS.DrawMenuBar(peer.fHandle);          
        }
      });
    } else {
      
      Device.syncExec(new Runnable() {
        public void run() {
          DisplayPeer peer = getDisplayablePeer().fDisplay.fPeer;          
          
          // Nothing was shown for the previous item, so only the new item is remembered.
          if (fItemMenu == null) {
            fItemMenuItem = item;
            return;
          }
          
          if (OS.IsWinCE) {
            try {
              OS.RemoveSubMenu(fHandle, fItemMenu.fHandle, fItemMenuPosition);
            } catch (Throwable t) {
              t.printStackTrace();
            }                
          } else {
            OS.RemoveMenu(fHandle, fItemMenuPosition, 1024);
          }
          
          fItemMenu.dispose();
          fItemMenu = null;
          fItemMenuItem = item;
          fItemCommandLookup.clear();
          
          // When the item submenu was the only menu, the whole bar is disposed instead of redrawn
          // empty.
          if (--fMenuCount > 0) {
            OS.SendMessageW(peer.fHandle, 11, 1, 0);
            OS.DrawMenuBar(peer.fHandle);         
          } else {
            dispose();
          }          
        }
      });
    }
    
    
  }
}
