/*
 * Holds one geographic point as latitude, longitude and altitude, and converts single coordinate
 * values between decimal degrees and the "dd:mm.fffff" or "dd:mm:ss.fff" text forms. The
 * constructor and setters keep latitude in [-90, 90] and longitude in [-180, 180); altitude is
 * never checked. Azimuth and distance are computed by native code, with the pole and same-point
 * cases answered in Java. The two convert methods are static and share only the padding helpers
 * formatMinSec and formatFraction.
 */
package javax.microedition.location;

/**
 * The static initializer loads the native library so azimuthToImpl and distanceImpl can be bound
 * before any instance is used.
 */
public class Coordinates {
    public static final int DD_MM = 2;
    public static final int DD_MM_SS = 1;
    double fLatitude;
    double fLongitude;
    float fAltitude;

    static {
        LocationProvider.loadNativeLibrary();
    }

    public Coordinates(double latitude, double longitude, float altitude) {
        // Longitude is half-open, so 180.0 is rejected and must be given as -180.0; NaN fails
        // every comparison and is also rejected.
        if (!(latitude <= 90.0 && latitude >= -90.0 && longitude < 180.0
                && longitude >= -180.0)) {
            throw new IllegalArgumentException();
        }
        fLatitude = latitude;
        fLongitude = longitude;
        fAltitude = altitude;
    }

    public float azimuthTo(Coordinates coords2) {
        if (coords2 == null) {
            throw new NullPointerException();
        }
        // From the north pole every other point lies due south, so 180 is returned without calling
        // native code; the south pole case below returns due north for the same reason.
        if ((fLatitude == 90.0) && coords2.fLatitude != 90.0) {
            return 180.0f;
        }

        if ((fLatitude == -90.0) && coords2.fLatitude != -90.0) {
            return 0.0f;
        }

        // Identical points have no defined direction, so 0 is returned instead of passing them to
        // the native method.
        if ((fLatitude == coords2.fLatitude)
                && (fLongitude == coords2.fLongitude)) {
            return 0.0f;
        }

        return azimuthToImpl(fLatitude, fLongitude, coords2.fLatitude,
                coords2.fLongitude);
    }

    static native float azimuthToImpl(double lat1, double lon1, double lat2,
            double lon2);

    public static String convert(double coordinate, int outputType) {
        if (!(coordinate < 180.0 && coordinate >= -180.0)
                || ((outputType != 2) && (outputType != 1))) {
            throw new IllegalArgumentException();
        }

        // The cast truncates toward zero, so d keeps the sign of the input: -12.5 gives degrees
        // -12 and d -0.5, ms -30.0 and intMins -30.
        int degrees = (int) coordinate;
        double d = coordinate - degrees;

        // minutes
        double ms = d * 60.0;
        int intMins = (int) ms;

        // Value 2 is DD_MM; value 1 is DD_MM_SS, matching the check above.
        if (outputType == 2) {
            // dd:mm.fff
            double f2;
            double f1 = ms - intMins; // fraction of the ms

            // round off
            intMins = Math.abs(intMins);
            f2 = Math.abs(f1);
            // The sixth decimal of the minute fraction decides rounding at the fifth, which
            // formatFraction then truncates to: 0.123456 becomes 0.123466 and prints as ".12346".
            int fracTimes1000000 = (int) (f2 * 1000000);
            int endDigit = fracTimes1000000 % 10;
            if (endDigit >= 5) {
                f2 += 0.00001;
                // A carry can ripple from fraction to minutes to degrees; a positive 179 rolls
                // over to -180 to stay inside the accepted range, while a negative value grows
                // more negative.
                if (f2 >= 1.0) {
                    f2 = 0.0;
                    intMins++;
                    if (intMins == 60) {
                        intMins = 0;
                        if (coordinate >= 0) {
                            degrees++;
                            if (degrees == 180) {
                                // overflow
                                degrees = -180;
                            }
                        } else {
                            // coordinate < 0, so degrees <= 0
                            degrees--;
                        }
                    }
                }
            }

            // format output
            StringBuffer buffer = new StringBuffer();
            // Appending the int 0 prints no sign, so inputs such as -0.5 need an explicit minus to
            // come out as "-0:30".
            if (coordinate < 0 && degrees == 0) {
                buffer.append('-');
            }
            buffer.append(degrees);
            buffer.append(':');
            buffer.append(formatMinSec(intMins));
            buffer.append(formatFraction(f2, 5));
            return buffer.toString();
        } else {
            // output == DD_MM_SS
            // dd:mm:ss.fff

            double f;
            // intMins is still signed here, so seconds and fraction keep the sign of d before the
            // abs calls; for -12.5, -1800 minus -1800 gives 0 seconds.
            int sec = (int) (d * 3600.0 - intMins * 60);
            f = d * 3600.0 - intMins * 60 - sec;

            // round off
            intMins = Math.abs(intMins);
            sec = Math.abs(sec);
            f = Math.abs(f);
            // The same rounding as the minute form, one place earlier: the fourth decimal decides
            // rounding at the third, which formatFraction keeps.
            int fracTimes10000 = (int) (f * 10000);
            int endDigit = fracTimes10000 % 10;
            if (endDigit >= 5) {
                f += 0.001;
                if (f >= 1.0) {
                    f = 0.0;
                    sec++;
                    if (sec == 60) {
                        sec = 0;
                        intMins++;
                        if (intMins == 60) {
                            intMins = 0;
                            if (coordinate >= 0) {
                                degrees++;
                                if (degrees == 180) {
                                    // overflow
                                    degrees = -180;
                                }
                            } else {
                                // coordinate < 0, so degrees <= 0
                                degrees--;
                            }
                        }
                    }
                }
            }

            // format output
            StringBuffer buffer = new StringBuffer();
            if (coordinate < 0 && degrees == 0) {
                buffer.append('-');
            }
            buffer.append(degrees);
            buffer.append(':');
            buffer.append(formatMinSec(intMins));
            buffer.append(':');
            buffer.append(formatMinSec(sec));
            buffer.append(formatFraction(f, 3));
            return buffer.toString();
        }
    }

