/*
 * Choice model behind List and ChoiceGroup: five parallel vectors hold each element's string,
 * image, image copy, font and selection flag. Public calls check their arguments, change the
 * vectors through insertElement, delete or set, keep the selection index in step, and then pass
 * the change to fPeer. updateSelectionIndex and updateSelectionList change only the model, for
 * selection changes that come from the user interface. setContents fills the model before any peer
 * exists, so it tells no one.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.FastVector;

/**
 * The elements and the selection of a List or ChoiceGroup, with the rules of the Choice
 * interface. Callers hold Device.gDisplayableLock. The element vectors are null while the choice
 * is empty. EXCLUSIVE, IMPLICIT and POPUP choices keep one selected element in fSelectedIndex (-1
 * only when empty); a MULTIPLE choice keeps a flag per element and fSelectedIndex stays -1.
 * Changes made through the API are passed to fPeer.
 */
class ChoiceImpl {
	int fType;
	int fFitPolicy = Choice.TEXT_WRAP_DEFAULT;
	int fSelectedIndex = -1;
	FastVector fStrings;
	/**
	 * The images as the application gave them; getImage returns these.
	 */
	FastVector fImages;
	/**
	 * What is drawn: an immutable copy of each mutable image, taken when the element was set.
	 */
	FastVector fImageSnapshots;
	FastVector fFonts;
	/**
	 * MULTIPLE only: Boolean.TRUE or Boolean.FALSE per element.
	 */
	FastVector fSelectedFlags;
	IChoicePeer fPeer;

	ChoiceImpl(int type) {
		fType = type;
	}

	int size() {
		// Uses fStrings as the measure of size, because all five vectors are null together or the
		// same length.
		return fStrings == null ? 0 : fStrings.size();
	}

