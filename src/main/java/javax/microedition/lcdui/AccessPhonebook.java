package javax.microedition.lcdui;

import com.ibm.oti.lang.Entity;
import com.ibm.oti.lang.Returnable;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

class AccessPhonebook implements CommandListener {

	static void open(TextField tf) {
		Displayable d = tf.getScreen();
		// Each lookup gets its own instance. It records the caret before any list is shown, so the
		// insert lands where the user was typing.
		AccessPhonebook ap = new AccessPhonebook();
		ap.fTextField = tf;
		ap.fDisplay = d.getDisplay();
		ap.fCaretPosition = tf.getCaretPosition();
		ap.showPhonebookList(d);
	}
	
	Command fBack = new Command("Back", Command.BACK, 0);
	
	/**
	 * The list that contains entries from the phonebook.
	 */
	List fPhonebookList;
	
	/**
	 * The list that contains the numbers of the currently
	 * selected phonebook entry.
	 */
	List fNumberList;
	
	/**
	 * The display of fTextField.
	 */
	Display fDisplay;
	
	/**
	 * The caret position in fTextField when
	 * the user began looking up a number.
	 */
	int fCaretPosition;
	
	/**
	 * The text field that a number is being
	 * added to.
	 */
	TextField fTextField;
	
	/**
	 * The list of contacts that are in fPhonebookList.
	 * Should be in the same order as items are added to
	 * the List (lowest indices first).  Each element is
	 * a Contact.
	 */
	Vector fContacts;
	
	/**
	 * The fields tried in order for the text shown for each
	 * contact; the last one is the phone number.
	 */
	int[] DESIRED_FIELDS;
	
	AccessPhonebook() {
		DESIRED_FIELDS = new int[] {
			Contact.FORMATTED_NAME, 0,   Contact.NICKNAME,
			2,                      Contact.ORG, Contact.TEL};
	}
	
	private void showPhonebookList(Displayable returnTo) {
        try {
        	PIMList pim = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
        	/*
        	 * See if the phone numbers are supported.
        	 */
        	if (pim.isSupportedField(Contact.TEL)) {
	        	int index = getFieldIndex((ContactList) pim);
	        	List list = new List(pim.getName(), List.IMPLICIT);
	        	buildContactList((ContactList) pim, index, list);
				if (list.size() > 0) {
					list.addCommand(fBack);
		            list.setCommandListener(this);
		            fPhonebookList = list;
		            fDisplay.setCurrent(list);
				} else {
					// Passing returnTo makes dismissing the Alert go back to the screen that holds
					// the text field.
					fDisplay.setCurrent(new Alert("Information", "Phonebook is empty", null, AlertType.INFO), returnTo);
				}
        	} else {
        		fDisplay.setCurrent(new Alert("Information", "Phone numbers are not supported", null, AlertType.INFO), returnTo);
        	}
        } catch (PIMException pe) {
        	fDisplay.setCurrent(new Alert("Error", "Could not access Phonebook: " + pe.getMessage(), null, AlertType.ERROR), returnTo);
        }
	}
	
	/**
	 * Adds contacts in the Contact list pim to the phonebook list
	 * and attempts to set an Image if the list supports contact photos.
	 * The text shown is the first non-empty value among the fields of
	 * DESIRED_FIELDS starting at index.  If there is none, the first
	 * non-empty phone number is used instead.  If there are no phone
	 * numbers either, the contact will not be included in the list.
	 */
	private void buildContactList(final ContactList contacts, int index, List list) throws PIMException {
		// Indices into fContacts must match indices in the List. Each contact is either skipped
		// before either is touched, or added to both in the same pass.
		final boolean supportsImage = contacts.isSupportedField(Contact.PHOTO);
		fContacts = new Vector();
    	Enumeration e = contacts.items();
    	while (e.hasMoreElements()) {
    		final Contact contact = (Contact)e.nextElement();
    		String name = "";
    		boolean hasItem = false;
    		// If the first supported field is TEL itself, the name fields are skipped and the
    		// first non-empty phone number becomes the text.
    		if (DESIRED_FIELDS[index] != Contact.TEL) {
	    		// The loop stops one short of the end because the last entry, TEL, is handled by
	    		// the phone-number pass below.
	    		for (int j = index; j < DESIRED_FIELDS.length - 1; j++) {
	    			if (contacts.isSupportedField(DESIRED_FIELDS[j])) {
			    		try {
				    		name = contact.getString(DESIRED_FIELDS[j], 0);
				    		if (name.length() > 0) {
				    			hasItem = true;
				    			break;
				    		}
			    		} catch (IndexOutOfBoundsException ioobe) {};
	    			}
	    		}
    		}
    		if (!hasItem) {
		        int numPhones = contact.countValues(Contact.TEL);
		        for (int i = 0; i < numPhones; i++) {
		        	name = contact.getString(Contact.TEL, i);
		        	if (name.length() > 0) {
		        		hasItem = true;
		        		break;
		        	}
		        }
		        // A contact with neither a name field nor a non-empty number is left out of both
		        // fContacts and the List.
		        if (!hasItem) {
		        	continue;
		        }
    		}
    		fContacts.addElement(contact);
    		Image contactImage = null;
	        if (supportsImage) {
	        	// The photo is decoded inside the display entity's memory controller, so the Image
	        	// is allocated in that entity's space.
	        	Returnable getImage = new Returnable() {
	        		public Object run() throws Exception {
		        		byte[] imageData = contact.getBinary(Contact.PHOTO, 0);
		        		return Image.createImage(imageData, 0, imageData.length);
	        		} };
	    		try {
	    			// Create the image in the memory space of the display's entity.
	    			contactImage = (Image) ((Entity) fDisplay.fEntity).getMemoryController().run(getImage);
	    		} catch (Exception ex) {
	    			/* failed to get image so do nothing */
	    		}
	        }
	        list.append(name, contactImage);
        }
	}
	