    /**
     * Pads a value to two digits, so 5 becomes "05"; inputs here are 0 to 59.
     */
    static String formatMinSec(int input) {
        return new StringBuffer(input < 10 ? "0" : "").append(input)
                .toString();
    }

    /**
     * Returns the fraction truncated to len digits as ".ddd" without trailing zeros, or an empty
     * string when it truncates to zero, so no decimal point appears at all.
     */
    static String formatFraction(double frac, int len) {
        int mul = 1;
        for (int i = 0; i < len; i++) {
            mul *= 10;
        }

        int intFrac = (int) (frac * mul);
        if (intFrac == 0) {
            return "";
        }

        // remove the end zeros
        String sFrac = Integer.toString(intFrac);
        int sFracLen = sFrac.length();
        int sFracIdx = sFracLen;
        // Only zeros contiguous with the end are trimmed: sFracIdx moves left just while each zero
        // sits right before the current cut point.
        for (int i = sFracLen - 1; i >= 0; i--) {
            if (sFrac.charAt(i) == '0') {
                if (i == (sFracIdx - 1)) {
                    sFracIdx--;
                }
            }
        }
        sFrac = sFrac.substring(0, sFracIdx);

        // format output
        StringBuffer buffer = new StringBuffer();
        buffer.append('.');
        // Leading zeros come from the untrimmed length: 0.0625 with len 5 gives 6250, trimmed to
        // "625", and one pad zero yields ".0625".
        for (int i = 0; i < len - sFracLen; i++) {
            buffer.append('0');
        }
        buffer.append(sFrac);
        return buffer.toString();
    }