	/**
	 * The limit is exclusive; insert passes size() + 1 so that an index equal to the size means
	 * appending.
	 */
	void checkIndex(int index, int limit) {
		if (index < 0 || index >= limit) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Strings and images are checked before anything is added: a null string gives
	 * NullPointerException and an image array of another length IllegalArgumentException.
	 */
	void setContents(String[] strings, Image[] images) {
		// All checks run before the first insertion, so a failing call leaves the choice
		// unchanged.
		if (strings == null) {
			throw new NullPointerException();
		}
		if (images != null && images.length != strings.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] == null) {
				throw new NullPointerException();
			}
		}
		for (int i = 0; i < strings.length; i++) {
			// Example: three strings into an EXCLUSIVE choice; the first sets fSelectedIndex to 0,
			// and the later ones go in after it, so element 0 stays selected.
			insertElement(i, strings[i], images == null ? null : images[i]);
		}
	}

	int append(String string, Image image) {
		// The new element's index is the old size, so appending to an empty choice returns 0.
		int index = size();
		insert(index, string, image);
		return index;
	}

	void insert(int index, String string, Image image) {
		if (string == null) {
			throw new NullPointerException();
		}
		checkIndex(index, size() + 1);
		insertElement(index, string, image);
		// The model is updated first, so a peer that reads back from this object sees the new
		// element.
		if (fPeer != null) {
			fPeer.insert(index, string, image);
		}
	}

	/**
	 * The first element of an empty single-selection choice becomes selected; an element inserted
	 * at or before the selected one moves the selection with it.
	 */
	void insertElement(int index, String string, Image image) {
		// All five vectors are made at once, so a non-null fStrings means every vector exists.
		if (fStrings == null) {
			fStrings = new FastVector();
			fImages = new FastVector();
			fImageSnapshots = new FastVector();
			fFonts = new FastVector();
			fSelectedFlags = new FastVector();
		}
		fStrings.insertElementAt(string, index);
		fImages.insertElementAt(image, index);
		// Each element keeps both the given image and a copy, so that getImage returns the
		// application's object while drawing uses the copy.
		fImageSnapshots.insertElementAt(snapshot(image), index);
		// A null font stands for the default font, which getFont puts in its place.
		fFonts.insertElementAt(null, index);
		// Every element gets a flag, even in single-selection choices, so the vectors stay
		// parallel.
		fSelectedFlags.insertElementAt(Boolean.FALSE, index);
		if (fType != Choice.MULTIPLE) {
			if (fSelectedIndex == -1) {
				fSelectedIndex = 0;
			} else if (index <= fSelectedIndex) {
				// Example: with element 2 selected, inserting at 2 pushes it to 3, and the index
				// moves to 3 with it.
				fSelectedIndex++;
			}
		}
	}

	Image snapshot(Image image) {
		// Image.createImage(image) makes an immutable image from the source, so later drawing on a
		// mutable image doesn't change the copy.
		return image == null ? null : Image.createImage(image);
	}

	/**
	 * When the selected element of a single-selection choice is deleted, the element that takes
	 * its place is selected, or the new last element when it was the last.
	 */
	void delete(int index) {
		checkIndex(index, size());
		fStrings.removeElementAt(index);
		fImages.removeElementAt(index);
		fImageSnapshots.removeElementAt(index);
		fFonts.removeElementAt(index);
		fSelectedFlags.removeElementAt(index);
		// Removing the last element drops every vector and resets the selection to -1.
		if (fStrings.size() == 0) {
			clear();
		} else if (fType != Choice.MULTIPLE) {
			// Example with three elements and element 2 selected: deleting 0 moves the index to 1;
			// deleting 2 leaves size 2, equal to the index, so 1 is selected; deleting 1 with 1
			// selected keeps index 1, now the former element 2.
			if (index < fSelectedIndex || fSelectedIndex == fStrings.size()) {
				fSelectedIndex--;
			}
		}
		if (fPeer != null) {
			fPeer.delete(index);
		}
	}

	/**
	 * The model is cleared before the peer is told, as in the other changes.
	 */
	void deleteAll() {
		clear();
		if (fPeer != null) {
			fPeer.deleteAll();
		}
	}

	void clear() {
		fStrings = null;
		fImages = null;
		fImageSnapshots = null;
		fFonts = null;
		fSelectedFlags = null;
		fSelectedIndex = -1;
	}

	/**
	 * The font of the element stays as set.
	 */
	void set(int index, String string, Image image) {
		if (string == null) {
			throw new NullPointerException();
		}
		checkIndex(index, size());
		// Selection and font stay as they were; only string, image and copy change.
		fStrings.setElementAt(string, index);
		fImages.setElementAt(image, index);
		fImageSnapshots.setElementAt(snapshot(image), index);
		if (fPeer != null) {
			fPeer.set(index, string, image);
		}
	}

	String getString(int index) {
		checkIndex(index, size());
		return (String)fStrings.elementAt(index);
	}

	Image getImage(int index) {
		checkIndex(index, size());
		return (Image)fImages.elementAt(index);
	}

	/**
	 * Without a font of its own the element uses the default font.
	 */
	Font getFont(int index) {
		checkIndex(index, size());
		Font font = (Font)fFonts.elementAt(index);
		return font == null ? Font.getDefaultFont() : font;
	}

	void setFont(int index, Font font) {
		checkIndex(index, size());
		fFonts.setElementAt(font, index);
		if (fPeer != null) {
			fPeer.setFont(index, font);
		}
	}

	int getFitPolicy() {
		return fFitPolicy;
	}

	void setFitPolicy(int fitPolicy) {
		if (fitPolicy != Choice.TEXT_WRAP_DEFAULT && fitPolicy != Choice.TEXT_WRAP_ON && fitPolicy != Choice.TEXT_WRAP_OFF) {
			throw new IllegalArgumentException();
		}
		fFitPolicy = fitPolicy;
	}

	/**
	 * -1 for a MULTIPLE or an empty choice.
	 */
	int getSelectedIndex() {
		return fSelectedIndex;
	}

	boolean isSelected(int index) {
		checkIndex(index, size());
		return isSelectedImpl(index);
	}

	boolean isSelectedImpl(int index) {
		if (fType == Choice.MULTIPLE) {
			// The comparison by identity holds because only the Boolean.TRUE and Boolean.FALSE
			// constants are ever stored.
			return fSelectedFlags.elementAt(index) == Boolean.TRUE;
		}
		return index == fSelectedIndex;
	}

	/**
	 * Fills the array with the selection state of every element, false past the last one, and
	 * returns the number of selected elements.
	 */
	int getSelectedFlags(boolean[] flags) {
		int size = size();
		// A longer array is allowed; the extra slots are set to false.
		if (flags.length < size) {
			throw new IllegalArgumentException();
		}
		int count = 0;
		for (int i = 0; i < flags.length; i++) {
			// Example: size 2, array of 4, element 1 selected gives {false, true, false, false}
			// and returns 1.
			flags[i] = i < size && isSelectedImpl(i);
			if (flags[i]) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A single-selection choice selects the first element flagged true, or the first element when
	 * none is.
	 */
	void setSelectedFlags(boolean[] flags) {
		int size = size();
		if (flags.length < size) {
			throw new IllegalArgumentException();
		}
		// An empty choice returns without touching the peer, and an array of any length, even
		// empty, is accepted here.
		if (size == 0) {
			return;
		}
		int index = 0;
		// For MULTIPLE, index stays 0, so the peer call below carries element 0 and its state.
		if (fType == Choice.MULTIPLE) {
			for (int i = 0; i < size; i++) {
				updateSelectionList(i, flags[i]);
			}
		} else {
			// Example: flags {false, true, true} select element 1; all false leaves index 0.
			for (int i = 0; i < size; i++) {
				if (flags[i]) {
					index = i;
					break;
				}
			}
			updateSelectionIndex(index);
		}
		if (fPeer != null) {
			// The peer gets one index, the one chosen above, and its state read back from the
			// model.
			fPeer.setSelectedIndex(index, isSelectedImpl(index));
		}
	}

	/**
	 * In a single-selection choice only selecting counts: deselecting an element is ignored.
	 */
	void setSelectedIndex(int index, boolean selected) {
		checkIndex(index, size());
		if (fType == Choice.MULTIPLE) {
			updateSelectionList(index, selected);
		} else if (selected) {
			updateSelectionIndex(index);
		} else {
			// Deselecting in a single-selection choice leaves the model and the peer untouched.
			return;
		}
		if (fPeer != null) {
			fPeer.setSelectedIndex(index, selected);
		}
	}

	/**
	 * The selection changes made by the user interface, which repaints by itself.
	 */
	void updateSelectionIndex(int index) {
		// No range check and no peer call, so callers must pass an index below size().
		fSelectedIndex = index;
	}

	void updateSelectionList(int index, boolean selected) {
		// Stores only the shared Boolean constants, which isSelectedImpl relies on.
		fSelectedFlags.setElementAt(selected ? Boolean.TRUE : Boolean.FALSE, index);
	}
}
