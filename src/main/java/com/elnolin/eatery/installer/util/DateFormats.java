/*
 * Holds one shared format that produces fourteen digits, from the year down to the seconds.
 */
package com.elnolin.eatery.installer.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /**
     * Timestamp appended to download URLs so a retry is not served from a cache.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
