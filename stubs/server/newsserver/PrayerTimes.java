/*
 * Stand-in for the app's news server: prayer times and Persian dates for NewsServer's /prayer call.
 * Prayer times come from the standard solar formulas (sun declination and equation of time), with
 * the Tehran method: fajr at 17.7 degrees below the horizon, maghrib at 4.5, sunrise and sunset at
 * 0.833, midnight halfway from sunset to the next fajr. The Jalali <-> Gregorian arithmetic is the
 * usual day-count conversion.
 */
package newsserver;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class PrayerTimes {

    private PrayerTimes() {
    }

    /** Times as "HH:mm" under the app's keys, for a place and a Gregorian date, in zone offset tz hours. */
    static Map<String, String> compute(LocalDate date, double lat, double lng, double tz) {
        double jDate = julian(date.getYear(), date.getMonthValue(), date.getDayOfMonth()) - lng / (15 * 24.0);
        // first guesses in hours, refined twice
        double fajr = 5, sunrise = 6, dhuhr = 12, sunset = 18, maghrib = 18;
        for (int i = 0; i < 2; i++) {
            fajr = sunAngleTime(jDate, lat, 17.7, fajr / 24, true);
            sunrise = sunAngleTime(jDate, lat, 0.833, sunrise / 24, true);
            dhuhr = midDay(jDate, dhuhr / 24);
            sunset = sunAngleTime(jDate, lat, 0.833, sunset / 24, false);
            maghrib = sunAngleTime(jDate, lat, 4.5, maghrib / 24, false);
        }
        double shift = tz - lng / 15;
        fajr += shift;
        sunrise += shift;
        dhuhr += shift;
        sunset += shift;
        maghrib += shift;
        double midnight = sunset + fix(fajr - sunset, 24) / 2;

        Map<String, String> times = new LinkedHashMap<>();
        times.put("morning_prayer", hhmm(fajr));
        times.put("sunrise", hhmm(sunrise));
        times.put("midday_prayer", hhmm(dhuhr));
        times.put("sunset", hhmm(sunset));
        times.put("evening_prayer", hhmm(maghrib));
        times.put("midnight", hhmm(midnight));
        return times;
    }

    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fix(357.529 + 0.98560028 * d, 360);
        double q = fix(280.459 + 0.98564736 * d, 360);
        double l = fix(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g), 360);
        double e = 23.439 - 0.00000036 * d;
        double ra = Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15;
        double eqt = q / 15 - fix(ra, 24);
        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        return new double[]{decl, eqt};
    }

    private static double midDay(double jDate, double portion) {
        return fix(12 - sunPosition(jDate + portion)[1], 24);
    }

    private static double sunAngleTime(double jDate, double lat, double angle, double portion, boolean beforeNoon) {
        double decl = sunPosition(jDate + portion)[0];
        double noon = midDay(jDate, portion);
        double cos = (-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat));
        double t = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        return noon + (beforeNoon ? -t : t);
    }

    private static double julian(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private static String hhmm(double hours) {
        double h = fix(hours + 0.5 / 60, 24);
        int hh = (int) Math.floor(h);
        int mm = (int) Math.floor((h - hh) * 60);
        return String.format(Locale.ROOT, "%02d:%02d", hh, mm);
    }

    private static double fix(double a, double b) {
        a = a - b * Math.floor(a / b);
        return a < 0 ? a + b : a;
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    /** Jalali year, month (1-12), day of a Gregorian date. */
    static int[] toJalali(LocalDate g) {
        int[] gDaysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = g.getYear(), gm = g.getMonthValue(), gd = g.getDayOfMonth();
        int gy2 = (gm > 2) ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gDaysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    /** Gregorian date of a Jalali year, month (1-12), day. */
    static LocalDate fromJalali(int jy, int jm, int jd) {
        jy += 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return LocalDate.ofYearDay((int) gy, (int) days + 1);
    }

    /** The Gregorian date of a Persian day and month, in the Persian year that puts it nearest to today. */
    static LocalDate nearestFromJalali(int jm, int jd, LocalDate today) {
        int jy = toJalali(today)[0];
        LocalDate best = null;
        for (int y = jy - 1; y <= jy + 1; y++) {
            LocalDate d = fromJalali(y, jm, jd);
            if (best == null || Math.abs(d.toEpochDay() - today.toEpochDay()) < Math.abs(best.toEpochDay() - today.toEpochDay()))
                best = d;
        }
        return best;
    }
}
