/*
 * Keeps name/value pairs in two parallel arrays, in insertion order, with only the first count
 * slots in use. add either appends, or uses the private find to overwrite the first entry whose
 * name matches. copy and get look names up case-sensitively through the public find. A caller can
 * step through repeated names by passing the last index found plus one as from.
 */
package com.ibm.media.util;

/**
 * An ordered list of name/value pairs: the headers of an RTSP message, or the lines of an SDP
 * session or media section, where a name may occur more than once (several a=rtpmap lines).
 */
public class Set {
	public int count;
	public String names[] = new String[8];
	public String values[] = new String[8];

	/**
	 * With append set the pair goes at the end; otherwise an entry of that name (compared ignoring
	 * case when ignoreCase is set) takes the new value, and the pair is added only if none exists.
	 */
	public void add(String name, String value, boolean append, boolean ignoreCase) {
		int i = append ? -1 : find(name, 0, ignoreCase);
		if (-1 == i) {
			// Both arrays grow together by doubling when full, so 8 slots become 16 on the ninth
			// new entry, and a name and its value keep the same index.
			if (count == names.length) {
				String swap[] = new String[count * 2];
				System.arraycopy(names, 0, swap, 0, count);
				names = swap;
				swap = new String[count * 2];
				System.arraycopy(values, 0, swap, 0, count);
				values = swap;
			}
			i = count++;
			names[i] = name;
		}
		// When an existing entry was found, only its value is replaced; the name keeps its first
		// spelling even if ignoreCase matched a different case.
		values[i] = value;
	}

	/**
	 * Sets the entry called name to its value in another set, if that set has one.
	 */
	public void copy(Set from, String name) {
		int i = null == from ? -1 : from.find(name, 0);
		if (-1 != i)
			add(name, from.values[i], false, false);
	}

	/**
	 * Returns the value of the first entry called name, or null.
	 */
	public String get(String name) {
		int i = find(name, 0);
		return -1 == i ? null : values[i];
	}

	/**
	 * Returns the index of the first entry called name at or after index from, or -1.
	 */
	public int find(String name, int from) {
		return find(name, from, false);
	}

	private int find(String name, int from, boolean ignoreCase) {
		for (int i = from; i < count; ++i) {
			if (ignoreCase ? name.equalsIgnoreCase(names[i]) : name.equals(names[i]))
				return i;
		}
		return -1;
	}
}
