package com.ibm.ive.midp;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Unsynchronized growable array. Capacity doubles when full and shrinks when size drops below
 * capacity / 32. Callers must do their own locking when threads share an instance.
 */
public class FastVector
{

	private static final int DEFAULT_START_SIZE = 4;
	
	/**
	 * Example: with capacity 128, removing down to 3 elements (3 < 128 / 32) reallocates to
	 * capacity 6.
	 */
	private static final int REDUCTION_THRESHOLD = 32;
	
	/** The flag that indicates whether error checking on parameters should be performed */
	private static final boolean PERFORM_ERROR_CHECKING = false;
	
	/**
	 * Removal paths null out slots at size and beyond. elementAt does not check against size, so
	 * an index between size and capacity returns null instead of throwing.
	 */
	private Object[] elements;
	private int size = 0;

	/**
	 * Constructor for the Vector class. Creates a vector with a default
	 * underlying array size.
	 */
	public FastVector()
	{
		// use default start size
		this(DEFAULT_START_SIZE);
	}

	/**
	 * Constructor for the Vector class.
	 * 
	 * @param startSize
	 *            The initial size of the underlying array
	 */
	public FastVector(int startSize)
	{
		// A start size of 0 is allowed; the first add then allocates DEFAULT_START_SIZE slots.
		elements = new Object[startSize];
	}
	
	public boolean contains(Object element){
		if (indexOf(element) != -1)
			return true;
		return false;
	}

	/**
	 * Returns the number of elements in this vector
	 */
	public int size()
	{
		// return number of elements
		return size;
	}

	/**
	 * Returns the element at the specified index in this vector
	 * 
	 * @param index
	 *            The index of the element to return
	 */
	public Object elementAt(int index)
	{
		// return element
		return elements[index];
	}

	/**
	 * Inserts the specified element into the vector at the specified index.
	 * 
	 * @param element
	 *            The element to insert into the vector
	 * @param index
	 *            The index of where to insert the element
	 */
	public void insertElementAt(Object element, int index)
	{
		// double size if needed
		doubleSizeIfNecessary();

		// need to shift everything to the right of index over one element
		if (index != size)
			System.arraycopy(elements, index, elements, index + 1, size
					- index);

		// increment size
		size++;

		// insert element
		elements[index] = element;
	}

	/**
	 * Sets the element at index to be specified element.
	 * 
	 * @param element
	 *            The element to set into the vector
	 * @param index
	 *            The index of where to insert the element
	 */
	public void setElementAt(Object element, int index)
	{
		// insert element
		elements[index] = element;
	}

	/**
	 * Adds the specified element to the end of this vector
	 * 
	 * @param element
	 *            The element to add to the vector
	 */
	public void addElement(Object element)
	{
		// double size if needed
		doubleSizeIfNecessary();

		// add element
		elements[size++] = element;
	}

	/**
	 * Creates a copy of this vector.
	 */
	public Object clone()
	{
		// create new vector
		FastVector newVector = new FastVector(size);

		// copy elements into vector
		System.arraycopy(elements, 0, newVector.elements, 0, size);
		
		// set size
		newVector.size = size;
		
		// return clone
		return newVector;
	}

	/**
	 * Finds the first occurrence of element and returns that index. Uses the
	 * equals method to perform comparisons.
	 * 
	 * @param element
	 *            The Object to search for
	 */
	public int indexOf(Object element)
	{
		// iterate through elements looking for a match
		if (element != null)
		{
			for (int i = 0; i < size; i++)
			{
				// Matching uses the argument's equals. A null argument matches only null slots, by
				// identity.
				if (element.equals(elements[i])) return i;
			}
		}
		else
		{
			for (int i = 0; i < size; i++)
			{
				if (elements[i] == null) return i;
			}
		}
		
		// not found
		return -1;

	}

	/**
	 * Removes the element at the specified index.
	 * 
	 * @param index
	 *            The index of the element to remove.
	 */
	public void removeElementAt(int index)
	{
		// determine whether the element to be removed is the last
		if (index != size - 1)
		{
			// shift everything over in array
			System.arraycopy(elements, index + 1, elements, index, size
					- index - 1);
		}

		// remove element (in actuality, remove reference)
		elements[--size] = null;

		// reduce size if necessary
		reduceSizeIfNecessary();

	}

	/**
	 * Removes the first occurrence of the specified element from this vector.
	 * 
	 * @param element
	 *            The element to remove
	 */
	public boolean removeElement(Object element)
	{
		// find the object to remove
		int index;
		// Only the first matching element is removed; later duplicates stay.
		if ((index = indexOf(element)) == -1)
		{
			// not found
			return false;
		}

		removeElementAt(index);
		
		// found
		return true;
	}

