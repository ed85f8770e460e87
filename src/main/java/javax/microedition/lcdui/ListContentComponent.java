/*
 * Shows a List's entries by wrapping its ChoiceImpl in a ChoiceComponent that reports selections
 * back here. For IMPLICIT lists, each reported selection fires the list's select command.
 */
package javax.microedition.lcdui;

class ListContentComponent extends FillContentComponent implements IChoiceListener {

  ChoiceImpl fChoice;
  
  ListContentComponent(Window window) {
    super(window);
    // Assumes the window's displayable is a List; any other type throws ClassCastException here.
    fChoice = ((List)getDisplayable()).fChoice;
  }

  Component createContents() {
    return new ChoiceComponent(this, ((List) getDisplayable()).fChoice, this);
  }
  
  //IChoiceListener method
  public void itemSelected(int index) {
    if (fChoice.fType == Choice.IMPLICIT) {
      ((List)getDisplayable()).fireSelectCommand();
    }
  }  
}
