/*
 * Base of every peer object; lookups such as window, displayable, display, graphics and window
 * handle walk up fParent until a class answers for itself. The shown, disposed, invalidated and
 * focus states are combined with the parent's, so a change on an ancestor reaches every descendant
 * without touching it. The static helpers stripNewlines and format prepare text for drawing on one
 * line.
 */
package javax.microedition.lcdui;

/**
 * The root of the widget tree. A widget knows its parent and whether it is shown; its window,
 * displayable, display, graphics and native window handle are those of its parent chain, and
 * Window and the content components that own a native window or buffer answer for themselves.
 * A Widget is not one of its parent's fComponents: only a Component registers there.
 */
abstract class Widget {
	Composite fParent;
	/**
	 * Widgets start shown; Window starts hidden until show().
	 */
	boolean fShown = true;

	Widget(Composite parent) {
		fParent = parent;
	}

	void show() {
		fShown = true;
	}

	void hide() {
		fShown = false;
	}

	/**
	 * A widget is disposed once its window is. dispose() hides it, so it is no longer painted.
	 */
	void dispose() {
		fShown = false;
	}

	boolean isDisposed() {
		// A widget is disposed only through its parent chain, so a widget with no parent answers
		// false here.
		return fParent != null && fParent.isDisposed();
	}

	/**
	 * Shown only while every ancestor is shown.
	 */
	boolean isShown() {
		return fShown && (fParent == null || fParent.isShown());
	}

	boolean isInvalidated() {
		return fParent != null && fParent.isInvalidated();
	}

	/**
	 * The focus path runs from the window down: a widget has focus when it is its parent's focus
	 * component and the parent has focus.
	 */
	boolean hasFocus() {
		return fParent != null && fParent.fFocusComponent == this && fParent.hasFocus();
	}

	void layout() {
	}

	/**
	 * Brings the widget up to date with its model; the window runs it on its update queue.
	 */
	void update() {
	}

	Window getWindow() {
		return fParent == null ? null : fParent.getWindow();
	}

	DisplayablePeer getDisplayablePeer() {
		return fParent == null ? null : fParent.getDisplayablePeer();
	}

	Displayable getDisplayable() {
		return fParent == null ? null : fParent.getDisplayable();
	}

	Display getDisplay() {
		return fParent == null ? null : fParent.getDisplay();
	}

	DisplayPeer getDisplayPeer() {
		// Needs a widget attached to a display; with no parent, getDisplay returns null and there
		// is no fPeer to read.
		return getDisplay().fPeer;
	}

	Graphics getGraphics() {
		return fParent == null ? null : fParent.getGraphics();
	}

	int getWindowHandle() {
		// 0 when no ancestor supplies a window handle.
		return fParent == null ? 0 : fParent.getWindowHandle();
	}

	/**
	 * Turns each line break into a space (a CR is dropped), for text drawn on one line.
	 */
	static String stripNewlines(String text) {
		// Text with no line breaks is returned unchanged. "a\r\nb" becomes "a b".
		if (text == null || (text.indexOf('\n') < 0 && text.indexOf('\r') < 0)) {
			return text;
		}
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				buffer.append(' ');
			} else if (c != '\r') {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Fits text into width pixels of font: text that is too wide is cut and ends in "...", so
	 * "Hello world" may become "Hello w...". When not even "..." fits, "..." is returned.
	 */
	static String format(String text, int width, Font font) {
		if (font.getStringWidth(text) <= width) {
			return text;
		}
		int length = text.length();
		// Drops one character at a time from the end until the text plus "..." fits, so the cost
		// grows with the number of characters cut. If the length reaches 0, only "..." is left.
		while (length > 0 && font.getStringWidth(text.substring(0, length) + "...") > width) { //$NON-NLS-1$
			length--;
		}
		return text.substring(0, length) + "..."; //$NON-NLS-1$
	}
}
