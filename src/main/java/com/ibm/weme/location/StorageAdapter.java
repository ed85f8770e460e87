package com.ibm.weme.location;

import com.ibm.oti.vm.VM;

import java.io.IOException;

import javax.microedition.location.Landmark;

/**
 * A adapter class for storage management.
 */
public class StorageAdapter {

    /**
     * Both are set once in the constructor and only read afterwards.
     */
    String fStoreID;
    String fStoreName;

    /**
     * The constructor for the store information.
     * 
     * @param storeID
     *            store ID
     * @param storeName
     *            store name
     */
    public StorageAdapter(String storeID, String storeName) {
        // Only bootstrap callers may create an adapter. Any other caller gets a SecurityException.
        if(!VM.callerIsBootstrap()){
            throw new SecurityException();
        }
        fStoreID = storeID;
        fStoreName = storeName;
    }

    /**
     * Add the category by name.
     * 
     * @param categoryName
     *            target category name
     * @throws IOException
     */
    public void addCategory(String categoryName) throws IOException {
        addCategoryImpl(categoryName);
    }

    /**
     * Add the landmark with category ID
     * 
     * @param landmark
     *            target landmark
     * @param categoryID
     *            return value by getCategory
     * @return addedLandmarkID
     * @throws IOException
     */
    public String addLandmark(Landmark landmark, String categoryID)
        throws IOException {
        // Returns the ID that the store assigns to the new landmark, for use with the other
        // ID-based calls.
        return addLandmarkImpl(landmark, categoryID);
    }

    /**
     * Add the landmark to category list
     * 
     * @param landmarkID
     *            id of landmark
     * @param categoryID
     *            id of category
     * @throws IOException
     */
    public void addLandmarkToCategory(String landmarkID, String categoryID)
        throws IOException {
        // Both IDs must come from this store: the landmark ID from addLandmark, the category ID
        // from getCategory.
        addLandmarkToCategoryImpl(landmarkID, categoryID);
    }

    /**
     * @param categoryName
     *            target category name
     * @throws IOException
     */
    public void deleteCategory(String categoryName) throws IOException {
        deleteCategoryImpl(categoryName);
    }

    /**
     * @param landmarkID
     *            added landmark id
     * @throws IOException
     */
    public void deleteLandmark(String landmarkID) throws IOException {
        deleteLandmarkImpl(landmarkID);
    }

    /**
     * @return Categorynames, or <code>null</code> if they cannot be read
     */
    public String[] getCategories() {
        // Unlike the other queries, this one turns an IOException into null, so callers must check
        // for null rather than catch.
        try {
            return getCategoriesImpl();
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * @throws IOException
     * @return LandmarkIDs
     */
    public String[] getLandmarks() throws IOException {
        // Returns IDs only. Each landmark is read separately with getLandmark.
        return getLandmarksImpl();
    }

    /**
     * Query landmark which is added to custom category and that has area
     * location
     * 
     * @param categoryID
     *            target category id
     * @param minLatitude
     *            bottom end of the latitude.
     * @param maxLatitude
     *            top end of the latitude.
     * @param minLongitude
     *            left end of the longitude.
     * @param maxLongitude
     *            right end of the longitude.
     * @throws IOException
     * @return LandmarkIDs
     */
    public String[] getLandmarks(String categoryID, double minLatitude,
                                 double maxLatitude, double minLongitude,
                                 double maxLongitude) throws IOException {
        // The bounds are passed to the store unchanged and in this order: min and max latitude,
        // then min and max longitude.
        return getLandmarksByAreaImpl(categoryID, minLatitude, maxLatitude,
                                      minLongitude, maxLongitude);
    }

    /**
     * @param categoryID
     *            id of landmarks
     * @param name
     *            querying target name
     * @throws IOException
     * @return LandmarkIDs
     */
    public String[] getLandmarks(String categoryID, String name)
        throws IOException {
        return getLandmarksByNameImpl(categoryID, name);
    }

    /**
     * @param landmarkID
     *            id of landmarks
     * @param categoryID
     *            id of category
     * @throws IOException
     */
    public void removeLandmarkFromCategory(String landmarkID, String categoryID)
        throws IOException {
        removeLandmarkFromCategoryImpl(landmarkID, categoryID);
    }

    /**
     * update landmark inside
     * 
     * @param landmarkID
     *            id of landmarks
     * @param landmark
     *            data that's going to be updated
     * @throws IOException
     */
    public void updateLandmark(String landmarkID, Landmark landmark)
        throws IOException {
        updateLandmarkImpl(landmarkID, landmark);
    }

    /**
     * @param categoryName
     *            category name
     * @return category id
     * @throws IOException
     */
    public String getCategory(String categoryName) throws IOException {
        // A null name returns null without calling into the store.
        if (categoryName == null) {
            return null;
        }
        else {
            return getCategoryImpl(categoryName);
        }
    }

    /**
     * @param landmarkID
     *            id of landmark
     * @return the landmark
     * @throws IOException
     */
    public Landmark getLandmark(String landmarkID) throws IOException {
        return getLandmarkImpl(landmarkID);
    }

    /**
     * @param landmarkID
     *            added landmark
     * @return <code>true</code> if specified landmarkID is exits in the
     *         storage. otherwise return <code>false</code>
     * @throws IOException
     */
    public boolean existLandmark(String landmarkID) throws IOException {
        return existLandmarkImpl(landmarkID);
    }

    /**
     * gets fStoreID.
     * 
     * @return the fStoreID
     */
    public String getStoreID() {
        return fStoreID;
    }

    /**
     * gets fStoreName.
     * 
     * @return the fStoreName
     */
    public String getStoreName() {
        return fStoreName;
    }

    /*
     * non-public methods.
     */
    native String addLandmarkImpl(Landmark landmark, String categoryID)
        throws IOException;

    /**
     * Every native below is reached through one public wrapper, and their IOExceptions reach the
     * caller unchanged.
     */
    native void addLandmarkToCategoryImpl(String landmarkID, String categoryID)
        throws IOException;

    native void deleteLandmarkImpl(String landmarkID) throws IOException;

    native void removeLandmarkFromCategoryImpl(String landmarkID,
                                               String categoryID)
        throws IOException;

    native void updateLandmarkImpl(String landmarkID, Landmark landmark)
        throws IOException;

    native String[] getLandmarksImpl() throws IOException;

    native String[] getLandmarksByAreaImpl(String categoryID,
                                           double minLatitude,
                                           double maxLatitude,
                                           double minLongitude,
                                           double maxLongitude)
        throws IOException;

    native String[] getLandmarksByNameImpl(String categoryID, String name)
        throws IOException;

    native Landmark getLandmarkImpl(String landmarkID) throws IOException;

    native boolean existLandmarkImpl(String landmarkID) throws IOException;

    native void addCategoryImpl(String categoryName) throws IOException;

    native void deleteCategoryImpl(String categoryName) throws IOException;

    native String[] getCategoriesImpl() throws IOException;

    native String getCategoryImpl(String categoryName) throws IOException;
}
