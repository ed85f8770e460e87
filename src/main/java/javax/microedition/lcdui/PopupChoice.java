/*
 * Builds the popup list for a choice, sizing it from each item's text width, font height and
 * image, with at most eight rows before a scroll bar takes over. It then moves itself so it stays
 * on the display, and tunes pointer handling for the opening button and for scrolling.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

class PopupChoice extends Popup {

    Composite fParent;

    /**
     * The maximum number of visible items for a popup before the
     * user must scroll.
     */
    final static int MAX_VISIBLE_ITEMS = 8;

    PopupChoice(Composite parent, ChoiceImpl choice, Display display) {
        super(choice, display);
        fParent = parent;
    }

    Layout createLayout() {
        return new CompositeLayout(this, MARGIN, MARGIN, MARGIN, 0, 0);
    }

    int getType() {
        return 8;
    }

    void create() {
        super.create();

        if (fChoice.fStrings == null)
            return;
            
        // Exactly eight items fit without scrolling; a ninth makes the content component add its
        // scroll bar.
        int nItems = fChoice.fStrings.size();
        if (nItems > MAX_VISIBLE_ITEMS)
            ((Scrollable)fContentComponent).createScrollBar();
    }

    boolean pointerPressed(int x, int y) {
        // A press on the parent's focused component returns false without cancelling, unlike other
        // presses outside the popup.
        if (fParent.fFocusComponent.containsAbsolutePoint(x, y)) {
            // A press on the parent's focused component is ignored here;
            // the popup is not canceled.
            return false;
        }

        return super.pointerPressed(x, y);
    }

    /**
     * Dragging over a popup without a scroll bar selects the item under the pointer.
     */
    boolean pointerDragged(int x, int y) {
        // With a scroll bar present, drags never change the selection.
        if (((Scrollable)fContentComponent).fScrollBarComponent != null)
            return false;
        if (containsAbsolutePoint(x, y))
            return pointerPressed(x, y, true);
        else
            return false;
    }

    void initializeBounds() {
        int maxWidth = 0;
        int margin = ChoiceComponent.BORDER_HEIGHT + TOTAL_MARGIN;
        fWidth = 0;
        // Height starts at the top border plus both margins; each visible row then adds its font
        // height plus MARGIN.
        fHeight = margin;

        if (fChoice.fStrings == null)
            return;
            
        int nItems = fChoice.fStrings.size();
        for (int i = 0; i < nItems; i++) {
            String s = fChoice.getString(i);
            Image img = fChoice.getImage(i);
            Font font = fChoice.getFont(i);
            
            int itemWidth = PopupChoiceButton.MIN_POPUP_WIDTH + font.getStringWidth(s);
            
            if (img != null)
                itemWidth += ChoiceComponent.IMAGE_MARGIN_WIDTH;
            
            maxWidth = Math.max(maxWidth, itemWidth);
            

            // At index 8 (the ninth item) its width is still counted, then the scroll bar width is
            // added once and the loop stops, so the height covers only eight rows.
            if (i >= MAX_VISIBLE_ITEMS) {
                maxWidth += ScrollBarComponent.TOTAL_WIDTH;
                break; // don't accumulate any further heights from visible items - we have a scroller instead
            } else
                fHeight += font.getHeight() + MARGIN;
        }

        fHeight += ChoiceComponent.BORDER_HEIGHT;
        fWidth = maxWidth;

        int displayWidth = Device.getDisplayWidth();
        int displayHeight = Device.getDisplayHeight();
        
        int displayMaxWidth = displayWidth - 1;
        fWidth = Math.min(fWidth, displayMaxWidth);
        
        // Example: display width 240, fX 200, fWidth 100 gives fX = 240 - 100 - 1 = 139.
        if (fX + fWidth > displayWidth)
            fX = displayWidth - fWidth - 1;
        if (fY + fHeight > displayHeight)
            fY = displayHeight - fHeight - 1;
    }

    void sizeChanged(int width, int height) {
        fContentComponent.fFocusComponent.sizeChanged(width, height);
    }

    void createContentComponent() {
        fContentComponent = new PopupChoiceContentComponent(this);
    }

}
