/*
 * Provides the TextBox editing API by passing every call to the TextImpl in fText. Each public
 * method holds Device.gDisplayableLock for the whole call, so an edit or read never interleaves
 * with other code that takes the same lock. Return values come straight from the TextImpl.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * A Screen for entering and editing text. Its content component shows fText through a TextField
 * that shares this TextImpl, so the constraints are checked as for a TextField.
 */
public class TextBox extends Screen {

	/**
	 * Created once in the constructor and shared with the TextField of the content component; it
	 * is read and changed here only under Device.gDisplayableLock.
	 */
	TextImpl fText;

	public TextBox(String title, String text, int maxSize, int constraints) {
		super(title);
		fText = new TextImpl(text, maxSize, constraints);
	}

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
	 * The type code the package uses to tell a TextBox apart from other displayables.
	 */
	int getDisplayableType() {
		return TYPE_TEXTBOX;
	}
}
