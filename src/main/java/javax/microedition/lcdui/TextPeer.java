package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.Event;
import com.ibm.ive.midp.IEventListener;
import com.ibm.ive.midp.OS;

/**
 * Wraps a native edit control. A text box is multiline with a vertical scrollbar, and a text field
 * is a single horizontally scrolling line. The control stores line breaks as \r\n, while callers
 * see \n.
 */
class TextPeer extends Win32Component implements IEventListener {

	final static int TEXTFIELD_TYPE = 0;
	final static int TEXTBOX_TYPE = 1;

	TextImpl fTextImpl;
	TextField fTextField;
	DisplayablePeer fDisplayablePeer;
	boolean fIsTextBox;
	boolean fIsNumeric;

	// states for checkDecimal
	private static final int STATE_START = 0;
	private static final int STATE_AFTER_MINUS = 1;
	private static final int STATE_FRACTION = 2;
	private static final int STATE_NUMBER = 3;
	
	private static final int KEY_PRINTABLE = 31;
	private static final String CRLF = "\r\n"; //$NON-NLS-1$

	TextPeer(Composite parent, TextField textField, TextImpl textImpl, int mode) {
		super(parent);
		fIsTextBox = ((mode == TEXTBOX_TYPE) ? true : false);
		fTextImpl = textImpl;
		fTextField = textField;
		// Records whether the NUMERIC bit was set, so setConstraints can tell when it changes.
		fIsNumeric = isNumericFlagSet();
		// need a reference to the DisplayablePeer but the Screen might not
		// have had its peer set, thus we skip the getPeer
		fDisplayablePeer = fTextField.fScreen.fPeer;
		createHandle();
		// The text is copied while fTextImpl.fPeer is still null, so getString returns fContents
		// rather than asking this still empty control.
		setText(fTextImpl.getString());
		setConstraints(fTextImpl.getConstraints());
		fTextImpl.fPeer = this;
		Device.addEventListener(this, fHandle);
	}
	
	void createHandle() {	
		// Runs on the device thread and waits, so fHandle exists before the constructor sends
		// messages to it.
		Device.syncExec(new Runnable() {
			public void run() {
				if (fIsTextBox) {
					fHandle = TextPeer.createText(fDisplayablePeer.getWindowHandle(), getFlags());
				} else {
					// take extra precaution that parent is not a Display
					int phWindow = getWindowHandle();
					fHandle = TextPeer.createText(phWindow, getFlags());
				}
				// The native control enforces the same character limit as TextImpl.
				OS.SendMessageW(fHandle, OS.EM_SETLIMITTEXT, fTextImpl.getMaxSize(), 0);
			}
		});
	}
	
	boolean isNumericFlagSet() {
		return (((fTextImpl.getConstraints() & TextField.NUMERIC) == 0) ? false : true);
	}

	int getFlags() {
		int flags = 0x50800000; // WS_CHILD | WS_VISIBLE | WS_BORDER
		if (fIsTextBox) {
			flags |= 0x200144; // WS_VSCROLL | ES_NOHIDESEL | ES_AUTOVSCROLL | ES_MULTILINE
		} else {
			flags |= 0x80; // ES_AUTOHSCROLL
		}
		return flags;
	}
	
	void dispose() {
		super.dispose();		
		Device.syncExec(new Runnable() {
			public void run () {
				if (fHandle != 0) {
					// The current text is handed back to TextImpl and fPeer is cleared before the
					// control is destroyed, so the text outlives the control. A zero fHandle makes
					// a repeated call do nothing.
					fTextImpl.fContents = getText();
					fTextImpl.fPeer = null;
					OS.DestroyWindow (fHandle);
					Device.removeEventListener(TextPeer.this, fHandle);					
					fHandle = 0;
				}
			}
		});
	}

	int getMinimumHeight() {
		return getEditControlHeight(fHandle);
	}

	int getMinimumWidth() {
		return 120;
	}
	
	int getPreferredHeight() {
		fWidth = getWindow().getPreferredWidth(); // the getWindow here is a bit hackish
		int h = ((ItemComponent)fParent).getMaxContentHeight(); // the ensures that all content is linear in canvas height 				
		return (fIsTextBox) ? h : getMinimumHeight();
	}

	int getPreferredWidth() {
		return (fIsTextBox) ? getWindow().getPreferredWidth() // the getWindow here is a bit hackish
							: getWindow().getPreferredWidth() * 3 / 4; // the getWindow here is a bit hackish
	}

