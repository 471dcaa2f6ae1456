/*
 * Builds a SimpleDateFormat pattern from on/off flags, style numbers and separators, then formats
 * the moment held in the shared calendar. All settings are static, so calling configure or
 * creating any instance changes the output of every instance. Each constructor call also resets
 * the shared calendar to the current time. format first turns each shown field into pattern
 * letters. datePart then orders the date fields by dateOrder, and timePart always joins hour,
 * minute and second in that order. dateTimeSeparator goes between the two halves only when both
 * have a field.
 */
package hk.alvanor.barcodecamera.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {
    /**
     * Set to the current time in each constructor call. format prints this stored moment, not the
     * time format is called.
     */
    private static Calendar calendar;
    private static boolean showYear;
    private static boolean showMonth;
    private static boolean showDay;
    private static boolean padDay;
    private static boolean showHour;
    private static boolean padHour;
    private static boolean showMinute;
    private static boolean padMinute;
    private static boolean showSecond;
    private static boolean padSecond;
    /**
     * With all three date fields shown, 0 gives year-month-day, 1 gives month-day-year and 2 gives
     * day-month-year. Any other value leaves the date part empty, though dateTimeSeparator is
     * still added when a time field is shown.
     */
    private static int dateOrder;
    /**
     * 0 selects a four-digit year and 1 a two-digit year. Any other value leaves yearPattern at
     * its previous value.
     */
    private static int yearStyle;
    /**
     * 0 to 3 select M, MM, MMM and MMMM, which SimpleDateFormat prints as a plain number, a padded
     * number, a short name and a full name.
     */
    private static int monthStyle;
    private static String dateTimeSeparator;
    private static String dateSeparator;
    private static String timeSeparator;
    /**
     * The year and month patterns are overwritten only while shown, so they keep earlier values
     * across calls. datePart reads them only when the matching flag is set, while day, hour,
     * minute and second are reset to "" whenever hidden.
     */
    private static String yearPattern = "";
    private static String monthPattern = "";
    private static String dayPattern = "";
    private static String hourPattern = "";
    private static String minutePattern = "";
    private static String secondPattern = "";

    /**
     * Besides storing the settings, this replaces the calendar and the settings for every existing
     * instance too.
     */
    public DateFormatter(boolean[] flags, int[] styles, String[] separators) {
        calendar = Calendar.getInstance();
        configure(flags, styles, separators);
    }

    /**
     * Needs at least 10 flags, 3 styles and 3 separators, in the order assigned below.
     */
    public static void configure(boolean[] flags, int[] styles, String[] separators) {
        showYear = flags[0];
        showMonth = flags[1];
        showDay = flags[2];
        padDay = flags[3];
        showHour = flags[4];
        padHour = flags[5];
        showMinute = flags[6];
        padMinute = flags[7];
        showSecond = flags[8];
        padSecond = flags[9];
        dateOrder = styles[0];
        yearStyle = styles[1];
        monthStyle = styles[2];
        dateTimeSeparator = separators[0];
        dateSeparator = separators[1];
        timeSeparator = separators[2];
    }

    public String format() {
        if (showYear) {
            switch (yearStyle) {
                case 0:
                    yearPattern = "yyyy";
                    break;
                case 1:
                    yearPattern = "yy";
                    break;
            }
        }
        if (showMonth) {
            switch (monthStyle) {
                case 0:
                    monthPattern = "M";
                    break;
                case 1:
                    monthPattern = "MM";
                    break;
                case 2:
                    monthPattern = "MMM";
                    break;
                case 3:
                    monthPattern = "MMMM";
                    break;
            }
        }
        if (showDay) {
            dayPattern = padDay ? "dd" : "d";
        } else {
            dayPattern = "";
        }
        if (showHour) {
            // "H" counts hours 0 to 23, so midnight prints as 0.
            hourPattern = padHour ? "HH" : "H";
        } else {
            hourPattern = "";
        }
        if (showMinute) {
            minutePattern = padMinute ? "mm" : "m";
        } else  {
            minutePattern = "";
        }
        if (showSecond) {
            secondPattern = padSecond ? "ss" : "s";
        } else {
            secondPattern = "";
        }

        String datePart = "";
        // With date fields only, the pattern gets no trailing separator. With time fields only, no
        // leading one.
        if (showYear || showMonth || showDay) {
            datePart += datePart();
            if (showHour || showMinute || showSecond) {
                datePart += dateTimeSeparator;
            }
        }
        String timePart = timePart();

        String pattern = datePart + timePart;
        // Example: order 0 with all fields padded, yearStyle 0, monthStyle 1 and separators " ",
        // "-", ":" gives "yyyy-MM-dd HH:mm:ss". Separators go into the pattern unquoted, so
        // SimpleDateFormat reads any letters in them as pattern letters. With every field hidden
        // the pattern is empty and the result is "".
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    private static String datePart() {
        String pattern = "";
        switch (dateOrder) {
            case 0:
                if (showYear && showMonth && showDay) {
                    // Example: yearStyle 1, monthStyle 2, an unpadded day and separator "/" give
                    // "yy/MMM/d".
                    pattern = yearPattern + dateSeparator + monthPattern + dateSeparator + dayPattern;
                } else if (showYear && showMonth) {
                    pattern = yearPattern + dateSeparator + monthPattern;
                } else if (showYear && showDay) {
                    pattern = yearPattern + dateSeparator + dayPattern;
                } else if (showMonth && showDay) {
                    pattern = monthPattern + dateSeparator + dayPattern;
                } else if (showYear) {
                    // A single shown date field needs no separator, so the pattern is just that
                    // field's letters.
                    pattern += yearPattern;
                } else if (showMonth) {
                    pattern += monthPattern;
                } else if (showDay) {
                    pattern += dayPattern;
                }
                break;
            case 1:
                if (showYear && showMonth && showDay) {
                    // Example: monthStyle 0, an unpadded day, yearStyle 0 and separator "/" give
                    // "M/d/yyyy".
                    pattern = monthPattern + dateSeparator + dayPattern + dateSeparator + yearPattern;
                } else if (showYear && showMonth) {
                    // Without the day, orders 1 and 2 both put month before year, while order 0
                    // puts year first.
                    pattern = monthPattern + dateSeparator + yearPattern;
                } else if (showYear && showDay) {
                    pattern = dayPattern + dateSeparator + yearPattern;
                } else if (showMonth && showDay) {
                    pattern = monthPattern + dateSeparator + dayPattern;
                } else if (showYear) {
                    pattern += yearPattern;
                } else if (showMonth) {
                    pattern += monthPattern;
                } else if (showDay) {
                    pattern += dayPattern;
                }
                break;
            case 2:
                if (showYear && showMonth && showDay) {
                    // Example: a padded day, monthStyle 1, yearStyle 0 and separator "." give
                    // "dd.MM.yyyy".
                    pattern = dayPattern + dateSeparator + monthPattern + dateSeparator + yearPattern;
                } else if (showYear && showMonth) {
                    pattern = monthPattern + dateSeparator + yearPattern;
                } else if (showYear && showDay) {
                    pattern = dayPattern + dateSeparator + yearPattern;
                } else if (showMonth && showDay) {
                    // Without the year, order 2 puts the day first, while orders 0 and 1 put the
                    // month first.
                    pattern = dayPattern + dateSeparator + monthPattern;
                } else if (showYear) {
                    pattern += yearPattern;
                } else if (showMonth) {
                    pattern += monthPattern;
                } else if (showDay) {
                    pattern += dayPattern;
                }
                break;
        }
        return pattern;
    }

    private static String timePart() {
        String pattern = "";
        // Time fields always run hour, minute, second and skip hidden ones. Hour and second alone
        // with padding gives "HH:ss".
        if (showHour && showMinute && showSecond) {
            pattern = hourPattern + timeSeparator + minutePattern + timeSeparator + secondPattern;
        } else if (showHour && showMinute) {
            pattern = hourPattern + timeSeparator + minutePattern;
        } else if (showHour && showSecond) {
            pattern = hourPattern + timeSeparator + secondPattern;
        } else if (showMinute && showSecond) {
            pattern = minutePattern + timeSeparator + secondPattern;
        } else if (showHour) {
            pattern += hourPattern;
        } else if (showMinute) {
            pattern += minutePattern;
        } else if (showSecond) {
            pattern += secondPattern;
        }
        return pattern;
    }

}