    /**
     * Get the index of the first field in DESIRED_FIELDS that
     * is supported by the list, or -1 if there is none.
     */
    private int getFieldIndex(ContactList pim) {
    	for (int i = 0; i < DESIRED_FIELDS.length; i++) {
	    	if (pim.isSupportedField(DESIRED_FIELDS[i])) {
	    		return i;
	    	}
    	}
    	return -1;
    }
    
    /**
     * Assigns fNumberList to be a List containing all of
     * the phones stored in the selected contact.
     * If there are no phones, then an Alert is put up.
     */
    private void setNumberList() {
    	// The selected index is used directly on fContacts. This relies on the List and fContacts
    	// being filled in the same order.
    	int index = fPhonebookList.getSelectedIndex();
    	fNumberList = new List(fPhonebookList.getString(index), List.IMPLICIT);
    	Contact contact = (Contact)fContacts.elementAt(index);
    	int size = contact.countValues(Contact.TEL);
    	if (size > 0) {
    		fNumberList.addCommand(fBack);
    		fNumberList.setCommandListener(this);
        	for (int i = 0; i < size; i++) {
        		fNumberList.append(contact.getString(Contact.TEL, i), null);
        	}
        	fDisplay.setCurrent(fNumberList);
    	} else {
            // Dismissing this Alert returns to the phonebook list, not to the text field.
            fDisplay.setCurrent(new Alert("Information", "There are no numbers set for this contact", null, AlertType.INFO), fPhonebookList);
    	}
    }


	/**
	 * Events from any other Displayable are ignored. The same fBack Command is used on both lists,
	 * so the Displayable decides which Back this is.
	 */
	public void commandAction(Command cmd, Displayable d) {
		if (d == fPhonebookList) {
			if (cmd == List.SELECT_COMMAND) {
				setNumberList();
			} else if (cmd == fBack) {
				// Back from the contact list returns focus to the original text field and leaves
				// it unchanged.
				fDisplay.setCurrentItem(fTextField);
			}
		} else if (d == fNumberList) {
			if (cmd == List.SELECT_COMMAND) {
				insertNumber();
			} else if (cmd == fBack) {
				fDisplay.setCurrent(fPhonebookList);
			}
		}
	}

	/**
	 * Inserts the selected number in fNumberList into fTextField
	 * directly after the caret position it was at when looking the
	 * information up.  If fTextField is not big enough, then this
	 * shows an error Alert in front of the TextField's Screen
	 */
	private void insertNumber() {
		int oldLength = fTextField.getString().length();
		int max = fTextField.getMaxSize();
		String number = fNumberList.getString(fNumberList.getSelectedIndex());
		// The length check runs before inserting, because TextField rejects text that would exceed
		// its maximum size. For example, 10 characters plus a 12-digit number with a maximum of 20
		// gives 22 > 20, so the Alert is shown and nothing is inserted.
		if ((oldLength + number.length()) <= max) {
			// The number goes at the caret position saved when the lookup began, not wherever the
			// caret is now.
			fTextField.insert(number, fCaretPosition);
			fDisplay.setCurrentItem(fTextField);
		} else {
			Screen screen = fTextField.getScreen();
 			fDisplay.setCurrent(new Alert("Error", "The Text Field is not big enough to insert this number", null, AlertType.ERROR), screen);
		}
	}
}