	public int getCaretPosition() {
		final String[] textRet = new String[1];
		final int[] start= new int[1];
		final int[] end = new int[1];
		Device.syncExec(new Runnable() {
			public void run () {
				textRet[0] = OS.GetWindowText(fHandle);
				OS.SendMessageW(fHandle, OS.EM_GETSEL, start, end);							
			}
		});		
		String text = textRet[0];
		// EM_GETSEL counts each \r\n as two characters, e.g. "a\r\nb" with the caret after b
		// reports 4, which becomes 3.
		int caret = start[0];
		
		// Each \r\n before the caret counts as a single character in the text
		int lineFeed;
		for (lineFeed = text.indexOf(CRLF); (lineFeed != -1) && (lineFeed < caret); lineFeed = text.indexOf(CRLF, lineFeed + 1))
			 caret--;

		return caret;
	}
	
	void setConstraints(final int constraints) {		
		Device.syncExec(new Runnable() {
			public void run() {
					
				// check if we have to remove or add numeric flag				
				if (isNumericFlagSet() != fIsNumeric) {
					int index = fParent == null ? -1 : fParent.fComponents.indexOf(TextPeer.this);
					dispose();
					createHandle();
					setText(fTextImpl.getString());
					fTextImpl.fPeer = TextPeer.this;
					Device.addEventListener(TextPeer.this, fHandle);
					if (index != -1)
						fParent.fComponents.insertElementAt(TextPeer.this, index);
					show();
					sizeChanged(fWidth, fHeight);
					if (hasFocus()) {
						OS.SetFocus(fHandle);
					}
					// toggle flag
					fIsNumeric = !fIsNumeric;
				}
				
				int readOnly = ((constraints & TextField.UNEDITABLE) != 0) ? 1 : 0;
				// wParam 1 makes the control read-only, and 0 makes it editable again.
				OS.SendMessageW(fHandle, 207, readOnly, 0); // EM_SETREADONLY
				
				if ((constraints & TextField.PASSWORD) != 0) {
					// Character 42 is '*'.
					OS.SendMessageW(fHandle, OS.EM_SETPASSWORDCHAR, 42, 0);
				} else {
					OS.SendMessageW(fHandle, OS.EM_SETPASSWORDCHAR, 0, 0);
				}

				// Only the low 16 bits choose the input mode. Text-like constraints map to 0 and
				// numeric-like ones to 2, and anything else leaves the mode untouched.
				if (OS.IsSP) {
					int mode;
					switch (constraints & 0xffff) {
					case TextField.ANY:
					case TextField.EMAILADDR:
					case TextField.URL:
						mode = 0;
						break;
					case TextField.NUMERIC:
					case TextField.PHONENUMBER:
					case TextField.DECIMAL:
						mode = 2;
						break;
					default:
						mode = -1;
						break;
					}
					if (mode != -1) {
						OS.Edit_SetInputMode(fHandle, mode);
					}
				} //is sp

			}
		});
	}
	
	void setMaxSize(final int size) {
		Device.syncExec(new Runnable() {
			public void run() {
				OS.SendMessageW(fHandle, OS.EM_SETLIMITTEXT, size, 0);
			}
		});
	}

	public void setText(String s) {							
		// Lone \n characters become \r\n, e.g. "a\nb" becomes "a\r\nb". An existing \r\n is left
		// as it is.
		if ((fTextImpl.getConstraints() & TextField.PASSWORD) == 0) {
			// check for all \n occurrences that have no \r before them
			for (int location=s.indexOf('\n');
					location != -1;
					location= s.indexOf('\n', location)) {
				if (location != 0) {
					if (s.charAt(location-1) != '\r') {
						// not preceded by \r
						s = new StringBuffer(s.substring(0, location)).
									append('\r').append(s.substring(location)).toString();
						// After \r is inserted, the \n sits at location + 1, so adding 2 resumes
						// the search past it.
						location += 2; // skip processed \r\n
					} else {
						location++; // skip processed \n
					}
				} else {
					// at the start of the string, just insert \r before it.
					s = new StringBuffer(String.valueOf('\r')).append(s).toString();
					location = 2; // skip processed \r\n
				}
			}
		} else if (fIsTextBox) { 
			// Do not set text if the TextBox is a password
			// Intead, place * for every character that should have been inserted
			char[] data = new char[s.length()];
			for (int i=0;i<data.length;i++) {
				data[i] = '*';
			}
			s = new String(data);
		}
		
		// A password text field's text reaches the control unchanged.
		super.setText(s);

		// If the edit control is multiline, calling setText will set fHandle's
		// caret to 0.  Set the fHandles's caret to the end of the string.
		final int caretPos = s.length(); 
		Device.syncExec(new Runnable() {
			public void run() {
				OS.SendMessageW(fHandle, OS.EM_SETSEL, caretPos, caretPos);
			}
		});
	}
	
