package com.milalin.materialdatetimepicker.utils;

/**
 * Helper methods for converting between Persian dates and Julian day numbers.
 */
public class PersianCalendarUtils {


    /**
     * @param month 0..11
     * @param day   1..31
     * @return Days since 1/1/4713 BC
     */
    public static long persianToJulian(long year, int month, int day) {
        // Years are counted from 474 within a 2820-year cycle. Months before 7 add 31 days each,
        // later ones 30 each plus 6. So month 7 adds 216, which is six 31-day months plus one
        // 30-day month.
        double epochBase = year - 474L;
        return 365L * (floorMod(epochBase, 2820.0) + 474L - 1L)
                + (long) Math.floor((682L * (floorMod(epochBase, 2820.0) + 474L) - 110L) / 2816.0) + 1948320L
                + 1029983L * (long) Math.floor(epochBase / 2820.0)
                + (month < 7 ? 31 * month : 30 * month + 6) + day;
    }


    public static boolean isPersianLeapYear(int persianYear) {
        return floorMod((38.0 + (floorMod(persianYear - 474L, 2820.0) + 474L)) * 682.0, 2816.0) < 682L;
    }


    /**
     * Converts a Julian day count to a Persian date
     *
     * @param julianDay Days since 1/1/4713 BC
     * @return the year shifted left by 16 bits, the month (0..11) shifted left by 8 bits and the day in the low bits
     */
    public static long julianToPersian(long julianDay) {
        // Days elapsed since the first day of year 475.
        double depoch = julianDay - persianToJulian(475L, 0, 1);
        long cyear = floorMod(depoch, 1029983.0);
        // The last day of a cycle, 1029982, is taken out of the formula and fixed to cycle year
        // 2820.
        long ycycle = cyear != 1029982L ? (long) Math.floor((2816.0 * cyear + 1031337.0) / 1028522.0) : 2820L;
        long year = 474L + 2820L * (long) Math.floor(depoch / 1029983.0) + ycycle;
        long yday = 1L + julianDay - persianToJulian(year, 0, 1);
        double dayCount;
        double monthLength;
        // the first six months have 31 days, the rest 30
        if (yday > 186L) {
            dayCount = yday - 6L;
            monthLength = 30.0;
        } else {
            dayCount = yday;
            monthLength = 31.0;
        }
        int month = (int) (Math.ceil(dayCount / monthLength) - 1.0);
        // For 1399/month 0/day 1 this gives 1399<<16 | 0<<8 | 1. The month (0..11) and the day
        // (1..31) each fit in 8 bits.
        return year << 16 | month << 8 | (int) (julianDay - (persianToJulian(year, month, 1) - 1L));
    }

    // floored modulo: x - y * floor(x / y), truncated to long
    public static long floorMod(double x, double y) {
        // The result stays in [0, y) even for negative x. For example, floorMod(-1, 2820) is 2819.
        return (long) (x - y * Math.floor(x / y));
    }
}