    /**
     * Parses the two text forms made by the other convert method, returning decimal degrees; any
     * malformed part raises IllegalArgumentException.
     */
    public static double convert(String coordinate) {
        if (coordinate == null) {
            throw new NullPointerException();
        }

        int degrees, minutes, seconds = 0, decimalfrac = 0;
        int firstColonIndex = coordinate.indexOf(':');
        if (firstColonIndex == -1) {
            throw new IllegalArgumentException();
            // will now read either secsstring or minstring depending on the
            // format of the input (with or without a second colon)
        }
        boolean hasSeconds;
        try {
            String s = coordinate.substring(0, firstColonIndex);
            // A degree part with a leading zero, such as "05", is rejected, while "0" alone is
            // allowed.
            if (s.length() > 1 && s.charAt(0) == '0') {
                throw new IllegalArgumentException();
            }
            degrees = Integer.parseInt(s);
            int secondColonIndex = coordinate.indexOf(':', firstColonIndex + 1);
            if (secondColonIndex == -1) {
                hasSeconds = false;
                int periodIndex = coordinate.indexOf('.', firstColonIndex + 1);
                if (periodIndex == -1) {
                    s = coordinate.substring(firstColonIndex + 1);
                    if (s.length() != 2) {
                        throw new IllegalArgumentException();
                    }
                    minutes = Integer.parseInt(s);
                } else {
                    s = coordinate.substring(firstColonIndex + 1, periodIndex);
                    if (s.length() != 2) {
                        throw new IllegalArgumentException();
                    }
                    minutes = Integer.parseInt(s);
                    s = coordinate.substring(periodIndex + 1);
                    if (s.length() < 1 || s.length() > 5) {
                        throw new IllegalArgumentException();
                    }
                    // The 1 to 5 fraction digits are scaled to hundred-thousandths of a minute, so
                    // ".5" becomes 50000 and "12:30.5" yields 12 + 30.5/60.
                    decimalfrac = Integer.parseInt(s);
                    if (s.length() == 1) {
                        decimalfrac *= 10000;
                    } else if (s.length() == 2) {
                        decimalfrac *= 1000;
                    } else if (s.length() == 3) {
                        decimalfrac *= 100;
                    } else if (s.length() == 4) {
                        decimalfrac *= 10;
                    }
                }
            } else {
                // handle seconds
                hasSeconds = true;
                s = coordinate.substring(firstColonIndex + 1, secondColonIndex);
                if (s.length() != 2) {
                    throw new IllegalArgumentException();
                }
                minutes = Integer.parseInt(s);
                int periodIndex = coordinate.indexOf('.', secondColonIndex + 1);
                if (periodIndex == -1) {
                    s = coordinate.substring(secondColonIndex + 1);
                    if (s.length() != 2) {
                        throw new IllegalArgumentException();
                    }
                    seconds = Integer.parseInt(s);
                } else {
                    s = coordinate
                            .substring(secondColonIndex + 1, periodIndex);
                    if (s.length() != 2) {
                        throw new IllegalArgumentException();
                    }
                    seconds = Integer.parseInt(s);
                    s = coordinate.substring(periodIndex + 1);
                    if (s.length() < 1 || s.length() > 3) {
                        throw new IllegalArgumentException();
                    }
                    // In the seconds form the 1 to 3 fraction digits are scaled to thousandths of
                    // a second, so ".5" becomes 500.
                    decimalfrac = Integer.parseInt(s);
                    if (s.length() == 1) {
                        decimalfrac *= 100;
                    } else if (s.length() == 2) {
                        decimalfrac *= 10;
                    }
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        } catch (IndexOutOfBoundsException e) {
            // caused by substring
            throw new IllegalArgumentException();

        }
        if (degrees >= 180 || degrees < -180 || minutes > 59 || minutes < 0
                || seconds > 59 || seconds < 0 || decimalfrac < 0) {
            throw new IllegalArgumentException();
        }
        // -180 is the one valid value at that bound, so any minutes, seconds or fraction past it
        // would leave the range.
        if (degrees == -180
                && (minutes != 0 || seconds != 0 || decimalfrac != 0)) {
            throw new IllegalArgumentException();
        }

        // The magnitude is built from the absolute degrees and the sign comes from the text, so
        // "-0:30" yields -0.5 even though degrees parses as 0.
        int intdegrees = Math.abs(degrees);
        double value;
        if (hasSeconds) {
            double value2 = (minutes * 60.0 + seconds + decimalfrac / 1000.0)
                    / 3600.0;
            value = intdegrees + value2;
        } else {
            double value3 = (minutes + decimalfrac / 100000.0) / 60.0;
            value = intdegrees + value3;
        }
        if (coordinate.charAt(0) == '-') {
            value = -value;
        }
        return value;
    }

    /**
     * The distance is computed entirely by native code from the two latitude and longitude pairs;
     * altitude takes no part.
     */
    public float distance(Coordinates coords2) {
        if (coords2 == null) {
            throw new NullPointerException();
        }
        return distanceImpl(fLatitude, fLongitude, coords2.fLatitude,
                coords2.fLongitude);
    }

    static native float distanceImpl(double lat1, double lon1, double lat2,
            double lon2);

    public float getAltitude() {
        return fAltitude;
    }

    public double getLatitude() {
        return fLatitude;
    }

    public double getLongitude() {
        return fLongitude;
    }

    public void setAltitude(float altitude) {
        fAltitude = altitude;
    }

    /**
     * Unlike longitude, both latitude ends are inclusive, so the poles are valid.
     */
    public void setLatitude(double latitude) {
        if (!((latitude >= -90.0) && latitude <= 90.0)) {
            throw new IllegalArgumentException();
        }
        fLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        if (!((longitude >= -180.0) && longitude < 180.0)) {
            throw new IllegalArgumentException();
        }
        fLongitude = longitude;
    }
}
