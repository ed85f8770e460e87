package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * A button to activate and present the current value of a popup Choice. 
 * When a selection is made using the PopupChoice that 
 * choice is remembered and can be queried now.
 * 
 * <p>This button sets its foreground colors itself.
 */
class PopupChoiceButton extends ButtonWidget implements IChoicePeer, IButtonListener, IChoiceListener {

    /**
     * The width reserved for the popup indicator.
     */
    final static int POPUP_INDICATOR_WIDTH = 9;
    
    /**
     * A little offset from the 'left' border (ie margin) of the button.
     * We have to make room for the popup "triangle" that indicates that 
     * the button pops up a choice.
     */
    final static int POPUP_INDICATOR_OFFSET = 4;

    /**
     * Icon size is read from Device once, when the class loads.
     */
    final static int IMAGE_WIDTH = Device.getIconWidth();
    final static int IMAGE_HEIGHT = Device.getIconHeight();

    /**
     * TOTAL_BORDER_WIDTH plus indicator 9, offset 4 and 6 more pixels: border + 19.
     */
    final static int MIN_POPUP_WIDTH = ChoiceComponent.TOTAL_BORDER_WIDTH + POPUP_INDICATOR_WIDTH +
        POPUP_INDICATOR_OFFSET + 2 + 4;

    /**
     * The width of one string displayed with one image for a PopupButton.
     */
    final static int POPUP_WITH_IMAGE_WIDTH = MIN_POPUP_WIDTH + 
        ChoiceComponent.IMAGE_MARGIN_WIDTH;

    /**
     * The minimum height of a PopupButton without an image.
     * Allow for the indicator.
     */
    final static int MIN_POPUP_HEIGHT = 1 + ChoiceComponent.TOTAL_BORDER_HEIGHT;

    /**
     * The height of one string displayed with one image for a PopupButton.
     */
    final static int POPUP_WITH_IMAGE_HEIGHT = 
        ChoiceComponent.TOTAL_BORDER_HEIGHT + IMAGE_HEIGHT + 2 * 2;

    /**
     * The popup Choice being represented. All state goes through the Choice ie no 
     * layout specific items such as rows/columns.
     * We also use the Choice's selected index to know which item is currently selected (ie painted).
     */
    ChoiceImpl fChoice;

    /** The image drawn next to the current selected item. Can be null. */
    Image fImage;

    /** The font to use for the button's current value. */
    Font fFont;

    /**
     * Created on the first buttonFired and reused after that.
     */
    PopupChoice fPopup;

    /** The item containing this peer. */
    Item fItem;

    /** The displayed text in a shortened form with "..." */
    String fFormattedText;
    
    PopupChoiceButton(Composite parent, ChoiceGroup choice) {
        this(parent, choice, Device.getDisplayWidth());
    }

    /**
     * A PopupChoiceButton sets foreground and background colors for itself.
     * Its background color changes in response to whether it is highlighted.
     */
    PopupChoiceButton(Composite parent, ChoiceGroup parentChoice, int parentWidth) {
        super(parent);
        fItem = parentChoice;
        fChoice = parentChoice.fChoice;
        // Registering as the choice's peer routes later changes to delete, insert, set, setFont
        // and setSelectedIndex here.
        fChoice.fPeer = this;
        create();
    }

    void create() {
        setListener(this);
        // With no strings, the fields and size stay unset.
        if (fChoice.fStrings == null)
            return;
        int selectedIndex = fChoice.getSelectedIndex();
        setFields((String)fChoice.fStrings.elementAt(selectedIndex), (Image)fChoice.fImages.elementAt(selectedIndex),
            fChoice.getFont(selectedIndex));
        fWidth = getPreferredWidth();
        fHeight = getMinimumHeight();
    }

    void setFields(String text, Image image, Font font) {
        fImage = image;
        fFont = font;
        setText(text);
    }

    void dispose() {
        super.dispose();
        // Unregistered after super.dispose so the choice no longer calls into a disposed button.
        fChoice.fPeer = null;
    }

    public void delete(int itemIndex) {
        invalidate();
    }

    public void deleteAll() {
        invalidate();
    }

    void invalidate() {
        int selectedIndex = fChoice.getSelectedIndex();
        // -1 means nothing is selected: empty text, no image, current font kept.
        if (selectedIndex != -1) {
            String text = fChoice.getString(selectedIndex);
            Image image = fChoice.getImage(selectedIndex);
            Font font = fChoice.getFont(selectedIndex);
            setFields(text, image, font);
        } 
        else
            setFields("", null, fFont);

        fFormattedText = null; // force reformatting
        super.invalidate(); 
    }

    public void insert(int itemIndex, String text, Image image) {
        invalidate();
    }

    public void set(int indexStart, String text, Image image) {
        int selectedIndex = fChoice.getSelectedIndex();
        // Only a change to the displayed item needs a refresh.
        if (indexStart != selectedIndex)
            return;
        invalidate();
    }

    public void setFont(int itemIndex, Font font) {
        int selectedIndex = fChoice.getSelectedIndex();
        if (itemIndex != selectedIndex)
            return;
        invalidate();
    }

