package com.jalnevik.utile;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns Gregorian server dates into Persian (Jalali) date text, e.g. "2018-05-02 14:30:00.000000"
 * into "1397/02/12 14:30". The time is kept as sent, with no time-zone conversion.
 */
public class PersianCalendar {

    private static final Pattern SERVER_DATE =
            Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2}))?");

    /**
     * @param serverDate "yyyy-MM-dd HH:mm:ss", optionally followed by fractional seconds
     * @return "yyyy/MM/dd HH:mm" in the Persian calendar: the date, a space, then the time
     * ("00:00" when the server sends no time); a string that holds no such date is returned as is
     */
    public static String getPersianDateTime(String serverDate) {
        Matcher m = SERVER_DATE.matcher(serverDate);
        if (!m.find()) {
            return serverDate;
        }
        int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        int minute = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
        return getPersianDateTime(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)), "ymd") + String.format(Locale.US, " %02d:%02d", hour, minute);
    }

    /**
     * @param year   Gregorian year
     * @param month  Gregorian month, 1..12
     * @param day    Gregorian day of the month
     * @param format the order of the fields: 'y' year, 'm' month, 'd' day; e.g. "ymd" gives
     *               "1397/01/01"
     * @return the Persian date, fields joined by '/'
     */
    public static String getPersianDateTime(int year, int month, int day, String format) {
        com.milalin.materialdatetimepicker.utils.PersianCalendar calendar =
                new com.milalin.materialdatetimepicker.utils.PersianCalendar();
        calendar.set(year, month - 1, day);
        StringBuilder sb = new StringBuilder();
        for (char c : format.toCharArray()) {
            String field;
            if (c == 'y') {
                field = String.format(Locale.US, "%04d", calendar.getPersianYear());
            } else if (c == 'm') {
                field = String.format(Locale.US, "%02d", calendar.getPersianMonth() + 1);
            } else if (c == 'd') {
                field = String.format(Locale.US, "%02d", calendar.getPersianDay());
            } else {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(field);
        }
        return sb.toString();
    }
}
