/*
 * Turns yyyy-MM-dd HH:mm:ss strings into short display labels and day counts measured against the
 * current time. The two shared formats do two jobs: they parse the input, and they format both now
 * and the parsed date as yyyy-MM-dd, so a string comparison decides whether the two fall on the
 * same local day. Unparsable input becomes null inside, and the public methods turn that into
 * "Unknown", 0 or false.
 */
package com.jalveren.mahjong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateFormatter {
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    private static Date parseDateTime(String dateTimeStr) {
        Date date = null;
        try {
            date = dateTimeFormat.parse(dateTimeStr);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Parses only a leading yyyy-MM-dd, so a full date-time string is also accepted here and its
     * time part is ignored; returns null on a mismatch.
     */
    private static Date parseDate(String dateStr) {
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
        }
        return date;
    }

    public static String formatRelativeTime(String dateTimeStr) {
        String relativeTime = "";
        if (dateTimeStr == null) {
            relativeTime = "";
        } else {
            Date date = parseDateTime(dateTimeStr);
            if (date == null) {
                relativeTime = "Unknown";
            } else {
                Calendar calendar = Calendar.getInstance();
                if (dateFormat.format(calendar.getTime()).equals(
                        dateFormat.format(date))) {
                    // On the same local day, characters 10 to 15 of "yyyy-MM-dd HH:mm:ss" give "
                    // HH:mm", including the leading space.
                    relativeTime = dateTimeStr.substring(10, 16);
                } else {
                    // Counts whole local days since the epoch, so the gap follows local midnights.
                    // A gap of 0 is still handled in the next branch.
                    int distanceDays = (int) (((calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / (24 * 60 * 60 * 1000)) - ((date
                            .getTime() + calendar.getTimeZone().getOffset(date.getTime())) / (24 * 60 * 60 * 1000)));
                    Date d = new Date(System.currentTimeMillis());
                    SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String dateString = todayFormat.format(d).toString();
                    // This is the position of the first dash, 4 for the expected pattern, so both
                    // strings are cut down to their year digits.
                    int year_index = dateTimeStr.indexOf("-");
                    String this_year = dateString
                            .substring(0, year_index);
                    String post_year = dateTimeStr.substring(0, year_index);
                    if (distanceDays == 0) {
                        relativeTime = dateTimeStr.substring(10, 16);
                    } else if (distanceDays == 1) {
                        relativeTime = "昨天 "
                                + dateTimeStr.substring(10, 16);
                    } else if (distanceDays == 2) {
                        relativeTime = "前天 "
                                + dateTimeStr.substring(10, 16);
                    } else if (distanceDays > 2
                            && (Integer.parseInt(this_year) - Integer
                                    .parseInt(post_year)) == 0) {
                        // For the same year and more than two days back, the label is "MM-dd
                        // HH:mm".
                        relativeTime = dateTimeStr.substring(5, 16);
                    } else if ((Integer.parseInt(this_year) - Integer
                            .parseInt(post_year)) > 0) {
                        // For an earlier year, the label is "yyyy-MM-dd HH:mm". A later year, or a
                        // negative gap within the same year, matches no branch and returns the
                        // empty string.
                        relativeTime = dateTimeStr.substring(0, 16);
                    }
                }
            }
        }

        return relativeTime;
    }

    public static int daysSince(String dateTimeStr) {
        int distanceDays = 0;
        // Unparsable input and today's local date both give 0.
        Date date = parseDate(dateTimeStr);
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            if (!dateFormat.format(calendar.getTime()).equals(
                    dateFormat.format(date))) {
                // Divides epoch millis by one day without any time-zone offset, so it counts UTC
                // day boundaries, unlike formatRelativeTime.
                distanceDays = (int) ((calendar.getTimeInMillis() / (24 * 60 * 60 * 1000)) - (date
                        .getTime() / (24 * 60 * 60 * 1000)));
            }
        }

        return distanceDays;
    }

    /**
     * True only when the leading date parses and differs from today's local date; unparsable input
     * gives false.
     */
    public static boolean isNotToday(String dateTimeStr) {
        boolean isNotToday = false;
        Date date = parseDate(dateTimeStr);
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            if (!dateFormat.format(calendar.getTime()).equals(
                    dateFormat.format(date))) {
                isNotToday = true;
            }
        }

        return isNotToday;
    }

    public static String formatTimeAgo(String dateTimeStr) {
        String dateTimeStr2 = "";
        Date date = parseDateTime(dateTimeStr);
        if (date == null) {
            dateTimeStr2 = "Unknown";
        } else {
            Calendar calendar = Calendar.getInstance();
            if (dateFormat.format(calendar.getTime()).equals(
                    dateFormat.format(date))) {
                // Whole hours elapsed, truncated. Under one hour the label switches to minutes,
                // clamped to at least 1, so 30 seconds ago gives 1 minute.
                int h = (int) ((calendar.getTimeInMillis() - date.getTime()) / (60 * 60 * 1000));
                if (h == 0) {
                    dateTimeStr2 = Math.max(
                                    (calendar.getTimeInMillis() - date.getTime())
                                            / (60 * 1000), 1) + "分钟前";
                } else {
                    dateTimeStr2 = h + "小时前";
                }
            } else {
                // Uses the same UTC day count as daysSince. It can be 0 for a different local day
                // when the zone offset moves the date across midnight, which is why the 0 case
                // repeats the same-day logic.
                int distanceDays = (int) ((calendar.getTimeInMillis() / (24 * 60 * 60 * 1000)) - (date
                        .getTime() / (24 * 60 * 60 * 1000)));
                if (distanceDays == 0) {
                    int h = (int) ((calendar.getTimeInMillis() - date
                            .getTime()) / (60 * 60 * 1000));
                    if (h == 0) {
                        dateTimeStr2 = Math.max(
                                        (calendar.getTimeInMillis() - date.getTime())
                                                / (60 * 1000), 1) + "分钟前";
                    } else {
                        dateTimeStr2 = h + "小时前";
                    }
                } else if (distanceDays > 0) {
                    int h = (int) ((calendar.getTimeInMillis() - date
                            .getTime()) / (60 * 60 * 1000));
                    // Days are whole 24-hour spans: 30 hours back gives h = 30 and d = 1, so
                    // "1天前", while 20 hours back on an earlier UTC day stays in hours.
                    int d = h / 24;
                    if (d == 0) {
                        dateTimeStr2 = h + "小时前";
                    } else {
                        dateTimeStr2 = d + "天前";
                    }
                }
            }
        }

        // A date ahead of now on another day leaves the label empty.
        return dateTimeStr2;
    }
}
