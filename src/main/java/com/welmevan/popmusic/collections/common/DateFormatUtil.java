package com.welmevan.popmusic.collections.common;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats a ringtone's date for the list, in the device's medium date style.
 */
public class DateFormatUtil {
    /**
     * Gets a new formatter on each call, so threads never share DateFormat state, and the current
     * default locale and time zone are used each time.
     */
    public static String format(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