	/**
	 * Sets the size of this vector. This is not a trimToSize in that if size is
	 * greater than the vector's size, then this vector's size will be
	 * increased, leaving null entries at the new positions. If size is less
	 * than this vector's size, then elements beyond size will be removed. After
	 * this operation is performed, the size is equal to size.
	 * 
	 * @param length
	 *            The new size of the vector.
	 */
	public void setSize(int length)
	{
		// determine whether size is larger or smaller. If it's smaller, then
		// we need
		// to zero out the elements past length.
		if (size > length)
		{
			// Dropped slots are nulled so their objects can be collected. Capacity is not reduced
			// here.
			for (int i = length; i < size; i++)
			{
				elements[i] = null;
			}
		}
		else if (size < length)
		{
			// need to resize array accordingly if necessary
			if (elements.length < length)
			{
				// Grows to exactly length, not to the next doubling.
				Object[] dummyArray = new Object[length];

				// copy all of the old data into the new array
				System.arraycopy(elements, 0, dummyArray, 0, size);

				// set elements equal to new array
				elements = dummyArray;
			}
		}

		size = length;
	}

	/**
	 * Adds the specified vector to this vector.
	 * 
	 * @param other
	 *            The vector to add to this vector
	 */
	public void addAll(FastVector other)
	{
		// need to grow this vector to encompass new elements
		int oldSize = size;
		// setSize makes room and fills it with nulls, which the copy below then overwrites.
		// other.size is read before the copy.
		setSize(size + other.size);

		// copy elements
		System.arraycopy(other.elements, 0, elements, oldSize,
				other.size);
	}

	/**
	 * Doubles the size of the array if necessary. This should be called every
	 * time the size of the vector is increased.
	 *  
	 *  
	 */
	private void doubleSizeIfNecessary()
	{
		// check if array is full of elements
		if (elements.length == 0)
		{
			// if length is zero, set it to the default start size
			elements = new Object[DEFAULT_START_SIZE];
		}
		else if (size == elements.length)
		{
			// double size of the array
			Object[] dummyArray = new Object[size << 1];

			// copy all of the old data into the new array
			System.arraycopy(elements, 0, dummyArray, 0, size);

			// set elements equal to new array
			elements = dummyArray;
		}
	}

	/**
	 * Reduces the size of the array if it is much larger than the size of the
	 * vector. This should only be called when an element is removed from the
	 * vector and should be called every time an element is removed and shifted.
	 */
	private void reduceSizeIfNecessary()
	{
		// check whether the array is much larger than the number of elements
		// in the vector
		if (size < (elements.length / REDUCTION_THRESHOLD))
		{
			// reduce the array length accordingly
			Object[] dummyArray = new Object[size << 1];

			// copy all of the old data into the new array
			System.arraycopy(elements, 0, dummyArray, 0, size);

			// set elements equal to new array
			elements = dummyArray;
		}

	}

	/**
	 * Copies the elements of this vector into the specified array. The length
	 * of the array must be at least as long as the number of elements in the
	 * vector.
	 * 
	 * @param array
	 *            The array to copy the elements into
	 */
	public void copyInto(Object[] array)
	{
		// copy elements
		System.arraycopy(elements, 0, array, 0, size);
	}

	/**
	 * Returns the last element in the vector.
	 */
	public Object lastElement()
	{
		// An empty vector returns null instead of throwing.
		if (size == 0)
			return null;
		
		// return the last element
		return elements[size - 1];
	}

	/**
	 * Removes all of the elements from the array.
	 */
	public void removeAllElements()
	{
		// remove each element
		while (size > 0)
		{
			// set to null (remove reference) 
			elements[--size] = null;
		}
		
		// downstart the array if necessary
		if (elements.length > REDUCTION_THRESHOLD)
		{
			// After clearing a large array, capacity drops back to the default instead of keeping
			// the old size.
			elements = new Object[DEFAULT_START_SIZE];
		}
	}
	
	/**
	 * Compares the two vectors positionally and tests them for equality.
	 * 
	 * @param otherVector
	 * 		The vector to test against
	 * @return
	 * 		<code>true</code> if the vectors match (in the same order and have the same
	 * 		elements), <code>false</code> otherwise.
	 */
	public boolean equals(FastVector otherVector){
		// This overloads equals rather than overriding Object.equals. Calls through an Object
		// reference still compare identity.
		if (otherVector == null)
			return false;
		
		if (otherVector.size != size)
			return false;
		
		for (int i = 0; i < size; i++){
			// calling equals may result in an infinite loop if the
			// vectors are contained within each other
			if (otherVector.elements[i] == null){
				// Each pair is compared with the other vector's element's equals; nulls must line
				// up positionally.
				if (elements[i] != null)
					return false;
			} else if (!otherVector.elements[i].equals(elements[i]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Creates an enumeration for this vector.
	 */
	public Enumeration elements()
	{
		// define enumerator
		class VectorEnumeration implements Enumeration
		{
			/**
			 * Reads the live size and elements, so changes made during enumeration are visible to
			 * it.
			 */
			int pos = 0;

			public boolean hasMoreElements()
			{
				if (pos < size) return true;
				return false;
			}

			public Object nextElement()
			{
				if (pos < size) return elements[pos++];
				throw new NoSuchElementException();
			}
		}
		return new VectorEnumeration();
	}

}
