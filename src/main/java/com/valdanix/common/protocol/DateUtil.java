/*
 * Formats a date by a SimpleDateFormat pattern, building a new formatter on each call.
 */
package com.valdanix.common.protocol;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
