package com.ibm.media;

import javax.microedition.media.TimeBase;

/**
 * System time base class Returns current time in microseconds
 */

public class SystemTimeBase implements TimeBase {
    public long getTime() {
        // Milliseconds scaled to microseconds, so resolution stays 1 ms: 1500 ms gives 1,500,000.
        return System.currentTimeMillis() * 1000;
    }
}
