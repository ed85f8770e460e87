/*
 * Java half of the device's landmark storage (stubs/native/location.c), which stands in for the
 * landmark database of the "lapi" natives of LandmarkStore and StorageAdapter. Each landmark
 * store is one properties file <java.home>/landmarks/<store id>.properties, where the store id is
 * the store's name with every character but a letter or digit written as _ and four hex digits.
 * It holds the next landmark id ("next"), the categories ("category.<name>"), and per landmark
 * "<id>.name", ".description", ".latitude", ".longitude", ".altitude", ".horizontalAccuracy",
 * ".verticalAccuracy", ".address.<field>" and ".category.<name>" for each category it is in.
 * Nothing is kept in memory between calls.
 */
package device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.QualifiedCoordinates;

public final class LandmarkFiles {

	static final String SUFFIX = ".properties"; //$NON-NLS-1$
	static final String CATEGORY = "category."; //$NON-NLS-1$

	static File folder() {
		return new File(System.getProperty("java.home"), "landmarks"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String idOf(String name) {
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c))
				id.append(c);
			else
				id.append('_').append(Integer.toHexString(0x10000 | c).substring(1));
		}
		return id.toString();
	}

	static String nameOf(String id) {
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < id.length(); i++) {
			if (id.charAt(i) == '_') {
				name.append((char) Integer.parseInt(id.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				name.append(id.charAt(i));
		}
		return name.toString();
	}

	static Properties load(String store) throws IOException {
		File file = new File(folder(), store + SUFFIX);
		if (!file.exists())
			throw new IOException(nameOf(store));
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}

	static void save(String store, Properties properties) throws IOException {
		folder().mkdirs();
		OutputStream out = new FileOutputStream(new File(folder(), store + SUFFIX));
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
	}

	/** Refuses a name that is taken with IllegalArgumentException, as LandmarkStore expects. */
	public static String createStore(String name) throws IOException {
		String store = idOf(name);
		if (new File(folder(), store + SUFFIX).exists())
			throw new IllegalArgumentException(name);
		save(store, new Properties());
		return store;
	}

	public static void deleteStore(String name) throws IOException {
		File file = new File(folder(), idOf(name) + SUFFIX);
		if (file.exists() && !file.delete())
			throw new IOException(name);
	}

	public static String[] listStores() {
		Vector names = new Vector();
		String[] files = folder().list();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].endsWith(SUFFIX))
				names.addElement(nameOf(files[i].substring(0, files[i].length() - SUFFIX.length())));
		Collections.sort(names);
		return toArray(names);
	}

	public static String existStore(String name) {
		String store = idOf(name);
		return new File(folder(), store + SUFFIX).exists() ? store : null;
	}

	public static String addLandmark(String store, Landmark landmark, String category) throws IOException {
		Properties properties = load(store);
		String id = properties.getProperty("next", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.setProperty("next", Integer.toString(Integer.parseInt(id) + 1)); //$NON-NLS-1$
		write(properties, id, landmark);
		if (category != null)
			properties.setProperty(id + '.' + CATEGORY + category, ""); //$NON-NLS-1$
		save(store, properties);
		return id;
	}

	public static void updateLandmark(String store, String id, Landmark landmark) throws IOException {
		Properties properties = load(store);
		removeKeys(properties, id + '.', id + '.' + CATEGORY);
		write(properties, id, landmark);
		save(store, properties);
	}

	public static void deleteLandmark(String store, String id) throws IOException {
		Properties properties = load(store);
		removeKeys(properties, id + '.', null);
		save(store, properties);
	}

	public static void setInCategory(String store, String id, String category, boolean in) throws IOException {
		Properties properties = load(store);
		if (in)
			properties.setProperty(id + '.' + CATEGORY + category, ""); //$NON-NLS-1$
		else
			properties.remove(id + '.' + CATEGORY + category);
		save(store, properties);
	}

	/** Adds or deletes a category; deleting it also takes every landmark out of it. */
	public static void setCategory(String store, String category, boolean exists) throws IOException {
		Properties properties = load(store);
		if (exists)
			properties.setProperty(CATEGORY + category, ""); //$NON-NLS-1$
		else {
			properties.remove(CATEGORY + category);
			Enumeration keys = properties.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (key.endsWith('.' + CATEGORY + category) && key.indexOf('.') == key.length() - CATEGORY.length() - category.length() - 1)
					properties.remove(key);
			}
		}
		save(store, properties);
	}

	public static String[] getCategories(String store) throws IOException {
		Vector names = new Vector();
		Enumeration keys = load(store).propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith(CATEGORY))
				names.addElement(key.substring(CATEGORY.length()));
		}
		Collections.sort(names);
		return toArray(names);
	}

	public static String getCategory(String store, String category) throws IOException {
		return load(store).getProperty(CATEGORY + category) != null ? category : null;
	}

	/**
	 * The ids of the landmarks in category (any when null) named name (any when null) that lie
	 * in area {minLatitude, maxLatitude, minLongitude, maxLongitude} (anywhere when null; a
	 * minimum longitude above the maximum crosses the 180th meridian), in the order they were
	 * added.
	 */
	public static String[] getLandmarks(String store, String category, String name, double[] area) throws IOException {
		Properties properties = load(store);
		Vector ids = new Vector();
		Enumeration keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (Character.isDigit(key.charAt(0)) && key.endsWith(".name") && key.indexOf('.') == key.length() - 5) //$NON-NLS-1$
				ids.addElement(Integer.valueOf(key.substring(0, key.length() - 5)));
		}
		Collections.sort(ids);
		Vector result = new Vector();
		for (int i = 0; i < ids.size(); i++) {
			String id = ids.elementAt(i).toString();
			if (category != null && properties.getProperty(id + '.' + CATEGORY + category) == null)
				continue;
			if (name != null && !name.equals(properties.getProperty(id + ".name"))) //$NON-NLS-1$
				continue;
			if (area != null && !inArea(properties, id, area))
				continue;
			result.addElement(id);
		}
		return toArray(result);
	}

	static boolean inArea(Properties properties, String id, double[] area) {
		String latitude = properties.getProperty(id + ".latitude"); //$NON-NLS-1$
		if (latitude == null)
			return false;
		double lat = Double.parseDouble(latitude);
		double lon = Double.parseDouble(properties.getProperty(id + ".longitude")); //$NON-NLS-1$
		boolean inLongitude = area[2] <= area[3] ? lon >= area[2] && lon <= area[3] : lon >= area[2] || lon <= area[3];
		return lat >= area[0] && lat <= area[1] && inLongitude;
	}

	/** The stored landmark, or null when there is none under that id. */
	public static Landmark getLandmark(String store, String id) throws IOException {
		Properties properties = load(store);
		String name = id == null ? null : properties.getProperty(id + ".name"); //$NON-NLS-1$
		if (name == null)
			return null;
		QualifiedCoordinates coordinates = null;
		if (properties.getProperty(id + ".latitude") != null) //$NON-NLS-1$
			coordinates = new QualifiedCoordinates(Double.parseDouble(properties.getProperty(id + ".latitude")), //$NON-NLS-1$
					Double.parseDouble(properties.getProperty(id + ".longitude")), //$NON-NLS-1$
					Float.parseFloat(properties.getProperty(id + ".altitude")), //$NON-NLS-1$
					Float.parseFloat(properties.getProperty(id + ".horizontalAccuracy")), //$NON-NLS-1$
					Float.parseFloat(properties.getProperty(id + ".verticalAccuracy"))); //$NON-NLS-1$
		AddressInfo address = null;
		for (int field = 1; field <= 17; field++) {
			String value = properties.getProperty(id + ".address." + field); //$NON-NLS-1$
			if (value != null) {
				if (address == null)
					address = new AddressInfo();
				address.setField(field, value);
			}
		}
		return new Landmark(name, properties.getProperty(id + ".description"), coordinates, address); //$NON-NLS-1$
	}

	static void write(Properties properties, String id, Landmark landmark) {
		properties.setProperty(id + ".name", landmark.getName()); //$NON-NLS-1$
		if (landmark.getDescription() != null)
			properties.setProperty(id + ".description", landmark.getDescription()); //$NON-NLS-1$
		QualifiedCoordinates coordinates = landmark.getQualifiedCoordinates();
		if (coordinates != null) {
			properties.setProperty(id + ".latitude", Double.toString(coordinates.getLatitude())); //$NON-NLS-1$
			properties.setProperty(id + ".longitude", Double.toString(coordinates.getLongitude())); //$NON-NLS-1$
			properties.setProperty(id + ".altitude", Float.toString(coordinates.getAltitude())); //$NON-NLS-1$
			properties.setProperty(id + ".horizontalAccuracy", Float.toString(coordinates.getHorizontalAccuracy())); //$NON-NLS-1$
			properties.setProperty(id + ".verticalAccuracy", Float.toString(coordinates.getVerticalAccuracy())); //$NON-NLS-1$
		}
		AddressInfo address = landmark.getAddressInfo();
		for (int field = 1; address != null && field <= 17; field++)
			if (address.getField(field) != null)
				properties.setProperty(id + ".address." + field, address.getField(field)); //$NON-NLS-1$
	}

	/** Removes the keys that start with prefix, except those that start with keep. */
	static void removeKeys(Properties properties, String prefix, String keep) {
		Enumeration keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith(prefix) && (keep == null || !key.startsWith(keep)))
				properties.remove(key);
		}
	}

	static String[] toArray(Vector strings) {
		String[] array = new String[strings.size()];
		strings.copyInto(array);
		return array;
	}
}