	boolean traverse(int operation, int startx, int starty, int[] result, final int clipw, final int cliph) {
		if (hasFocus()) {
			// While focused, UP and DOWN leave a text field but stay inside a text box. LEFT
			// always stays, and RIGHT leaves only when the caret is at the end of the text.
			switch (operation) {
			case Canvas.DOWN:
				if (!fIsTextBox) {
					// traverse out of edit control
                    return false;
                }
				// traverse within edit control
				return true;
			case Canvas.LEFT:
	        	if (getCaretPosition() <= 0) {
	                return (fIsTextBox) ? true : false;
	            }
	            return true;
			case Canvas.UP:
				if (!fIsTextBox) {
					// traverse out of edit control
                    return false;
                }
				// traverse within edit control
				return true;
			case Canvas.RIGHT:
	        	if (getCaretPosition() >= getText().length()) {
	        		// traverse out of edit control
	                return false;
	            }
	            return true;
			}
		}

	    if (!fIsTextBox) {
	    	//about to get focus so make sure any open popup is closed
	        DisplayPeer displayPeer = fDisplayablePeer.getDisplayPeer();
	        if (displayPeer.fCurrentWindow instanceof PopupChoice) {
	            displayPeer.fCurrentWindow.dispose();
	        }
	    }

	    // textboxes return true because this
		// will not traverse out of the editor; otherwise a popup will be open.
		result[0] = 0;
		// result receives x, y, width and height, so it needs at least four elements.
		result[1] = 0;
		result[2] = fWidth;
		result[3] = fHeight;
		Device.syncExec(new Runnable() {
			public void run() {
				OS.SetFocus(fHandle);
				OS.InvalidateRect(fHandle, true);
			}
		});

		return true;
	}
	
	void traverseOut() {
		Device.syncExec(new Runnable() {
			public void run() {
				// Focus moves to the displayable only when this control holds it, so focus held
				// elsewhere is left alone.
				if (OS.GetFocus() == fHandle) {
					OS.SetFocus(getDisplayablePeer().getWindowHandle());
				}
			}
		});
	}
	
