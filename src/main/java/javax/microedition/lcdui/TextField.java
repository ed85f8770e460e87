/*
 * Defines the TextField constraint constants and passes each public editing call, under
 * Device.gDisplayableLock, to the TextImpl in fText. The low 16 bits, within CONSTRAINT_MASK, hold
 * one input type from ANY to DECIMAL. The flags PASSWORD to INITIAL_CAPS_SENTENCE are separate
 * bits above them. The package-private methods connect the field to the rest of lcdui:
 * insertPhoneNumber for the peer's soft key, getType for the item kind, and getItemComponent to
 * reach the layout component through the peer.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * An editable text Item. The text, its maximum size and its constraints live in fText, which
 * checks them and forwards changes to the TextPeer while one is shown.
 */
public class TextField extends Item {
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;
	/**
	 * The flags start at bit 16, clear of the mask, so any of them can be ORed with one input
	 * type.
	 */
	public static final int PASSWORD = 0x10000;
	public static final int UNEDITABLE = 0x20000;
	public static final int SENSITIVE = 0x40000;
	public static final int NON_PREDICTIVE = 0x80000;
	public static final int INITIAL_CAPS_WORD = 0x100000;
	public static final int INITIAL_CAPS_SENTENCE = 0x200000;
	/**
	 * PHONENUMBER | PASSWORD is 0x10003, and masking it gives 3, which is PHONENUMBER.
	 */
	public static final int CONSTRAINT_MASK = 0xFFFF;

	/**
	 * A TextBox's content component replaces this with the TextBox's own TextImpl.
	 */
	TextImpl fText;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		fText = new TextImpl(text, maxSize, constraints);
	}

	/**
	 * Like every public method below, this holds Device.gDisplayableLock for the whole call.
	 */
	public void delete(int offset, int length) {
		synchronized (Device.gDisplayableLock) {
			fText.delete(offset, length);
		}
	}

	public int getCaretPosition() {
		synchronized (Device.gDisplayableLock) {
			return fText.getCaretPosition();
		}
	}

	public int getChars(char[] data) {
		synchronized (Device.gDisplayableLock) {
			return fText.getChars(data);
		}
	}

	public int getConstraints() {
		synchronized (Device.gDisplayableLock) {
			return fText.getConstraints();
		}
	}

	public int getMaxSize() {
		synchronized (Device.gDisplayableLock) {
			return fText.getMaxSize();
		}
	}

	public String getString() {
		synchronized (Device.gDisplayableLock) {
			return fText.getString();
		}
	}

	public void insert(char[] data, int offset, int length, int position) {
		synchronized (Device.gDisplayableLock) {
			fText.insert(data, offset, length, position);
		}
	}

	public void insert(String src, int position) {
		synchronized (Device.gDisplayableLock) {
			fText.insert(src, position);
		}
	}

	public void setChars(char[] data, int offset, int length) {
		synchronized (Device.gDisplayableLock) {
			fText.setChars(data, offset, length);
		}
	}

	public void setConstraints(int constraints) {
		synchronized (Device.gDisplayableLock) {
			fText.setConstraints(constraints);
		}
	}

	public void setInitialInputMode(String characterSubset) {
		synchronized (Device.gDisplayableLock) {
			fText.setInitialInputMode(characterSubset);
		}
	}

	public int setMaxSize(int maxSize) {
		synchronized (Device.gDisplayableLock) {
			return fText.setMaxSize(maxSize);
		}
	}

	public void setString(String text) {
		synchronized (Device.gDisplayableLock) {
			fText.setString(text);
		}
	}

	public int size() {
		synchronized (Device.gDisplayableLock) {
			return fText.size();
		}
	}

	/**
	 * The TextPeer calls this for the left soft key. An editable PHONENUMBER field opens the
	 * phonebook, which inserts the chosen number at the caret, and the key is consumed; any other
	 * field leaves the key to the peer.
	 */
	boolean insertPhoneNumber() {
		int constraints = fText.getConstraints();
		// Flags are masked away, so PHONENUMBER | PASSWORD still qualifies, while the UNEDITABLE
		// bit alone rules the field out.
		if ((constraints & CONSTRAINT_MASK) != PHONENUMBER || (constraints & UNEDITABLE) != 0) {
			return false;
		}
		AccessPhonebook.open(this);
		return true;
	}

	int getType() {
		return TYPE_TEXTFIELD;
	}

	/**
	 * null until shown; the peer's parent is the item component.
	 */
	ItemComponent getItemComponent() {
		if (fText.fPeer == null) {
			return null;
		}
		// The peer's parent is reached through Widget's fParent and cast to the item component.
		return (ItemComponent)((Widget)fText.fPeer).fParent;
	}
}
