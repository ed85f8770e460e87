/*
 * Holds an image item's image, alternative text and appearance mode, reading and writing them
 * under Device.gDisplayableLock. Image changes are pushed to the ImageItemPeer that links itself
 * through fPeer, and that peer's parent serves as the item's component.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

public class ImageItem extends Item
{
    static final int NEWLINE_BEFORE_AND_AFTER = LAYOUT_NEWLINE_BEFORE | LAYOUT_NEWLINE_AFTER;
    
    Image fImage;
    String fAlternativeText;
    int fAppearanceMode;
    ImageItemPeer fPeer;
      
    public ImageItem(String label, Image image, int layout, String altText)
    {
        super(label);
        // A layout of 0 skips both validation and setLayout, leaving fLayout at its default of 0.
        if(layout != 0) {
            // LAYOUT_DEFAULT needs to be valid for backward compatibility
            checkValidity(layout);
            setLayout(layout);
        }
        fImage = image;
        fAlternativeText = altText;
        fAppearanceMode = PLAIN;
    }
    
    public ImageItem(String label, Image image, int layout, String altText, int appearanceMode)
    {
        super(label);
        // This constructor validates every layout, including 0, and rejects appearance modes other
        // than PLAIN, HYPERLINK and BUTTON.
        checkValidity(layout);
        checkAppearanceMode(appearanceMode);
        setLayout(layout);
        fImage = image;
        fAlternativeText = altText;
        fAppearanceMode = appearanceMode;
    }
    
    public String getAltText()
    {
        synchronized (Device.gDisplayableLock) {
            return fAlternativeText;
        }
    }
    
    public Image getImage()
    {
        synchronized (Device.gDisplayableLock) {
            return fImage;
        }
    }
    
    public void setAltText(String text)
    {
        synchronized (Device.gDisplayableLock) {
            fAlternativeText = text;
        }
    }
    
    public void setLayout(int layout)
    {
        synchronized (Device.gDisplayableLock) {
            if((layout & LAYOUT_2) == 0) {
                checkValidity(layout);
            }
            super.setLayout(layout);
        }
    }
    
    public void setImage(Image image)
    {
        synchronized(Device.gDisplayableLock) {
            fImage = image;
            // With no peer yet only the field changes; a peer built later reads fImage itself.
            if (null != fPeer ) {
                fPeer.setImage(image);
            } 
        }
    }
    
    public int getAppearanceMode() 
    {
        synchronized(Device.gDisplayableLock) {
    		return fAppearanceMode;
        }
    }
    
    int getType()
    {
        return TYPE_IMAGE;
    }   
    
    ItemComponent getItemComponent() 
    { 
        if ( null == fPeer ) {
            return null;
        } else {
            // The peer's parent, not the peer, is the ItemComponent that receives label, command
            // and layout updates.
            return (ItemComponent)fPeer.fParent; 
        }
    }
}
