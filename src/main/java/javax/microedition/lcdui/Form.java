package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidpMsg;

/**
 * A Form is a composite of heterogeneous Items, that is, Images, read-only string items, editable
 * text fields, editable sets of Choice elements, gauges for displaying interactive values, date
 * editors, and custom items.
 */
public class Form extends Screen {

	private ItemStateListener fItemListener;
	Item fItems[];
	int fItemsLength;
	Item fCurrentItem;

	/**
	 * Initialize a new empty Form UI control with the specified title.
	 */
	public Form(String title) {
		this(title, null);
	}

	/**
	 * Initialize a new Form UI control with the specified title and contents.
	 */
	public Form(String title, Item items[]) {
		// Items start with room for 10 and grow by doubling in addItem.
		super(title);
		fItems = new Item[10];
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				
				Item item = items[i];
				// A null entry resets the count to 0 before throwing, so the form is left empty.
				if (item == null) {
					fItemsLength = 0;
					throw new NullPointerException();
				}
				// An item belongs to at most one screen; an owned item is rejected.
				if (item.getScreen() != null) {
					throw new IllegalStateException();
				}
				item.setScreen(this);
				addItem(item);						
			}
		}
	}

	void isClosing(Display disp) {
		if (fPeer != null) {
			fPeer.hideNotify();
		}
	}
	
	/**
	 * Appends an image to the Form UI control. An ImageItem constructed using the given image, with
	 * a layout policy of Item.LAYOUT_DEFAULT, is appended to the Form UI control.
	 */
	public int append(Image img) {
		synchronized(Device.gDisplayableLock) {
			if (img == null) {
				throw new NullPointerException(MidpMsg.getString("Form.append.NullImage"));
			}
	
			return append(new ImageItem(null, img, Item.LAYOUT_DEFAULT, null));
		}
	}

	/**
	 * Appends an item to the Form.
	 */
	public int append(Item item) {
		synchronized(Device.gDisplayableLock) {
			if (item.fScreen != null) {
				throw new IllegalStateException(MidpMsg.getString("Form.Used.Item"));
			}

			item.fScreen = this;
			addItem(item);
			if (fPeer != null) {
				// Each change schedules its own peer update code: append 1, insert 2, set 4,
				// delete 8.
				fPeer.scheduleUpdate(1);
			}
			// The new item always sits last, so its index is the count minus one.
			return fItemsLength - 1;
		}
	}

	/**
	 * Appends a String to the Form. A StringItem constructed using the given string, with a layout
	 * policy of Item.LAYOUT_DEFAULT is appended to the Form UI control.
	 */
	public int append(String str) {
		if (str == null) {
			throw new NullPointerException(MidpMsg.getString("Form.append.NullString"));
		}
		return append(new StringItem(null, str));
	}

	/**
	 * Removes an item from the Form.
	 */
	public void delete(int index) {
		synchronized(Device.gDisplayableLock) {
			if (index < 0 || index >= fItemsLength) {
				throw new IndexOutOfBoundsException();
			}

			Item item = fItems[index];
			removeItem(index);
			// The focused item is forgotten if it is the one removed.
			if (item == fCurrentItem) {
				fCurrentItem = null;
			}
			// Clearing the owner lets the removed item be added to another form.
			item.fScreen = null;
			if (fPeer != null) {
				fPeer.scheduleUpdate(8);
			}
		}
	}

	/**
	 * Removes all items from the Form.
	 */
	public void deleteAll() {
		synchronized(Device.gDisplayableLock) {
			if (fItems == null) {
				return;
			}
			for (int i = 0; i < fItemsLength; i++) {
				fItems[i].fScreen = null; 
			}
			fCurrentItem = null;
			// Only the count is reset; the array keeps its capacity for reuse.
			fItemsLength = 0;
			if (fPeer != null) {
				fPeer.scheduleUpdate(8);
			}
		}
	}

	/**
	 * Gets the item at the given index of this Form.
	 */
	public Item get(int index) {
		synchronized(Device.gDisplayableLock) {
			if (fItems == null || index < 0 || index >= fItemsLength) {
				throw new IndexOutOfBoundsException();
			}
			return fItems[index];
		}
	}

	/**
	 * Inserts an Item into the Form to just before the Item specified.
	 */
	public void insert(int index, Item item) {
		synchronized(Device.gDisplayableLock) {
			if (item.getScreen() != null) {
				throw new IllegalStateException(MidpMsg.getString("Form.Used.Item"));
			}
			if (index < 0 || index > fItemsLength) {
				throw new IndexOutOfBoundsException();
			}
			if (index == size()) { // means to add to the end of the form
				// The lock is reentrant, so append can take it again here; append also checks
				// ownership again.
				append(item);
				return;
			}
			item.setScreen(this);
			insertItem(index, item);
			if (fPeer != null) {
				fPeer.scheduleUpdate(2);
			}
		}
	}

	/**
	 * The set() method replaces the Item referenced by item-Num with another Item. The result will
	 * be visible immediately if this Form is current.
	 */
	public void set(int index, Item item) {
		synchronized(Device.gDisplayableLock) {
			if (item.getScreen() != null) {
				throw new IllegalStateException(MidpMsg.getString("Form.Used.Item"));
			}
			if (index < 0 || index >= fItemsLength) {
				throw new IndexOutOfBoundsException();
			}

			/*
			 * Note that this is different from Form.delete(index) followed by Form.insert(index,
			 * item) because the append and delete shift all the components after index.
			 */
			Item tmp = fItems[index];
			// The focused item is cleared before the identity check, so setting the same item
			// still drops focus.
			if (tmp == fCurrentItem) {
				fCurrentItem = null;
			}

			if (tmp == item) {
				return;
			}
			tmp.setScreen(null);
			item.setScreen(this);
			fItems[index] = item;

			if (fPeer != null) {
				fPeer.scheduleUpdate(4);
			}
		}
	}

	/**
	 * Sets a listener for ItemStateChanged events for the Form.
	 */
	public void setItemStateListener(ItemStateListener listener) {
		synchronized(Device.gDisplayableLock) {
			fItemListener = listener;
		}
	}

	/**
	 * Returns the number of items in the Form.
	 */
	public int size() {
		synchronized(Device.gDisplayableLock) {		
			return fItemsLength;
		}
	}
	
	void callItemStateChanged(Item item) {
		if (fItemListener != null) {
			// Listener exceptions are printed and not passed on, so a failing listener cannot
			// break the caller.
			try {
				fItemListener.itemStateChanged(item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	void setCurrentItem(Item item) {
		fCurrentItem = item;
		if (fPeer != null) {
			((FormPeer)fPeer).setCurrentItem(fCurrentItem);
		}
	}

	int getDisplayableType() {
		return 2;
	}
	
	void addItem(Item item) {
		if (fItemsLength == fItems.length) {
			Item newItems[] = new Item[fItems.length * 2];
			System.arraycopy(fItems, 0 , newItems, 0, fItems.length);
			fItems = newItems;
		}
		fItems[fItemsLength] = item;
		fItemsLength++;
	}

	/**
	 * Index must lie in [0, fItemsLength); later items shift one slot left.
	 */
	void removeItem(int index) {
		fItemsLength--;
		for (int i = index; i < fItemsLength; i++) {
			fItems[i] = fItems[i + 1];
		}
	}

	void insertItem(int index, Item item) {
		// The count grows before the capacity check, so a full array doubles first.
		fItemsLength++;
		if (fItemsLength > fItems.length) {
			Item newItems[] = new Item[fItems.length * 2];
			System.arraycopy(fItems, 0 , newItems, 0, fItems.length);
			fItems = newItems;
		}
		// A negative index means insert at the end. Example: with 3 items, inserting at 1 gives
		// length 4, moves slots 2 and 1 to 3 and 2, and places the item at 1.
		if (index < 0) {
			index = fItemsLength - 1;
		}
		for (int i = fItemsLength - 1; i > index; i--) {
			fItems[i] = fItems[i - 1];
		}
		fItems[index] = item;
	}	
}
