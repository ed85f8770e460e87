/*
 * Converts RTSP range times between text and microseconds: npt values are plain seconds or
 * hh:mm:ss with a fraction, and clock values are compact UTC timestamps ending in Z. parse picks
 * the converter by mode and returns -1 for any other mode. toNPT and toUTC format a microsecond
 * value back into these forms.
 */
package com.ibm.media.rtsp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Time
{
    public static long parse(String mode, String value)
    {
        if( "npt".equals(mode) )
        {
            return parseNPT(value);
        }
        else if( "clock".equals(mode) )
        {
            return parseUTC(value);
        }

        return -1;
    }

    public static long parseNPT(String value)
    {
        /**
         * ntp-time ->  npt-sec | npt-hhmmss
         * npt-sec -> 1*DIGIT [ "." *DIGIT ]
         * npt-hhmmss -> npt-hh ":" npt-mm ":" npt-ss [ "." *DIGIT ]
         * npt-hh -> 1*DIGIT
         * npt-mm -> 1*2DIGIT
         * npt-ss -> 1*2DIGIT
         */
        value = value.trim();
        // For 1:02:03.5 the hours add 3,600,000,000, the minutes 120,000,000 and the seconds
        // 3,500,000, giving 3,723,500,000 microseconds; a plain 12.25 gives 12,250,000.
        long result = 0L;
        int index, pos, end;
        double seconds;

        pos = 0;
        index = value.indexOf(':');

        if( -1 != index )
        {
           // hh:mm:ss.decimal
           end = index++;
           // The long multiplier keeps large hour counts from overflowing int.
           result += Integer.parseInt(value.substring(pos, end)) * 3600000000L;

           pos = index;
           index = value.indexOf(':', pos);

           end = index++;
           result += Integer.parseInt(value.substring(pos, end)) * 60000000L;

           value = value.substring(index);
        }

        seconds = Double.parseDouble(value) * 1000000;

        result += Math.round(seconds);

        return result;
    }

    public static String toNPT(long time)
    {
        // Seconds as float text, so 2,500,000 gives 2.5.
        return Float.toString((float)time / (float)1000000);
    }

    public static long parseUTC(String timestamp)
    {
        timestamp = timestamp.trim();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // 19961108T143720.25Z
        int date = Integer.parseInt(timestamp.substring(0, 8));
        c.set(Calendar.DATE, date % 100);
        date = date / 100;
        c.set(Calendar.MONTH, (date % 100) - 1);
        c.set(Calendar.YEAR, date / 100);

        // time of day in milliseconds as hhmmssfff
        int time = (int)Math.round(Double.parseDouble(timestamp.substring(9, timestamp.length() - 1)) * 1000);
        c.set(Calendar.MILLISECOND, time % 1000);
        time = time / 1000;
        c.set(Calendar.SECOND, time % 100);
        time = time / 100;
        c.set(Calendar.MINUTE, time % 100);
        time = time / 100;
        c.set(Calendar.HOUR_OF_DAY, time);

        // convert milliseconds to microseconds
        return c.getTime().getTime() * 1000;
    }

    public static String toUTC(long time)
    {
        StringBuffer buffer = new StringBuffer();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // convert microseconds to milliseconds
        // 19961108T143720.25Z
        c.setTime(new Date(time / 1000));

        // Adding 10000 to the year and 100 to the hour puts a leading 1 on each number, so month,
        // day and hour keep their leading zeros; the largest time value, 1235959999, still fits in
        // an int.
        buffer.append( c.get(Calendar.DAY_OF_MONTH) +
                      (c.get(Calendar.MONTH) + 1) * 100 +
                      (c.get(Calendar.YEAR) + 10000) * 10000);

        buffer.append(c.get(Calendar.MILLISECOND) +
                      c.get(Calendar.SECOND) * 1000 +
                      c.get(Calendar.MINUTE) * 100000 +
                      (c.get(Calendar.HOUR_OF_DAY) + 100) * 10000000);

        buffer.append('Z');
        // Index 9 holds the time part's leading 1 and becomes T, and deleting index 0 drops the
        // date's leading 1. The '.' then lands before the three millisecond digits, giving
        // yyyymmddThhmmss.fffZ.
        buffer.setCharAt(9, 'T');
        buffer.deleteCharAt(0);

        // separate seconds from fraction
        buffer.insert(15, '.');

        return buffer.toString();
    }
}
