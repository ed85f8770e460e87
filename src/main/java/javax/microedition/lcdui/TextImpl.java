/*
 * Holds a text component's contents, maximum length and input constraints, and validates every
 * content change against the length limit and the NUMERIC or DECIMAL rules before storing it.
 * While a peer is attached, getString, size and getCaretPosition read from it; without one,
 * fContents is the source. Every edit builds a new string and passes it through setString, which
 * validates it, stores fContents and pushes it to any peer. The constructor sets fMaxSize before
 * calling setConstraints and setString, because both depend on it.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.MidpMsg;

class TextImpl {	
	
	/**
	 * States of the checkDecimal scanner: start, after a leading minus, after a point, and inside
	 * integer digits.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_AFTER_MINUS = 1;
	private static final int STATE_FRACTION = 2;
	private static final int STATE_NUMBER = 3;
	
	/**
	 * Content used when no peer is attached; it stays null until the constructor's setString runs.
	 */
	String fContents;
	private int fMaxSize;
	private int fConstraints;
	TextPeer fPeer;	
	
	// used for constraint checking
	private static final int ALL_CONTRAINTS =
		TextField.ANY |
		TextField.URL |
		TextField.NUMERIC |
		TextField.EMAILADDR |
		TextField.PHONENUMBER |
		TextField.DECIMAL |
		TextField.CONSTRAINT_MASK |
		TextField.NON_PREDICTIVE |
		TextField.PASSWORD |
		TextField.UNEDITABLE |
		TextField.SENSITIVE |
		TextField.INITIAL_CAPS_WORD |
		TextField.INITIAL_CAPS_SENTENCE;

	public TextImpl(String text, int maxSize, int constraints) {
		if (text == null) {
			text = "";
		}
		if (maxSize <= 0) {
			throw new IllegalArgumentException(MidpMsg.getString("TextImpl.constructor.MaxSize")); //$NON-NLS-1$
		}
		fMaxSize = maxSize;
		// At this point fContents is still null, so setConstraints stores the constraints and
		// returns early; setString then validates the text against them.
		setConstraints(constraints);
		setString(text);
	}

	public void delete(int offset, int length) {
		// Only the upper end is checked here; for example, size 5 with offset 3 and length 3
		// throws.
		if ((offset + length) > size()) {
			throw new StringIndexOutOfBoundsException();
		}
		StringBuffer buf = new StringBuffer(getString());
		buf.delete(offset, offset + length);
		setString(buf.toString());
	}
	
	public int getCaretPosition() {
		if (fPeer != null){
			return fPeer.getCaretPosition();
		} else {
			return 0;
		}
	}
	
	/**
	 * Copies into data from index 0, so data must hold at least the whole content length.
	 */
	public int getChars(char[] data) {
		if (data == null) {
			throw new NullPointerException();
		}
		String contents = getString();
		if (data.length < contents.length()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		contents.getChars(0, contents.length(), data, 0);
		return contents.length();
	}
	
	public int getConstraints() {
		return fConstraints;
	}
	
	public int getMaxSize() {
		return fMaxSize;
	}
	
	public String getString() {
		return (fPeer != null) ? fPeer.getText() : fContents;
	}
		
	public void insert(char[] data, int offset, int length, int position) {
		if (data == null) {
			throw new NullPointerException();
		}
		try {
			// An invalid range raises StringIndexOutOfBoundsException, which is rethrown as an
			// array error because the indices refer to data.
			insert(String.valueOf(data, offset, length), position);
		} catch (StringIndexOutOfBoundsException ex) {
			throw new ArrayIndexOutOfBoundsException(ex.getMessage());
		}
	}
	
	public void insert(String src, int position) {
		if (src == null) {
			throw new NullPointerException();
		}
		// A position at or past the end appends, so "abc" with position 7 becomes "abc" followed
		// by src; a negative position is clamped to 0 and inserts at the front.
		if (position >= size()) {
			setString(new StringBuffer(String.valueOf(getString())).append(src).toString());
			return;
		}
		if (position < 0) {
			position = 0;
		}
		StringBuffer buf = new StringBuffer(getString());
		buf.insert(position ,src);
		setString(buf.toString());
	}

	public void setChars(char[] data, int offset, int length) {
		if (data == null) {
			setString(null);
		} else {
			try {
				setString(String.valueOf(data, offset, length));
			} catch (StringIndexOutOfBoundsException ex) {
				throw new ArrayIndexOutOfBoundsException(ex.getMessage());
			}	
		}
	}

	public void setConstraints(int constraints) {		
		// The bits under CONSTRAINT_MASK pick the input kind; any other set bit must be one of the
		// modifier flags in ALL_CONTRAINTS.
		switch (constraints & TextField.CONSTRAINT_MASK) {
		case TextField.ANY:
		case TextField.NUMERIC:
		case TextField.URL:
		case TextField.EMAILADDR:
		case TextField.PHONENUMBER:
		case TextField.DECIMAL:
			if ((constraints & ~ALL_CONTRAINTS) != 0) {
				throw new IllegalArgumentException();
			}
			this.fConstraints = constraints;
			String text = getString();
			if (text == null) {
				return;
			}
			// Text that fails the new constraints is cleared instead of rejecting the change, and
			// the peer receives the constraints on both paths.
			try {
				checkConstraints(text);				
				if (fPeer != null){
					fPeer.setConstraints(this.fConstraints);
				}
			} catch (IllegalArgumentException ex) {
				// change contents to empty string if
				// initial contents does not pass new constraints
				setString(""); //$NON-NLS-1$
				if (fPeer != null){
					fPeer.setConstraints(this.fConstraints);
				}
			}
			break;
			
		default:
			throw new IllegalArgumentException();
		}
	}


	public void setInitialInputMode(String characterSubset) {
	}

	public int setMaxSize(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException();
		}

		//truncate contents to new max size
		String contents = getString(); 
		// setString still checks against the old, larger limit, so the prefix passes; for example,
		// "hello" with a limit of 3 becomes "hel".
		if (maxSize < contents.length()) {
			setString(contents.substring(0, maxSize));
			this.fMaxSize = maxSize;
		}
		
		this.fMaxSize = maxSize;
		if (fPeer != null){
			fPeer.setMaxSize(maxSize);
		}
		
		return maxSize;
	}
	
	public void setString(String text) {
		// Null clears the contents without any length or constraint check.
		if (text == null) {
			fContents = ""; //$NON-NLS-1$
		} else {
			if (text.length() > fMaxSize) {
				throw new IllegalArgumentException(MidpMsg.getString("TextImpl.setString.Length")); //$NON-NLS-1$
			}				
			checkConstraints(text);
			fContents = text;
		}
		if (fPeer != null) {
			fPeer.setText(fContents);
		}
	}

	public int size() {
		return (fPeer != null) ? fPeer.size() : fContents.length();
	}
	
	private void checkConstraints(String text) {
		// Empty text passes every constraint.
		if (text.length() == 0) {
			return;
		}
		switch (fConstraints & TextField.CONSTRAINT_MASK) {
		case TextField.NUMERIC:
			checkNumeric(text);
			break;
			
		case TextField.DECIMAL:
			checkDecimal(text);
			break;
		
		default:
			break;
		}
	}

	private void checkDecimal(String text) {
		int state = STATE_START;
		boolean hasNumber = false;
		boolean hasFraction = false;
		// For "-1.5" the states run AFTER_MINUS, NUMBER, FRACTION, FRACTION, and the text is
		// accepted; "-" or "." alone sets neither flag and is rejected, while "5." is accepted.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (state) {
			case STATE_START:
				if (c == '-') { //$NON-NLS-1$
					state = STATE_AFTER_MINUS;
					break;
				}
			/* fall through */
			case STATE_AFTER_MINUS:
			case STATE_NUMBER:
				if (c == '.') { //$NON-NLS-1$
					state = STATE_FRACTION;
				} else if (Character.isDigit(c)) {
					state = STATE_NUMBER;
					hasNumber = true;
				} else {
					throw new IllegalArgumentException();
				}
				break;
			
			case STATE_FRACTION:
				if (Character.isDigit(c)) {
					hasFraction = true;
				} else {
					throw new IllegalArgumentException();
				}
				break;
			}
		}
		
		if (!(hasFraction || hasNumber)) {
			throw new IllegalArgumentException();
		}
	}

	private void checkNumeric(String text) {
		try {
			// Text must parse as an int, so "007" passes while values outside the int range fail.
			Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Replaces the characters from beginIndex to endIndex with str; setString then checks the
	 * length and constraints of the result.
	 */
	void replace(int beginIndex, int endIndex, String str) {
		StringBuffer contents = new StringBuffer(getString());
		contents.delete(beginIndex, endIndex);
		contents.insert(beginIndex, str);
		String string = contents.toString();
		checkConstraints(string);
		setString(string);
	}
}
