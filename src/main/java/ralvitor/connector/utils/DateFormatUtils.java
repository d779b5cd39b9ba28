/*
 * Turns millisecond timestamps into relative phrases such as seconds, minutes, hours or days ago,
 * using string resources, or into a day-and-month date once ten days or more have passed. The
 * resource strings are cached lazily in static fields. refresh reloads them and rebuilds the
 * formatters for a given language. The current year is captured once, when the class loads, and
 * decides whether a date shows its year.
 */
package ralvitor.connector.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ralvitor.connector.R;
import ralvitor.core.app.ContextHolder;
import ralvitor.core.utils.StringUtils;

public class DateFormatUtils {
    private static DateFormat FORMATTER = new SimpleDateFormat("dd MMM yy");
    private static DateFormat FORMATTER_THIS_YEAR = new SimpleDateFormat("dd MMM");
    private static DateFormat FORMATTER_DATE_PICKER = new SimpleDateFormat("LLL dd, yyyy");

    /**
     * The units are in seconds, because the deltas are milliseconds divided by 1000, so a day is
     * 86400.
     */
    private static long second = 1;
    private static long minute = 60 * second;
    private static long hour = 60 * minute;
    private static long day = 24 * hour;
    /**
     * Computed once at class load; getUserFriendlyDateFormatted compares against this value, not
     * the year at call time.
     */
    private static int year = Calendar.getInstance().get(Calendar.YEAR);

    private static String secondsAgo = null;
    private static String minutesAgo = null;
    private static String hoursAgo = null;
    private static String daysAgo = null;
    private static String nowForError = null;

    /**
     * Worked example: 90 s ago is more than 60, so it gives minutes = 90/60 = 1 with MINUTES_AGO.
     * Exactly 60 s still uses SECONDS_AGO because of <=. 7300 s gives 2 hours. 864000 s (ten days)
     * or more gives a formatted date.
     */
    public static String getUserFriendlyDate(long date) {
        String formatted = "";
        Long now = System.currentTimeMillis();
        Long delta = (now - date) / 1000;

        // A timestamp in the future gives a negative delta and shows the NOW_FOR_ERROR string
        // instead of a relative phrase.
        if (delta < 0) {
            if (StringUtils.isEmpty(nowForError))
                nowForError = getStringResouce(R.string.NOW_FOR_ERROR);

            formatted = nowForError;
        } else if (delta <= minute) {
            formatted = String.format(getSecondsAgo(), delta);
        } else if (delta < hour) {
            // Long division already truncates a non-negative delta, so Math.floor receives a whole
            // number.
            int minutes = (int) Math.floor(delta / minute);
            formatted = String.format(getMinutesAgo(), minutes);
        } else if (delta < day) {
            int hours = (int) Math.floor(delta / hour);
            formatted = String.format(getHoursAgo(), hours);
        } else if (delta < day * 10) {
            int days = (int) Math.floor(delta / day);
            formatted = String.format(getDaysAgo(), days);
        } else {
            formatted = getUserFriendlyDateFormatted(date);
        }

        return formatted;
    }

    /**
     * Returns null for anything under ten days old, including future timestamps; older dates get
     * the same text as getUserFriendlyDate.
     */
    public static String getParsedDate(long datetime) {
        Long now = System.currentTimeMillis();
        Long delta = (now - datetime) / 1000;
        String formatted = null;

        if (delta >= day * 10)
            formatted = getUserFriendlyDateFormatted(datetime);

        return formatted;
    }


    /**
     * Same year as the captured one gives "dd MMM"; any other year gives "dd MMM yy".
     */
    private static String getUserFriendlyDateFormatted(long date) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTimeInMillis(date);
        if (year == calendarDate.get(Calendar.YEAR))
            return FORMATTER_THIS_YEAR.format(calendarDate.getTime());
        else
            return FORMATTER.format(calendarDate.getTime());
    }

    /**
     * Depends on ContextHolder already holding a context.
     */
    private static String getStringResouce(int id) {
        return ContextHolder.getContext().getResources().getString(id);
    }


    private static String getSecondsAgo() {
        if (secondsAgo == null)
            secondsAgo = getStringResouce(R.string.SECONDS_AGO);
        return secondsAgo;
    }

    private static String getMinutesAgo() {
        if (minutesAgo == null)
            minutesAgo = getStringResouce(R.string.MINUTES_AGO);
        return minutesAgo;
    }

    private static String getHoursAgo() {
        if (hoursAgo == null)
            hoursAgo = getStringResouce(R.string.HOURS_AGO);
        return hoursAgo;
    }


    private static String getDaysAgo() {
        if (daysAgo == null)
            daysAgo = getStringResouce(R.string.DAYS_AGO);
        return daysAgo;
    }

    /**
     * The five strings come from the context's current resources; the language argument affects
     * only the three formatters. Until refresh runs, the formatters use the default locale.
     */
    public static void refresh(String language) {
        secondsAgo = getStringResouce(R.string.SECONDS_AGO);
        minutesAgo = getStringResouce(R.string.MINUTES_AGO);
        hoursAgo = getStringResouce(R.string.HOURS_AGO);
        daysAgo = getStringResouce(R.string.DAYS_AGO);
        nowForError = getStringResouce(R.string.NOW_FOR_ERROR);

        Locale lang = new Locale(language);

        FORMATTER = new SimpleDateFormat("dd MMM yy", lang);
        FORMATTER_THIS_YEAR = new SimpleDateFormat("dd MMM", lang);
        FORMATTER_DATE_PICKER = new SimpleDateFormat("LLL dd, yyyy", lang);
    }

    /**
     * "LLL" is the standalone month name, formatted with whatever locale the last refresh set.
     */
    public static String getPickerDate(Date date) {
        return FORMATTER_DATE_PICKER.format(date);
    }
}
