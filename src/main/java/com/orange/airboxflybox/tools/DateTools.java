package com.orange.airboxflybox.tools;

import android.content.Context;

import com.orange.airboxflybox.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {

    // coercive
    private DateTools() {
    }

    /**
     * Format a time interval (in milliseconds) to resolution up to days
     *
     * @param context        an application context
     * @param timeIntervalMs the time interval in milliseconds
     * @return a string containing the formated value requested
     */
    public static String formatDateSince(final Context context, long timeIntervalMs) {
        // Each step truncates. E.g. 90,061,000 ms gives 1501 minutes, 25 hours and 1 day, then
        // residues of 1 hour and 1 minute. Anything under a minute formats as 0 minutes.
        long minutes = timeIntervalMs / 1000L / 60L;
        long hours = minutes / 60L;
        long days = hours / 24L;
        // only get the hours and minutes residues (without the days)
        hours -= 24L * days;
        minutes -= 60L * hours + 60L * 24L * days;
        // format the value
        String value;
        // Only the two largest units are shown; minutes are dropped once days > 0.
        if (days > 0) {
            value = context.getString(R.string.day_hour_duration, days, hours);
        } else if (hours > 0) {
            value = context.getString(R.string.hour_min_duration, hours, minutes);
        } else {
            value = context.getString(R.string.min_duration, minutes);
        }
        return value;
    }

    public static String now() {
        return getDateFormat().format(new Date());
    }

    /**
     * Returns null if the text does not match the pattern, so callers must check.
     */
    public static Date parse(String dateString) {
        Date parsedDate = null;
        try {
            parsedDate = getDateFormat().parse(dateString);
        } catch (ParseException e) {
            // do nothing
        }
        return parsedDate;
    }

    /**
     * Builds a new instance per call, since SimpleDateFormat holds mutable state. The pattern
     * carries no zone, so the default time zone applies when formatting and parsing.
     */
    private static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }
}
