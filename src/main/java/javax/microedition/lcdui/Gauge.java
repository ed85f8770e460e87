package javax.microedition.lcdui;

import com.ibm.ive.midp.Device;

/**
 * When used within a Form, a Gauge can represent either a modifiable value
 * or a constant results display. Gauge objects present their values in one of
 * two visual forms, depending on whether the gauge is set to be interactive or non-interactive
 * when it is constructed. Interactive gauges may be use to set or modify values, for example 
 * to set the volume of an audio alarm. Non-interactive gauges may be used to display the results of a calculation.
 */
public class Gauge extends Item {

/**
 * The state of the Gauge is CONTINUOUS_IDLE
 */
	public static final int CONTINUOUS_IDLE = 0;

/**
 * The state of the Gauge is INCREMENTAL_IDLE
 */
	public static final int INCREMENTAL_IDLE = 1;

/**
 * The state of the Gauge is CONTINUOUS_RUNNING
 */
	public static final int CONTINUOUS_RUNNING = 2;

/**
 * The state of the Gauge is INCREMENTAL_UPDATING
 */
	public static final int INCREMENTAL_UPDATING = 3;

/**
 * Gauge is initialized with an indefinite maxValue
 */
	public static final int INDEFINITE = -1;
		
	/**
	 * fValue stays in 0 to fMax, except for a non-interactive INDEFINITE gauge, where it holds one
	 * of the four state constants.
	 */
	boolean fInteractive;
	int fMax;
	int fValue;
	
	GaugePeer fPeer;

/**
 * Creates a new Gauge object, given its label, type, maximum value, and initial value.
 * The initialValue must be within the range zero through maxValue, 
 * inclusive, unless the maxValue is INDEFINITE, in which case the initialValue must be one of the following:
 * CONTINUOUS_IDLE, INCREMENTAL_IDLE, CONTINUOUS_RUNNING, INCREMENTAL_UPDATING.
 * An indefinite Gauge may be only non-interactive.
 * 
 * @param label - the Gauge's label
 * @param interactive - the Gauge is interactive if true and non-interactive otherwise
 * @param maxValue - the Gauge's maximum value
 * @param initialValue - the Gauge's initial value
 */
	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		super(label);
		
		fInteractive = interactive;
		if (fInteractive) {
			// INDEFINITE is -1, so it fails this check and an interactive gauge can never be
			// indefinite.
			if (maxValue <= 0) throw new IllegalArgumentException();			
		} else {
			if ((maxValue <= 0) && (maxValue != INDEFINITE)) throw new IllegalArgumentException();			
			if ((maxValue == INDEFINITE) && ((initialValue < CONTINUOUS_IDLE) || (initialValue > INCREMENTAL_UPDATING))) throw new IllegalArgumentException();			
		}
		
		fMax = maxValue;
		// Since an interactive gauge always has fMax above 0, this holds exactly when fMax is not
		// INDEFINITE.
		if (fInteractive || !fInteractive && fMax != INDEFINITE) {
			// With a maximum of 10, an initial value of 15 becomes 10 and -3 becomes 0.
			fValue  = (initialValue > fMax) ? fMax : initialValue;
			fValue  = (fValue < 0) ? 0 : fValue;
		}	else {
			fValue	 = initialValue;
		}		
	}

/**
 * Gets the maximum value of this gauge
 * @return maximum value
 */
	public int getMaxValue() {
		synchronized (Device.gDisplayableLock) {
			return fMax;
		}
	}

/**
 * Gets the current value of this gauge
 * @return current value
 */
	public int getValue() {
		synchronized (Device.gDisplayableLock) {
			return fValue;
		}
	}

/**
 * Returns true if the gauge is interactive, false if it is not.
 * @return true if gauge is interactive
 */
	public boolean isInteractive() {
		synchronized (Device.gDisplayableLock) {
			return fInteractive;
		}
	}

