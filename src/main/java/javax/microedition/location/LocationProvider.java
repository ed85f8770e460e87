package javax.microedition.location;

import com.ibm.weme.location.GenericLocationProvider;
import com.ibm.weme.location.LAPIConfig;
import com.ibm.weme.location.LAPIMessage;
import com.ibm.weme.location.LAPISecurity;
import com.ibm.weme.location.LocationUtil;
import com.ibm.weme.location.ProximityManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class LocationProvider {

	static boolean gTryToLoadNativeLibrary = true;

	static {
		loadNativeLibrary();
	}
	
	static void loadNativeLibrary() {
		if (!gTryToLoadNativeLibrary)
			return;
		
		try {
			LocationUtil.loadLibrary("lapi"); //$NON-NLS-1$
		} catch (IOException ex) {
			ex.printStackTrace();
		}		
		// The flag is cleared even after an IOException, so a failed load is not retried.
		gTryToLoadNativeLibrary = false;
	}
	
	/**
	 * Provider state: provider is present or available.
	 */
	public static final int AVAILABLE = 1;

	/**
	 * Provider state: provider is temporarily unavailable.
	 */
	public static final int TEMPORARILY_UNAVAILABLE = 2;

	/**
	 * Provider state: provider is out of service.
	 */
	public static final int OUT_OF_SERVICE = 3;
	
	//cache all used location providers
	static Hashtable gProviderTable = new Hashtable(3);
	
	protected LocationProvider() {
		super();
	}
	
	public static void addProximityListener(ProximityListener listener,
			Coordinates coordinates, float proximityRadius)
			throws LocationException {
		
		// The permission check runs first, so a caller without permission gets a security failure
		// before any support check or argument check.
		LAPISecurity.checkPermission("javax.microedition.location.ProximityListener"); //$NON-NLS-1$

		if(!LAPIConfig.isSupported("LocationProvider.proximityMonitoring")) { //$NON-NLS-1$
			throw new LocationException(LAPIMessage
					.getString("LocationProvider.NotSupportProximityMonitoring")); //$NON-NLS-1$
		}
		if (listener == null || coordinates == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LocationProvider.NullParameter")); //$NON-NLS-1$
		}
		// NaN must be tested separately, because NaN <= 0 is false and would otherwise pass as a
		// valid radius.
		if (proximityRadius <= 0 || Float.isNaN(proximityRadius)) {
            throw new IllegalArgumentException(
            		LAPIMessage.getString("LocationProvider.IllegalProximityRadius")); //$NON-NLS-1$
        }
		
		ProximityManager.getInstance().add(listener, coordinates,
				proximityRadius);
	}
	
	/**
	 * Picks the first AVAILABLE provider that matches the criteria. Otherwise it picks the first
	 * matching provider that is not out of service. A non-matching provider is picked only when
	 * the criteria are the defaults. Returns null when only non-matching providers remain. Throws
	 * when every listed provider is out of service or the list is empty.
	 */
	static String selectProvider(Criteria criteria) throws LocationException {
		if (criteria == null)
			criteria = new Criteria();

		Vector list = LAPIConfig.getSupportedProvider();
		if (list == null) {
			throw new LocationException(LAPIMessage
					.getString("LocationProvider.ProviderNotDefined")); //$NON-NLS-1$
		}

		Vector matchedProviderList = new Vector();
		Vector relaxedProviderList = new Vector();
		for(int i = 0; i < list.size(); i++) {
			String providerName = (String) list.elementAt(i);
			
			int state = 3;// default state is out service
			// A provider that is already created reports its live state. Any other provider uses
			// its configured "DefaultProviderState", falling back to TEMPORARILY_UNAVAILABLE.
			if (gProviderTable.containsKey(providerName)) {
				LocationProvider provider = (LocationProvider) gProviderTable
						.get(providerName);
				state = provider.getState();
			} else {
				state = LAPIConfig.getProperty(providerName,
						"DefaultProviderState", //$NON-NLS-1$
						TEMPORARILY_UNAVAILABLE);
			}
			
			if (state == OUT_OF_SERVICE)
				continue;
			
			Criteria c = LAPIConfig.getCriteriaOf(providerName);
			if (c.isMatched(criteria)) {
				// 1, matched, available
				if (state == AVAILABLE) {
					// Returns at once, so a later available provider never wins over an earlier
					// one. List order decides priority.
					return providerName;
				}

				// 2, matched, temporarily_unavailable
				matchedProviderList.addElement(providerName);
			} else {
				// 3, relaxed
				relaxedProviderList.addElement(providerName);
			}
		}
		
		//1, matched, available
		//2, matched, temporarily_unavailable
		if (matchedProviderList.size() > 0) {
			return (String)matchedProviderList.firstElement();
		}
		
		//3, relaxed and default criteria
		if (criteria.isDefaultCriteria()
				&& relaxedProviderList.size() > 0) {
			return (String)relaxedProviderList.firstElement();
		}

		//4, relaxed , otherwise
		if (relaxedProviderList.size() > 0) {
			// With non-default criteria, a provider that does not match is reported as null rather
			// than as an error.
			return null;
		}

		throw new LocationException(LAPIMessage
				.getString("LocationProvider.OutOfService")); //$NON-NLS-1$
	}

	/**
	 * Gets an instance of a <code>LocationProvider</code> according to user
	 * specified criteria.
	 * 
	 * <p>
	 * Providers matching the criteria are preferred, available ones first.
	 * A provider not matching the criteria is only returned for default
	 * criteria. Created providers are cached by class name.
	 * 
	 * @param criteria
	 *            criteria specifying the minimum requirements for the
	 *            provider, or <code>null</code> for default criteria
	 * @return a provider meeting the specified criteria, or <code>null</code>
	 *         if none can be selected or instantiated
	 * @exception LocationException
	 *                if no providers are defined or all of them are out of
	 *                service
	 */
	public static LocationProvider getInstance(Criteria criteria)
			throws LocationException {
		String providerName = selectProvider(criteria);
		if(providerName == null) {
			return null;
		}
		
		// The lookup and the creation happen under one lock, so concurrent callers get the same
		// cached instance for a name.
		synchronized (gProviderTable) {
			if (gProviderTable.containsKey(providerName))
				return (LocationProvider) gProviderTable.get(providerName);

			try {
				// The provider name is used as a class name and needs a public no-argument
				// constructor. If creation fails, nothing is cached, null is returned, and the
				// next call tries again.
				LocationProvider provider = (LocationProvider) Class.forName(providerName).newInstance();
				gProviderTable.put(providerName, provider);
				return provider;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Returns the last known location of the device.
	 * 
	 * @return a Location instance describing the last known position of the
	 *         device
	 */
	public static Location getLastKnownLocation() {
		LAPISecurity.checkPermission("javax.microedition.location.Location"); //$NON-NLS-1$
		
		return GenericLocationProvider.getLastKnownLocation();
	}

	/**
	 * Removes an earlier added proximity listener.
	 * 
	 * @param listener
	 *            an instance of a proximity listener
	 * @exception NullPointerException
	 *                is thrown when <code>listener</code> is
	 *                <code>null</code>
	 */
	public static void removeProximityListener(ProximityListener listener) {
		if (listener == null) {
			throw new NullPointerException(LAPIMessage
					.getString("LocationProvider.NullParameter")); //$NON-NLS-1$
		}

		ProximityManager.getInstance().remove(listener);
	}

	/**
	 * Sets a location listener for an instance of this
	 * <code>LocationProvider</code>.
	 * 
	 * @param listener
	 *            a reference to the listener
	 * @param interval
	 *            the interval at which updates are desired
	 * @param timeout
	 *            an upper limit for how long to wait when location updates are
	 *            initiated
	 * @param maxAge
	 *            caching time limit for the returned location
	 * @exception IllegalArgumentException
	 *                is thrown if any of the specified parameters are invalid
	 */
	public abstract void setLocationListener(LocationListener listener,
			int interval, int timeout, int maxAge);

	/**
	 * Gets the state of the <code>LocationProvider</code>: one of
	 * <code>AVAILABLE</code>, <code>TEMPORARILY_UNAVAILABLE</code> or
	 * <code>OUT_OF_SERVICE</code>.
	 * 
	 * @return the state of the provider
	 */
	public abstract int getState();

	/**
	 * Gets the location of the device from this provider.
	 * 
	 * @param timeout
	 *            the timeout in seconds for the operation
	 * @return the location of the device
	 * @exception LocationException
	 *                if the request cannot be honored
	 * @exception InterruptedException
	 *                if this method is interrupted
	 */
	public abstract Location getLocation(int timeout) throws LocationException,
			InterruptedException;

	/**
	 * Resets the <code>LocationProvider</code>.
	 */
	public abstract void reset();

}
