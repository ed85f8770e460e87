package javax.microedition.lcdui;

import com.ibm.ive.midp.Event;

/**
 * A popup window.
 * <p>
 * Soft buttons are not supported by a popup.
 */
abstract class Popup extends Window implements IChoiceListener {

    /** The owning Choice */
    ChoiceImpl fChoice;

    /**
     * The listener to inform of any selections.
     * For a popup choice, this would be that popup's button.
     */
    IChoiceListener fListener;

    final static int MARGIN = 2;
    /**
     * Margin on both sides: 2 * 2 = 4.
     */
    final static int TOTAL_MARGIN = MARGIN * 2;

    Popup(ChoiceImpl choice, Display display) {
        super(null, display);
        fChoice = choice;
    }

    Popup(Display display, Composite parent) {
        super(parent, display);
    }

    void popup(int x, int y) {
        fX = x;
        fY = y;
        show();
    }


    Layout createLayout() {
        return new CompositeLayout(this, MARGIN, MARGIN, MARGIN, 0, 0);
    }
    
    abstract void initializeBounds();
    
    void layout() {
        // Subclasses size the popup before the inherited layout runs.
        initializeBounds();
        super.layout();
    }

    void cancel() {
        dispose();
    }

    /**
     * Dispatch a key input Event.
     * 
     * @param e the Event
     * @return true if the Event was consumed
     */
    boolean dispatchEvent(Event e) {
        // Popups consume no key events.
        return false;
    }

    void resize(int x, int y) {
        // Any resize closes the popup rather than laying it out again.
        cancel();
    }

    void create() {
        // The content's first component must be a ChoiceComponent; the popup listens to it so
        // selections reach itemSelected.
        createContentComponent();
        ((ChoiceComponent)fContentComponent.fComponents.elementAt(0)).setListener(this);
        createGraphics();
    }

    void paint(Graphics g) {
        super.paint(g);
        g.setColor(0x000000);
        setOriginAndClip(g);
        g.drawRect(0, 0, fWidth - 1, fHeight - 1);
    }

    boolean pointerPressed(int x, int y, boolean inPopup) {
        // Absolute coordinates are made popup-relative by subtracting the popup's origin.
        if (inPopup)
            return super.pointerPressed(x - fX, y - fY);
        cancel();
        return false;
    }

    boolean pointerPressed(int x, int y) {
        if (containsAbsolutePoint(x, y))
            return pointerPressed(x, y, true);
        else {
            // Close the popup and pass the press on to the display
            cancel();
            Event e = new Event(-4, x, y);
            // After closing, the same press is handed to the display peer so the screen beneath
            // still receives it.
            fDisplay.fPeer.dispatchPointerEvent(e);
            return false;
        }
    }

    boolean pointerDragged(int x, int y) {
        if (containsAbsolutePoint(x, y))
            return pointerPressed(x, y, true);
        else
            return false;
    }

    boolean pointerReleased(int x, int y) {
        if (containsAbsolutePoint(x, y))
            return super.pointerReleased(x - fX, y - fY);
        else {
            cancel();
            return false;
        }
    }

    /**
     * IChoiceListener
     */

    public void itemSelected(int selectedIndex) {
        // The listener sees the selection before the popup is disposed.
        notifyListener(selectedIndex);
        dispose();
    }
    
    ChoiceImpl getChoice() {
        return fChoice;
    }

    void setListener(IChoiceListener listener) {
        fListener = listener;
    }

    void notifyListener(int selectedIndex) {
        if (fListener != null)
            fListener.itemSelected(selectedIndex);
    }

    void createContentComponent() {
        fContentComponent = new FillContentComponent(this);
    }

}
