/*
 * Form item offering a set of choices. Every Choice method takes Device.gDisplayableLock and hands
 * the call to one ChoiceImpl, which keeps the elements and the selection and passes changes on to
 * the peer. getType and getItemComponent tie the item to the item component that lays it out,
 * which exists only while the item is shown.
 */
package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * A Choice inside a Form. Like List, it wraps a ChoiceImpl and holds Device.gDisplayableLock in
 * every API call; the ChoiceComponent or PopupChoiceButton that shows it is the choice's peer.
 */
public class ChoiceGroup extends Item implements Choice {

	/**
	 * Made in the constructor and never replaced, so the peer and the API always share one model.
	 */
	ChoiceImpl fChoice;

	/**
	 * Only EXCLUSIVE, MULTIPLE and POPUP are accepted; IMPLICIT belongs to List.
	 */
	public ChoiceGroup(String label, int choiceType) {
		super(label);
		// Example: a choiceType of Choice.IMPLICIT (3) throws here, before any ChoiceImpl exists.
		if (choiceType != Choice.EXCLUSIVE && choiceType != Choice.MULTIPLE && choiceType != Choice.POPUP) {
			throw new IllegalArgumentException();
		}
		fChoice = new ChoiceImpl(choiceType);
	}

	/**
	 * A null stringElements array, a null element or an imageElements array of another length
	 * throws from setContents before any element is added.
	 */
	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		this(label, choiceType);
		// No lock is taken here, and setContents adds the elements without telling a peer.
		fChoice.setContents(stringElements, imageElements);
	}

	public int append(String stringPart, Image imagePart) {
		// The lock keeps this call from interleaving with user-interface code that changes or
		// reads the same ChoiceImpl while holding the lock.
		synchronized (Device.gDisplayableLock) {
			return fChoice.append(stringPart, imagePart);
		}
	}

	public void delete(int elementNum) {
		synchronized (Device.gDisplayableLock) {
			fChoice.delete(elementNum);
		}
	}

	public void deleteAll() {
		synchronized (Device.gDisplayableLock) {
			fChoice.deleteAll();
		}
	}

	public int getFitPolicy() {
		synchronized (Device.gDisplayableLock) {
			return fChoice.getFitPolicy();
		}
	}

	public Font getFont(int elementNum) {
		synchronized (Device.gDisplayableLock) {
			return fChoice.getFont(elementNum);
		}
	}

	public Image getImage(int elementNum) {
		synchronized (Device.gDisplayableLock) {
			return fChoice.getImage(elementNum);
		}
	}

	public int getSelectedFlags(boolean[] selectedArray) {
		synchronized (Device.gDisplayableLock) {
			return fChoice.getSelectedFlags(selectedArray);
		}
	}

	public int getSelectedIndex() {
		synchronized (Device.gDisplayableLock) {
			return fChoice.getSelectedIndex();
		}
	}

	public String getString(int elementNum) {
		synchronized (Device.gDisplayableLock) {
			return fChoice.getString(elementNum);
		}
	}

	public void insert(int elementNum, String stringPart, Image imagePart) {
		synchronized (Device.gDisplayableLock) {
			fChoice.insert(elementNum, stringPart, imagePart);
		}
	}

	public boolean isSelected(int elementNum) {
		synchronized (Device.gDisplayableLock) {
			return fChoice.isSelected(elementNum);
		}
	}

	public void set(int elementNum, String stringPart, Image imagePart) {
		synchronized (Device.gDisplayableLock) {
			fChoice.set(elementNum, stringPart, imagePart);
		}
	}

	public void setFitPolicy(int fitPolicy) {
		synchronized (Device.gDisplayableLock) {
			fChoice.setFitPolicy(fitPolicy);
		}
	}

	public void setFont(int elementNum, Font font) {
		synchronized (Device.gDisplayableLock) {
			fChoice.setFont(elementNum, font);
		}
	}

	public void setSelectedFlags(boolean[] selectedArray) {
		synchronized (Device.gDisplayableLock) {
			fChoice.setSelectedFlags(selectedArray);
		}
	}

	public void setSelectedIndex(int elementNum, boolean selected) {
		synchronized (Device.gDisplayableLock) {
			fChoice.setSelectedIndex(elementNum, selected);
		}
	}

	public int size() {
		synchronized (Device.gDisplayableLock) {
			return fChoice.size();
		}
	}

	/**
	 * The Item type (TYPE_CHOICEGROUP) that ItemComponent builds the content from, not the
	 * choice type, which is fChoice.fType.
	 */
	int getType() {
		return TYPE_CHOICEGROUP;
	}

	/**
	 * null until shown; the peer's parent is the item component.
	 */
	ItemComponent getItemComponent() {
		// The peer is cast to Widget to reach its parent, so every peer set on fChoice must be a
		// Widget inside an ItemComponent.
		if (fChoice.fPeer == null) {
			return null;
		}
		return (ItemComponent)((Widget)fChoice.fPeer).fParent;
	}
}
