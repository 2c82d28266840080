// Stand-in for the maker's framework (not part of this component).
package com.ec.primus.commons.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateUtils {

    private DateUtils() {
    }

    public static Timestamp getTimestamp(String text, String pattern) {
        try {
            return new Timestamp(new SimpleDateFormat(pattern).parse(text).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Date '" + text + "' does not match " + pattern, e);
        }
    }
}
