/*
 * Draws an ImageItem and turns key, pointer and traversal events into its default command. When
 * usesButton holds, an ImageButton placed at this peer's position handles painting and input;
 * HYPERLINK mode draws its own highlight and focus border; other cases draw the bare image.
 * sizeChanged computes fImageX and fImageY from the item's layout bits, and paint draws the image
 * there. The peer and item point at each other through fImageItem and fPeer, and dispose breaks
 * that link.
 */
package javax.microedition.lcdui;

class ImageItemPeer extends Component implements IButtonListener
{   
    ImageItem fImageItem;

    static final int BORDER_WIDTH = Component.gBorder.getWidth(1);
    static final int BORDER_HEIGHT = Component.gBorder.getHeight(1);
    static final int TOTAL_BORDER_WIDTH = BORDER_WIDTH * 2;
    static final int TOTAL_BORDER_HEIGHT = BORDER_HEIGHT * 2;
    static final int MARGIN = 4;
    static final int TOTAL_MARGIN = 2 * MARGIN;
    static int ARC = MARGIN*2;

    /**
     * True only when the item has both a default command and a command listener; updateCommands
     * recomputes it.
     */
    boolean fInteractive;
    /**
     * Set by a FIRE key or pointer press on an interactive item; pointerReleased fires the default
     * command only while it holds.
     */
    boolean fPressed;
    boolean fHighlighted;
    int fImageX;
    int fImageY;
    ImageButton fImageButton;
    private Composite fButtonParent;
    
    public ImageItemPeer(Composite parent, ImageItem item)
    {
        super(parent);
        fButtonParent = parent;
        fImageItem = item;
        // Linking the item to this peer lets ImageItem.setImage and Item's command changes reach
        // this object.
        fImageItem.fPeer = this;
        fInteractive = fImageItem.fDefaultCommand != null && fImageItem.fCommandListener != null;
        if(usesButton()) {
            fImageButton = new ImageButton(parent, item.fImage, null);
            fImageButton.setListener(this);
            fImageButton.fHeight = getMinimumHeight();
            fImageButton.fWidth = getMinimumWidth();
            fImageButton.setEnabled(fInteractive);
        }
    }

    /**
     * Interactivity needs a default command, so every interactive item either uses the button or
     * is a HYPERLINK, and the input handlers below always take one of their two branches.
     */
    boolean usesButton()
    {
        return fImageItem.fAppearanceMode == ImageItem.BUTTON || 
            (fImageItem.fAppearanceMode == ImageItem.PLAIN && fImageItem.fDefaultCommand != null);
    }
    
    void dispose()
    {
        super.dispose();
        // Clearing fPeer makes ImageItem store later images only in its field and getItemComponent
        // return null.
        fImageItem.fPeer = null;
    }
    
    /**
     * Builds the button lazily when an item enters button mode after this peer exists, sized like
     * the constructor's button and placed at this peer's position.
     */
    private void createButton()
    {
        fImageButton = new ImageButton(fButtonParent, fImageItem.fImage, null);
        fImageButton.setListener(this);
        fImageButton.fHeight = getMinimumHeight();
        fImageButton.fWidth = getMinimumWidth();
        fImageButton.setEnabled(fInteractive);
        fImageButton.setBounds(fX, fY, fImageButton.fWidth, fImageButton.fHeight);
    }
    
    public void setImage(Image image) 
    {
        if (usesButton()) {
            if (fImageButton == null) {
                createButton();
            }
            // ImageItem.setImage has already set the item's fImage; the button keeps its own
            // reference, so that is updated too.
            fImageButton.fImage = image;
        }
        invalidate();
    }
    