    public void setSelectedIndex(int itemIndex, boolean selected) {
        int selectedIndex = fChoice.getSelectedIndex();
        if (itemIndex != selectedIndex)
            return;
        invalidate();
    }

    int drawImage(Graphics g, int x, int y) {
        if (fImage == null)
            return x;

        // The caller's clip is saved and restored around the icon-sized clip.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();

        int height = Math.min(fImage._getHeight(), IMAGE_HEIGHT);
        // Centered vertically: fHeight 30 and image height 20 give dy = y + 5.
        int dy = y + (fHeight - height) / 2;
        g.setClip(x, dy, IMAGE_WIDTH, IMAGE_HEIGHT);
        g.drawImage(fImage, x, dy, 0);
        g.setClip(cx, cy, cw, ch);

        // Returns where text may start: past the image, at most IMAGE_WIDTH wide, plus a 2-pixel
        // gap.
        return x + Math.min(fImage._getWidth(), IMAGE_WIDTH) + 2;
    }

    void paint(Graphics g) {
        int lineHeight = 0;
        int itemY = 0;
        int minimumHeight = getMinimumHeight();
        // LAYOUT_VCENTER is the TOP and BOTTOM bits together, so it is tested as a whole mask
        // before BOTTOM alone. E.g. fHeight 40 with minimum 30 gives itemY 5 centered or 10 at the
        // bottom.
        if ((fItem.fLayout & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER)
            itemY = (fHeight - minimumHeight) / 2;
        else if ((fItem.fLayout & Item.LAYOUT_BOTTOM) > 0)
            itemY = fHeight - minimumHeight;
        else if ((fItem.fLayout & Item.LAYOUT_TOP) == 0)
            itemY = 0;

        if (fHighlighted)
            g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
        else
            g.setColor(DisplayPeer.COLOR_BACKGROUND_RGB);
        g.fillRect(0, 0, fWidth, fHeight);
            
        // Draw an indicator (upside-down triangle) that signals the presence of a popup.
        if (fHighlighted)
            g.setColor(DisplayPeer.COLOR_HIGHLIGHTED_FOREGROUND_RGB);
        else
            g.setColor(DisplayPeer.COLOR_FOREGROUND_RGB);
            
        int indicatorX = 3;
        int indicatorY = itemY + POPUP_INDICATOR_OFFSET;
        // (9 - 3) / 2 = 3: a triangle 6 wide and 3 tall, point down, from x 3 to 9.
        int oneSide = (POPUP_INDICATOR_WIDTH - 3) / 2;
        g.fillTriangle(indicatorX, indicatorY, 
            indicatorX + 2 * oneSide, indicatorY, indicatorX + oneSide, indicatorY + oneSide);
        
        // Text area starts after the indicator: 3 + 9 = 12, and the image is drawn at 15.
        int headStartX = indicatorX + POPUP_INDICATOR_WIDTH;
        int textY = itemY;
        
        if (fFont != null) {
            lineHeight = fFont._getHeight();
            textY -= lineHeight;
        }
        
        // Draw the image on the same line as the first string
        int startX = drawImage(g, headStartX + 3, 0);
        
        // The text is shortened to fit the remaining width
        if (fText != null) {
            g.setFont(Component.gFont);
            // Formatted text is cached until invalidate clears it.
            if (fFormattedText == null)
                fFormattedText = format(fText, fWidth - startX, Component.gFont);
            g.drawStringWithTabExpansion(fFormattedText, startX, itemY, 0);
        }
    }

    int getPreferredWidth() {
        // E.g. with an image and text, POPUP_WITH_IMAGE_WIDTH plus the text's width in fFont.
        int width = MIN_POPUP_WIDTH;

        if (fText == null && fImage == null)
            return width;
        
        if (fImage != null)
            width = POPUP_WITH_IMAGE_WIDTH;

        if (fText != null)
            width += fFont.getStringWidth(fText);
        return width;
    }

    int getMinimumWidth() {
        // Room for at least "W..." so a shortened value stays legible.
        if (fImage != null)
            return fFont.getStringWidth("W...") + ChoiceComponent.IMAGE_MARGIN_WIDTH + MIN_POPUP_WIDTH;
        return fFont.getStringWidth("W...") + MIN_POPUP_WIDTH;
    }

    int getMinimumHeight() {
        if (fImage != null)
            return POPUP_WITH_IMAGE_HEIGHT;
        if (fFont != null)
            return MIN_POPUP_HEIGHT + fFont._getHeight();
        // Without font or image, the indicator width stands in for a line height.
        return MIN_POPUP_HEIGHT + POPUP_INDICATOR_WIDTH;
    }

    public void buttonFired(ButtonWidget button) {
        if (fPopup == null) {
            fPopup = new PopupChoice(fParent, fChoice, getDisplay());
            fPopup.setListener(this);
        }

        // Opens directly below the button.
        fPopup.popup(getOriginX(), getOriginY() + fHeight);
    }
    
    /**
     * IChoiceListener interface.
     */
    
    public void itemSelected(int selectedIndex) {
        fItem.notifyStateChanged();
        getWindow().fInvalidated = false;
        invalidate();
    }

}
