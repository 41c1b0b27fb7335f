package com.jalnevik.utile;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns Gregorian server dates into Persian (Jalali) date text, e.g. "2018-05-02 14:30:00.000000"
 * into "1397/02/12 14:30". The time is kept as sent, with no time-zone conversion.
 *
 * The conversion finds each Persian year's first day (Nowruz) with the 33-year leap rule and its
 * table of break years, which follows the official calendar (1403 is a leap year, so 1404/01/01 is
 * 2025-03-21). PersianCalendarUtils' 2820-year rule is not used: it makes 1404 the leap year
 * instead and puts every day of 1404 one day late.
 */
public class PersianCalendar {

    // Persian years at which the 33-year leap pattern restarts.
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210, 1635,
            2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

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
        int[] p = toPersian(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        int minute = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", p[0], p[1], p[2], hour, minute);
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
        int[] p = toPersian(year, month, day);
        StringBuilder sb = new StringBuilder();
        for (char c : format.toCharArray()) {
            String field;
            if (c == 'y') {
                field = String.format(Locale.US, "%04d", p[0]);
            } else if (c == 'm') {
                field = String.format(Locale.US, "%02d", p[1]);
            } else if (c == 'd') {
                field = String.format(Locale.US, "%02d", p[2]);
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

    /**
     * @return {Persian year, month 1..12, day 1..31} of the given Gregorian date
     */
    private static int[] toPersian(int year, int month, int day) {
        long days = daysFromEpoch(year, month, day);
        int persianYear = year - 621;
        long nowruz = nowruz(persianYear);
        if (days < nowruz) {
            persianYear--;
            nowruz = nowruz(persianYear);
        }
        // Days since 1 Farvardin: the first six months have 31 days, the next five 30, Esfand 29
        // or 30.
        int k = (int) (days - nowruz);
        if (k < 186) {
            return new int[]{persianYear, 1 + k / 31, 1 + k % 31};
        }
        k -= 186;
        return new int[]{persianYear, 7 + k / 30, 1 + k % 30};
    }

    /**
     * Days from 1970-01-01 to 1 Farvardin of the given Persian year, which falls in March of
     * Gregorian year persianYear + 621.
     */
    private static long nowruz(int persianYear) {
        int gregorianYear = persianYear + 621;
        // Persian leap days counted up to persianYear.
        int leapPersian = -14;
        int previousBreak = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - previousBreak;
            if (persianYear < BREAKS[i]) {
                break;
            }
            leapPersian += jump / 33 * 8 + jump % 33 / 4;
            previousBreak = BREAKS[i];
        }
        int n = persianYear - previousBreak;
        leapPersian += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapPersian++;
        }
        // Gregorian leap days counted the same way, relative to the same origin.
        int leapGregorian = gregorianYear / 4 - (gregorianYear / 100 + 1) * 3 / 4 - 150;
        int marchDay = 20 + leapPersian - leapGregorian;
        return daysFromEpoch(gregorianYear, 3, marchDay);
    }

    /**
     * Days from 1970-01-01 to the given Gregorian date (year 1 or later).
     */
    private static long daysFromEpoch(int year, int month, int day) {
        long y = month <= 2 ? year - 1 : year;
        long era = y / 400;
        long yoe = y - era * 400;
        long doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097 + doe - 719468;
    }
}