/**
 * Sets the maximum value of this gauge. 
 * The maximum value must be non-negative and non-zero unless this is a non-interactive gauge being set to INDEFINITE. 
 * After maximum value changes, the value of this gauge may be adjusted to enforce the required constraints on value
 * 
 * @param maxValue - new maximum value
 */
	public void setMaxValue(int maxValue) {
		// The arguments are checked outside the lock, since fInteractive is only set in the
		// constructor.
		if (fInteractive) {
			if (maxValue <= 0) throw new IllegalArgumentException();			
		} else {
			if ((maxValue <= 0) && (maxValue != INDEFINITE)) throw new IllegalArgumentException();
		}

		synchronized (Device.gDisplayableLock) {
			// Becoming indefinite resets the value to CONTINUOUS_IDLE. Leaving it clamps the old
			// state value, so state 3 under a new maximum of 2 becomes 2.
			if (!fInteractive && 
				(fMax != INDEFINITE && maxValue == INDEFINITE)) {
				fValue = 0;	
			} else if ((fInteractive || !fInteractive && maxValue != INDEFINITE) &&
				(fValue > maxValue)) {
				fValue = maxValue;
			}
	
			fMax = maxValue;
			if (fPeer != null) 
				fPeer.newMaxValue(fMax);
		}
	}

/**
 * Sets the application visible state of this gauge.
 * If the target gauge is interactive, the value is constrained to
 * the inclusive range zero to maxValue;
 * If the gauge is non-interactive and maxValue is INDEFINITE, value
 * must be one of the following: CONTINUOUS_IDLE, INCREMENTAL_IDLE, CONTINUOUS_RUNNING, INCREMENTAL_UPDATING.
 *
 * @param value - new value for Gauge - see above for valid values
 * @throws IllegalArgumentException if value is invalid - see above
 */
	public void setValue(int value) {
		synchronized (Device.gDisplayableLock) {
			_setValue(value);	
		}
	}
	
	
	/**
	 * Callers hold Device.gDisplayableLock.
	 */
	void _setValue(int value) {
		if (!fInteractive && fMax == INDEFINITE) {
			if ((value < CONTINUOUS_IDLE) || (value > INCREMENTAL_UPDATING)) throw new IllegalArgumentException();			
			// The animation state advances on every call, even when the state value is unchanged.
			if (fPeer != null) fPeer.incrementAnimationState();
			fValue = value;
		} else {
			// Compared before clamping, so a value of 15 on a gauge already at its maximum of 10
			// still schedules an update.
			if (value == fValue) return;
			fValue = (value > fMax) ? fMax : value;
			fValue = (fValue < 0) ? 0 : fValue;
		}
		if (fScreen != null && fScreen.fPeer != null)
			fScreen.fPeer.scheduleUpdate(16);
	}
	
/**
 * Overrides Item.isAlertCompatible
 */	
	boolean isAlertCompatible() {
		// Only a non-interactive gauge with no screen, commands, listener or label, no locked
		// preferred size and the default layout qualifies.
		if (!fInteractive &&
			getScreen() == null &&
			(fCommands == null || fCommands.size() == 0) &&
			fCommandListener == null &&
		 	getLabel() == null &&
		 	fPreferredHeight == -1 &&
			fPreferredWidth == -1 && 
			getLayout() == 0)
		 	return true;
		return false;	
	}

/**
 * Overrides Item.getType
 */
 	int getType() {
		return 7;
	}
	
/**
 * Overrides Item.getHAlignment.
 * Uses a fixed alignment unless the LAYOUT_2 bit is set.
 */
	int getHAlignment() {
		if ((fLayout & 0x4000) != 0)
			return super.getHAlignment();
		return 1;
	}
	
	/**
	 * The peer's parent widget is the item component. There is none before a peer exists.
	 */
	ItemComponent getItemComponent() {
		if (fPeer == null)
			return null;
		return (ItemComponent)((Widget)fPeer).fParent;
	}
}