	boolean checkDecimal(int character) {
		// Digits are accepted without checking the rest of the text, and a minus only into an
		// empty field. Any other key is tried at the caret and must leave text that matches the
		// same pattern as TextImpl.checkDecimal.
		if (character >= '0' && character <= '9') {			
			return true; //always allow numeric input		
		}
		
		String contents = getText();
		if (contents.length() == 0 && character == '-') {
			return true;
		}
		
		int state = STATE_START;
		boolean hasNumber = false;
		boolean hasFraction = false;
		int caretPosition = getCaretPosition();
		
		StringBuffer buffer = new StringBuffer(contents);		
		buffer.insert(caretPosition, String.valueOf((char)character));
		
		String newContents = buffer.toString();
		
		for (int i = 0; i < newContents.length(); i++) {
			char c = newContents.charAt(i);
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
					return false;
				}
				break;
			
			case STATE_FRACTION:
				if (Character.isDigit(c)) {
					hasFraction = true;
				} else {
					return false;
				}
				break;
			}
		}
		
		return hasFraction || hasNumber;
	}

	boolean checkNumeric(int character) {
		String contents = getText();
		// Only digits pass, or a minus typed into an empty field.
		if (contents != null && contents.length() == 0 && character == '-') {
			return true;
		}
		if (character >= '0' && character <= '9') {
			return true;
		}
		return false;
	}

	boolean checkConstraints(int character) {
		// An UNEDITABLE field refuses every key, and so does a mode that is not listed.
		if ((fTextImpl.getConstraints() & TextField.UNEDITABLE) > 0) {
			return false;
		}
		switch (fTextImpl.getConstraints() & TextField.CONSTRAINT_MASK) {
		case TextField.ANY:
		case TextField.EMAILADDR:
		case TextField.URL:
		case TextField.PHONENUMBER:
			return true;

		case TextField.NUMERIC:
			return checkNumeric(character);
			
		case TextField.DECIMAL:
			return checkDecimal(character);
		}

		return false;
	}

	void sendWMCharMessage(Event e) {
		final int keycode = e.fKeyCode;
		Device.syncExec(new Runnable() {
			public void run() {
				OS.SendMessageW(fHandle, OS.WM_CHAR, keycode, 0);
			}
		});
	}
	
    int[] getSelectionIndices() {
		int[] start = new int[1];
		int[] end = new int[1];
		int[] ret = new int[3];
		String contents = OS.GetWindowText(fHandle);
		
		// get the range of characters that equal the selection 
		// (denoted by the Wide variant.
        OS.SendMessageW(fHandle, OS.EM_GETSEL, start, end);			
		
		// Get the index of content.
		int length = contents.length();
		// start and end are converted to positions that count each \r\n once, while ret[2] keeps
		// the raw length. For example, "a\r\nbc" with selection 3..5 gives {2, 4, 5}.
		int startValue = start[0];
		int endValue = end[0];
		int offset = 0; // offset between \r\n and \n
		int index = contents.indexOf(CRLF);

		while (index < startValue && index != -1) {
			start[0]--;
			end[0]--;
			offset ++;
			index = contents.indexOf(CRLF , index+1);
		}
			
		while (index < endValue && index != -1) {
			end[0]--;
			offset ++;
			index = contents.indexOf(CRLF , index+1);
		}					
			
		while (index < length && index != -1) {
			offset ++;
			index = contents.indexOf(CRLF , index+1);
		}
				
		// Calulate the cursor start and end value.
		ret[0] = start[0]; 
		ret[1] = end[0];
		ret[2] = length;
		return ret;
	}

	public boolean dispatchEvent(Event event) {	
		if (event.fType == -33) {
			fDisplayablePeer.fDisplay.fPeer.dispatchEvent(event);
			return false;
		}
		
		if (fIsTextBox &&
			event.fType == -2 &&
			event.fKeyCode == -5) {
			Command softButton1 = fDisplayablePeer.fDisplayable.getFirstCommandOfType(Command.OK);
            if (softButton1 != null) {
                fDisplayablePeer.fDisplayable.sendCommand(softButton1);
                return true;
            }	
		}
		
		if (event.fType == -1 && event.fKeyCode == -5) {
			// if it's the LSK we need to handle this here since destroy the
			// Peer for phone numbers
			return fTextField.insertPhoneNumber();
		}

		// In a masked password text box the control shows only '*'. The real characters are kept
		// in fTextImpl.fContents and edited here in step with each key.
		boolean maskedPassword =  fIsTextBox ? (fTextImpl.getConstraints() & TextField.PASSWORD) == TextField.PASSWORD : false;

		if (event.fType == -18) {
			switch (event.fKeyCode) {
			// No event sent on cursor movement
			case -4:
			case -3:
				return false;
				
			case 127:
			case 8:
				if (maskedPassword) {
					int[] indices = getSelectionIndices();
					int length = fTextImpl.fContents.length();
					
					// With no selection, backspace or delete removes the character before the
					// caret, clamped to the start.
					if (indices[0] == indices[1]) {
						indices[0] -= 1;
					}
					
					// nothing before the caret to remove
					if (indices[0] < 0) {
						indices[0] = 0;
					}
					
					if (indices[1] > length) {
						indices[1] = length;
					}
					
					// Replace the contents back to original text field.
					if (indices[2] <= 0) {
						return false;
					}
					
					fTextImpl.fContents = new String(new StringBuffer(
							fTextImpl.fContents.substring(0, indices[0]))
							.append(fTextImpl.fContents.substring(indices[1])));
				}
				
				if (!fIsTextBox) {
					// the notifyStateChanged event needs to be sent
					// as an async event so that the pressed event is not
					// dispatched to the TextBox before the notifyStateChanged
					// which invokes a popped screen hosting a TextBox for 
					// editing.
					fDisplayablePeer.fDisplay.fEntity.postRunnable(new Runnable() {
							public void run() {
								fTextField.notifyStateChanged();
							}
						}
					);
				}
				// let the change be made to the text before sending event
				return false;
	
			default:
				boolean checked = checkConstraints(event.fKeyCode);
				if (checked && !fIsTextBox) {
					// the notifyStateChanged event needs to be sent
					// as an async event so that the pressed event is not
					// dispatched to the TextBox before the notifyStateChanged
					// which invokes a popped screen hosting a TextBox for 
					// editing.
					fDisplayablePeer.fDisplay.fEntity.postRunnable(new Runnable() {
							public void run() {
								fTextField.notifyStateChanged();
							}
						}
					);
				}

				// let the change be made to the text before sending event
				// but don't send event if it should be ignored
				if (checked && maskedPassword) {
					int[] indices;
					int length = fTextImpl.fContents.length();
						
					indices = getSelectionIndices();
					int key = event.fKeyCode;
					// Printable keys reach the control as '*' while the real key is stored. Other
					// control keys, except LF and CR, are consumed here.
					if (event.fKeyCode > KEY_PRINTABLE) {
						event.fKeyCode = '*';
					} else if (event.fKeyCode != 10 && event.fKeyCode != 13) {
						return true;
					}
					
					if (indices[1] > length) {
						indices[1] = length;
					}
					
					// Replace the contents back to original text field.
					if (indices[2] >= fTextImpl.getMaxSize() && indices[0] == indices[1]) {
						return false;
					}
					
					fTextImpl.fContents = new String(new StringBuffer(
							fTextImpl.fContents.substring(0, indices[0]))
							.append((char)key)
							.append(fTextImpl.fContents.substring(indices[1])));
					return false;
				}
				// Returning true consumes a key that fails the constraints, so it never reaches
				// the control.
				return !checked;
			}
		} else if (event.fType == -26 || 
					event.fType == -25 || event.fType == -24 ||
					event.fType == -27) {
			 if (maskedPassword) {
				return true;
			}
		} else if (event.fType == -1 && event.fKeyCode == 127) {
			if (maskedPassword) {
				int[] indices = getSelectionIndices();
				int length = fTextImpl.fContents.length();
				if (indices[1] > length) {
					indices[1] = length;
				}
				
				// Replace the contents back to original text field.
				if (indices[2] <= 0) {
					return false;
				}
				
				fTextImpl.fContents = new String(new StringBuffer(
						fTextImpl.fContents.substring(0, indices[0]))
						.append(fTextImpl.fContents.substring(indices[1])));		
			}
			return false;
			
		} else if (event.fType == -1 || event.fType == -2) {
			if (event.fKeyCode == -1 ||
				event.fKeyCode == -2 ||
				event.fKeyCode == -15 ||
				event.fKeyCode == -14) {
				if (fDisplayablePeer.fDisplay.fPeer.getRockerListener() != null) {
				   return fDisplayablePeer.fDisplay.fPeer.dispatchEvent(event);
				}
			}
			fDisplayablePeer.fDisplay.fPeer.dispatchEvent(event);
		}

		return false;
	}
	
	public boolean getAllowMenuEvents () {
		return false;
	}
	
	boolean keyPressed(int keyCode) {
		switch (keyCode) {
		// none of these keys should move focus outside of editor
		case 127:
		case 8:
		case -4:
		case -3:
			return false;
		default:
			return super.keyPressed(keyCode);
						
		}		
	}
 
	public int size() {
		return getText().length();
	}

	void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
		Device.asyncExec(new Runnable() {
			public void run() {
				// Re-applying the text after a resize runs later on the device thread, and it also
				// moves the caret to the end.
				setText(getText());
			}
		});
	}
	
    public void backKeyPressed(final Event e) {        
		Device.syncExec(new Runnable()  {
			public void run() {
				OS.SHSendBackToFocusWindow(786, e.fArg1, e.fArg2);
			}
		});
    }
    
    // native methods
	static native int createText(int parentHandle, int flags);    
	native int getEditControlHeight(int handle);

	public String getText() {
		final String[] textRet = new String[1];
		Device.syncExec (new Runnable() {
			public void run () {
				// A masked text box shows only '*', and a disposed control has no handle, so both
				// cases read the stored fContents instead.
				if (fIsTextBox && (fTextImpl.getConstraints() & TextField.PASSWORD) == TextField.PASSWORD) {
					textRet[0] = fTextField.fText.fContents;
				} else if (fHandle == 0){
					textRet[0] = fTextField.fText.fContents;
				} else {
					textRet[0] = OS.GetWindowText(fHandle);
				}
			}
		});
		
		String text = textRet[0];
		// Removing the \r of each \r\n gives callers plain \n, e.g. "a\r\nb" becomes "a\nb".
		for (int occurrence=text.indexOf(CRLF); 
				 occurrence != -1;
				 occurrence=text.indexOf(CRLF)) {
			text = new StringBuffer(text.substring(0,occurrence)).
						append(text.substring(occurrence+1)).toString();	
		}
		
		return text;
	}
}
