/*
 * Static conversions between DatePicker values, java.sql.Date, Timestamp and locale display text,
 * using the deprecated local-time Date API.
 */
package com.meldelor.stockgestionmagic.util;

import android.widget.DatePicker;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class DateUtils {

    public static String formatSqlDate(Date date) {
        String dateFormat = "";
        if (date != null){
            // The time is dropped only when the locale prints midnight as 00:00:00, and a trailing
            // space may remain.
            dateFormat = date.toLocaleString().replaceAll("00:00:00", "");
        }
        return dateFormat;
    }

    public static Date toSqlDate(DatePicker datePicker) {
        int y = datePicker.getYear();
        int m = datePicker.getMonth();
        int d = datePicker.getDayOfMonth();
        GregorianCalendar curr = new GregorianCalendar(y, m, d);
        java.util.Date utilDate = curr.getTime();
        // getYear counts years since 1900 and the deprecated constructor adds 1900 back, which
        // gives local midnight of the picked day.
        return new Date(utilDate.getYear(), utilDate.getMonth(), utilDate.getDate());
    }

    public static Date toSqlDateFromTimestamp(Timestamp timestamp) {
        // The timestamp must be non-null, and its time of day is dropped.
        return new Date(timestamp.getYear(), timestamp.getMonth(), timestamp.getDate());
    }

    public static String formatTimestamp(Timestamp timestamp) {
        String dateFormat = "";
        if (timestamp != null){
            dateFormat = timestamp.toLocaleString();
        }
        return dateFormat;
    }
}
