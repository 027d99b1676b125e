package com.branevia.components.picker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text and back; the int picks the precision: 0 day, 1 minute, 2 second.
 */
public class DateFormatUtils {

    /**
     * Indexed by precision; anything outside 0..2 fails.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss"};

    public static String long2Str(long timestamp, int precision) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the fixed locale keeps
        // the text the same on every device.
        return new SimpleDateFormat(PATTERNS[precision], Locale.CHINA).format(new Date(timestamp));
    }

    /** -1 when the text doesn't match the pattern. */
    public static long str2Long(String text, int precision) {
        try {
            // Also -1 for null text or a precision outside 0..2.
            return new SimpleDateFormat(PATTERNS[precision], Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
