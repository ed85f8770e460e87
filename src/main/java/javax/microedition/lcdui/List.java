/*
 * Provides a list screen whose entries, selection state, fonts and fit policy all live in one
 * ChoiceImpl, and the public Choice methods only forward to it. Each public call takes
 * Device.gDisplayableLock, so application threads are serialized with any other code that locks on
 * that object. For IMPLICIT lists, a select command is kept separately. When the view reports an
 * activated item, fireSelectCommand sends that command. Package-private hooks let the native side
 * attach its peer and push selection changes back into the ChoiceImpl without taking the lock.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class List extends Screen implements Choice {
  
  /**
   * Default select command; setSelectCommand never adds it to the visible command set, and
   * removeCommand falls back to it.
   */
  public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);
  
  /**
   * Command that fireSelectCommand sends on activation; null means activation sends nothing.
   */
  private Command fSelectCommand = SELECT_COMMAND;
  
  /**
   * Stays null when the one-argument package constructor is used, so that caller must assign it
   * before any delegating method runs.
   */
  ChoiceImpl fChoice;
  
  public List(String title, int type) {
    super(title);
    // Any other type value is rejected here, before a ChoiceImpl is built.
    if (type != Choice.IMPLICIT && type != Choice.EXCLUSIVE && type != Choice.MULTIPLE) {
      throw new IllegalArgumentException();
    }
    fChoice = new ChoiceImpl(type);
  }
  
  List(String title) {
    super(title);
  }
  
  public List(String title, int type, String[] strings, Image[] images) {
    // Goes through the validating constructor first, so fChoice exists before the initial strings
    // and images are loaded.
    this(title, type);
    fChoice.setContents(strings, images);
  }
  
  // API methods
  public int append(String string, Image image) {
    // The same lock pattern wraps every public method below, so each delegated call runs as one
    // unit against concurrent callers.
    synchronized (Device.gDisplayableLock) {
      return fChoice.append(string, image);
    }
  }
  
  public void delete(int index) {
    synchronized (Device.gDisplayableLock) {
      fChoice.delete(index);
    }
  }
  
  public void deleteAll() {
    synchronized (Device.gDisplayableLock) {
      fChoice.deleteAll();
    }
  }
  
  public int getFitPolicy() {
    synchronized (Device.gDisplayableLock) {
      return fChoice.getFitPolicy();
    }
  }
  
  public Font getFont(int index) {
    synchronized (Device.gDisplayableLock) {
      return fChoice.getFont(index);
    }
  }
  
  public Image getImage(int index) {
    synchronized (Device.gDisplayableLock) {
      return fChoice.getImage(index);
    }
  }
  
  public int getSelectedFlags(boolean[] selected) {
    synchronized (Device.gDisplayableLock) {
      return fChoice.getSelectedFlags(selected);
    }
  }
  
  public int getSelectedIndex() {
    synchronized (Device.gDisplayableLock) {
      return fChoice.getSelectedIndex();
    }
  }
  
  public String getString(int index) {
    synchronized (Device.gDisplayableLock) {
      return fChoice.getString(index);
    }
  }
  
  public void insert(int index, String stringPart, Image imagePart) {
    synchronized (Device.gDisplayableLock) {
      fChoice.insert(index, stringPart, imagePart);
    }
  }
  
  public boolean isSelected(int index) {
    synchronized (Device.gDisplayableLock) {
      return fChoice.isSelected(index);
    }
  }
  
  public void removeCommand(Command cmd) {
    synchronized (Device.gDisplayableLock) {
      // Reverting to the default stops fireSelectCommand from still sending a command that has
      // just been removed.
      if (cmd == fSelectCommand) {
        fSelectCommand = SELECT_COMMAND;
      }
      super.removeCommand(cmd);
    }
  }
  
  public void set(int index, String stringPart, Image imagePart) {
    synchronized (Device.gDisplayableLock) {
      fChoice.set(index, stringPart, imagePart);
    }
  }
  
  public void setFitPolicy(int fitPolicy) {
    synchronized (Device.gDisplayableLock) {
      fChoice.setFitPolicy(fitPolicy);
    }
  }
  
  public void setFont(int index, Font font) {
    synchronized (Device.gDisplayableLock) {
      fChoice.setFont(index, font);
    }
  }
  
  public void setSelectCommand(final Command command) {
    synchronized (Device.gDisplayableLock) {
      // EXCLUSIVE and MULTIPLE lists ignore the call silently, keeping whatever select command
      // they had.
      if (fChoice.fType != Choice.IMPLICIT) {
        return;
      }
      // A null argument still gets stored below, which turns off select-command delivery.
      if (command != null && command != SELECT_COMMAND) {
        addCommand(command);
      }
      
      fSelectCommand = command;
    }
  }
  
  public void setSelectedFlags(boolean[] selectedArray) {
    synchronized (Device.gDisplayableLock) {
      fChoice.setSelectedFlags(selectedArray);
    }
  }
  
  public void setSelectedIndex(int index, boolean selected) {
    synchronized (Device.gDisplayableLock) {
      fChoice.setSelectedIndex(index, selected);
    }
  }
  
  public int size() {
    synchronized (Device.gDisplayableLock) {
      return fChoice.size();
    }
  }
  
  int getDisplayableType() {
    return 1;
  }
  
  /**
   * Called from ListContentComponent.itemSelected only for IMPLICIT lists; no lock is taken here.
   */
  void fireSelectCommand() {
    if (fSelectCommand != null) {
      sendCommand(fSelectCommand);
    }
  }
  
  /**
   * Package hooks from here on touch fChoice directly, without Device.gDisplayableLock.
   */
  void setPeer(IChoicePeer peer) {
    fChoice.fPeer = peer;
  }
  
  int getType() {
    return fChoice.fType;
  }
  
  void updateSelectionIndex(int index) {
    fChoice.updateSelectionIndex(index);
  }
  
  void updateSelectionList(int index, boolean selected) {
    fChoice.updateSelectionList(index, selected);
  }
  
}