    protected void paint(Graphics graphics)
    {
        // With no image nothing is drawn at all, not even the button or the background.
        if(fImageItem.fImage == null) {
            return;
        }
        
        if(usesButton()) {
            fImageButton.paint(graphics);
            return;
        }
        
        boolean focus = hasFocus();
        graphics.setColor(DisplayPeer.COLOR_DISPLAYABLE_BACKGROUND_RGB);
        graphics.fillRect(0, 0, fWidth, fHeight);
        if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
            if(fHighlighted) {
                graphics.setColor(DisplayPeer.COLOR_HIGHLIGHTED_BACKGROUND_RGB);
                int width = fWidth-TOTAL_BORDER_WIDTH;
                int height = fHeight-TOTAL_BORDER_HEIGHT;
                // The highlight fills the area inside the border; e.g. a 50 by 30 peer with a
                // 1-pixel border gets a 48 by 28 fill at (1, 1).
                graphics.fillRect(BORDER_WIDTH, BORDER_HEIGHT, width, height);
            }
            if(focus && fInteractive) {
                paintBorder(graphics, true, 0, 0, fWidth-1, fHeight-1);
            }
        }
        graphics.drawImage(fImageItem.fImage, fImageX, fImageY, 0);
    }

    int getMinimumHeight()
    {
        if(fImageItem == null || fImageItem.fImage == null) {
            return 0;
        } else {
            int imageHeight = fImageItem.fImage._getHeight();
            // Bordered modes add a MARGIN on each side plus the border on each side; e.g. a
            // 20-pixel-high image with a 1-pixel border needs 20 + 8 + 2 = 30.
            if(usesButton() || fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                return imageHeight + TOTAL_MARGIN + TOTAL_BORDER_HEIGHT;
            } else {
                return imageHeight;
            }
        }
    }

    int getMinimumWidth()
    {
        if(fImageItem == null || fImageItem.fImage == null) {
            return 0;
        } else {
            int imageWidth = fImageItem.fImage._getWidth();
            if(usesButton() || fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                return imageWidth + TOTAL_MARGIN + TOTAL_BORDER_WIDTH;
            } else {
                return imageWidth;
            }
        }
    }

    int getType()
    {
        return Item.TYPE_IMAGE;
    }
    
    boolean keyPressed(int keyCode)
    {
        int gameAction = CanvasPeer.getGameAction(keyCode);
        // Only FIRE on an interactive item is consumed; any other key returns false so the caller
        // can handle it.
        if(gameAction == Canvas.FIRE && fInteractive) {
            fHighlighted = true;
            fPressed = true;
            if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                // A hyperlink fires on key press, whereas pointer input fires only on release.
                fImageItem.fireCommand(fImageItem.fDefaultCommand);
                repaint();
            } else if(usesButton()) {
                fImageButton.keyPressed(keyCode);
            }
            return true;
        } else {
            return false;
        }
    }
    
    boolean keyReleased(int keyCode)
    {
        int gameAction = CanvasPeer.getGameAction(keyCode);
        if(gameAction == Canvas.FIRE && fInteractive) {
            fHighlighted = false;
            fPressed = false;
            if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                repaint();
            } else if(usesButton()) {
                fImageButton.keyReleased(keyCode);
            }
            return true;
        } else {
            return false;
        }
    }
    
    boolean pointerPressed(int x, int y)
    {
        if(fInteractive) {
            fHighlighted = true;
            fPressed = true;
            if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                repaint();
            } else if(usesButton()) {
                fImageButton.pointerPressed(x, y);
            }
            return true;
        } else {
            return false;
        }
    }
    
    boolean pointerDragged(int x, int y)
    {
        if(fInteractive) {
            // Toggles only when the pointer crosses the item's edge: a press dragged outside
            // disarms and unhighlights, dragging back in re-arms, and true is returned only on
            // such a change.
            if(fPressed != contains(x, y)) {
                fPressed = !fPressed;
                fHighlighted = fPressed;
                if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                    repaint();
                } else if(usesButton()) {
                    fImageButton.pointerDragged(x, y);
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    boolean pointerReleased(int x, int y)
    {
        // Fires only when the press began on this item and pointerDragged has not disarmed it by
        // leaving the item.
        if(fPressed) {
            fImageItem.fireCommand(fImageItem.fDefaultCommand);
            fHighlighted = false;
            fPressed = false;
            if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
                repaint();
            } else if(usesButton()) {
                fImageButton.pointerReleased(x, y);
            }
            return true;
        } else {
            return false;
        }
    }
    
    boolean traverse(int dir, int viewportWidth, int viewportHeight, int visRect[], int extra1, int extra2)
    {   
        // The button's traversal result is ignored; the outcome below depends only on this item's
        // state and visRect.
        if (usesButton()) {
            fImageButton.traverse(dir, viewportWidth, viewportHeight, visRect, extra1, extra2);
        }

        // The traversed area matches the entire area of this item.
        if(visRect[2] == fWidth && visRect[3] == fHeight) {
            // Once focus is held, false lets traversal move on to the next item; an item with
            // neither interactivity nor commands declines focus.
            if(hasFocus()) {
                // We will traverse ourself only if we don't already have focus
                return false;
            } else if(fInteractive) {
                // An image item can be considered interactive if the user has
                // supplied a default command AND a commandListener.
                fHighlighted = true;
                repaint();
                return true;
            } else {
                // Otherwise, make sure we have a command
                return fImageItem.fCommands != null;
            }
        }
        // On first entry visRect grows to at least the viewport and is anchored top-left when
        // moving forward, or at the bottom-right when moving UP or LEFT; e.g. fHeight 300 and
        // viewport height 100 put y at 200.
        if(!hasFocus()) {
            switch(dir) {
                case CustomItem.NONE:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                    if(visRect[2] < viewportWidth) {
                        visRect[2] = viewportWidth;
                    }
                    if(visRect[3] < viewportHeight) {
                        visRect[3] = viewportHeight;
                    }
                    visRect[0] = 0;
                    visRect[1] = 0;
                    if(fInteractive) {
                        fHighlighted = true;
                    }
                    return true;
                case Canvas.UP:
                case Canvas.LEFT:
                    if(visRect[2] < viewportWidth) {
                        visRect[2] = viewportWidth;
                    }
                    if(visRect[3] < viewportHeight) {
                        visRect[3] = viewportHeight;
                    }
                    visRect[0] = fWidth-viewportWidth;
                    visRect[1] = fHeight-viewportHeight;
                    if(fInteractive) {
                        fHighlighted = true;
                    }
                    return true;
            }
        }
        // With focus held, traversal scrolls by half a viewport, clamped to the item; e.g. fHeight
        // 300 and viewport 100 step y from 0 to 50, 100 and on to 200, then return false once y
        // plus height reaches 300.
        switch(dir) {
            case CustomItem.NONE:
                return true;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                if(visRect[1] + visRect[3] == fHeight) {
                    return false;
                }
                visRect[1] = Math.min(visRect[1] + viewportHeight / 2, fHeight - viewportHeight);
                visRect[3] = viewportHeight;
                return true;
            case Canvas.UP:
            case Canvas.LEFT:
                if(visRect[1] == 0) {
                    return false;
                }
                visRect[1] = Math.max(visRect[1] - viewportHeight / 2, 0);
                visRect[3] = viewportHeight;
                return true;
            default:
                return false;
        }
    }
    
    void traverseOut()
    {   
        fHighlighted = false;
        if (usesButton()) {
            fImageButton.traverseOut();
        }
        super.traverseOut();
    }
    
    void updateCommands()
    {
        // Reached through Item.syncCommandsWithPeer after commands or the listener change, so
        // interactivity and the button's enabled state follow the item.
        fInteractive = fImageItem.fDefaultCommand != null && fImageItem.fCommandListener != null;
        if (usesButton()) {
            // A PLAIN item that gains a default command after this peer was built needs its button
            // created now.
            if (fImageButton == null) {
                createButton();
            }
            fImageButton.setEnabled(fInteractive);
        }
    }
    
    void sizeChanged(int width, int height)
    {   
        Image image = fImageItem.fImage;
        if (image == null) {
            fImageX = 0;
            fImageY = 0;
            return;
        }
        
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        
        boolean bordered = usesButton() || fImageItem.fAppearanceMode == ImageItem.HYPERLINK;
        
        // LAYOUT_CENTER is the LEFT and RIGHT bits together, so both must be set; RIGHT alone
        // right-aligns and anything else, including LEFT or 0, left-aligns. E.g. fWidth 100 with a
        // 40-wide unbordered image gives (100 - 40) / 2 = 30.
        if((fImageItem.fLayout & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER) {
            if(bordered) {
                fImageX = (fWidth - TOTAL_BORDER_WIDTH - imageWidth)/2;
            } else {
                fImageX = (fWidth - imageWidth)/2;
            }
        } else if((fImageItem.fLayout & Item.LAYOUT_RIGHT) > 0) {
            if(bordered) {
                fImageX = fWidth-imageWidth-BORDER_WIDTH;
            } else {
                fImageX = fWidth-imageWidth;
            }
        } else {
            if(bordered) {
                fImageX = BORDER_WIDTH;
            } else {
                fImageX = 0;
            }
        }
        
        // Vertical placement follows the same pattern: LAYOUT_VCENTER is the TOP and BOTTOM bits
        // together, LAYOUT_BOTTOM alone aligns to the bottom, and otherwise the image sits at the
        // top.
        if((fImageItem.fLayout & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER) {
            if(bordered) {
                fImageY = (fHeight-TOTAL_BORDER_HEIGHT-imageHeight)/2;
            } else {
                fImageY = (fHeight-imageHeight)/2;
            }
        } else if((fImageItem.fLayout & Item.LAYOUT_BOTTOM) > 0) {
            if(bordered) {
                fImageY = fHeight-imageHeight-BORDER_HEIGHT;
            } else {
                fImageY = fHeight-imageHeight;
            }
        } else {
            if(bordered) {
                fImageY = BORDER_HEIGHT;
            } else {
                fImageY = 0;
            }
        }
        
        // The button follows this peer's position but keeps the size taken from getMinimumWidth
        // and getMinimumHeight.
        if ( usesButton() ) {
            fImageButton.setBounds(fX, fY, fImageButton.fWidth, fImageButton.fHeight);
        }
    }
    
    boolean isEditable()
    {
        return fInteractive;
    }
    
    boolean isHyperlink()
    {
        if(fImageItem.fAppearanceMode == ImageItem.HYPERLINK) {
            return true;
        } else {
            return false;
        }
    }
    
    public void buttonFired(ButtonWidget button)
    {
        // Button clicks reach the item's listener through Item.fireCommand, which posts the call
        // to the display entity's queue.
        fImageItem.fireCommand(fImageItem.fDefaultCommand);
    }
}
