package com.milalin.materialdatetimepicker.utils;

import java.util.GregorianCalendar;

/**
 * GregorianCalendar with a Persian (Jalali) view of its date. The Persian fields are computed from
 * the calendar's current date on every call, so they follow add()/set() as well as the Persian
 * setters. Persian months are 0-based (0 = Farvardin).
 */
public class PersianCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    /** The current date and time. */
    public PersianCalendar() {
        super();
    }

    public int getPersianYear() {
        return (int) (persianDate() >> 16);
    }

    /** 0..11 */
    public int getPersianMonth() {
        return (int) ((persianDate() >> 8) & 0xff);
    }

    public int getPersianDay() {
        return (int) (persianDate() & 0xff);
    }

    public String getPersianMonthName() {
        return MONTH_NAMES[getPersianMonth()];
    }

    /** Moves to the given Persian date (month 0..11), keeping the time of day. */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        long julianDay = PersianCalendarUtils.persianToJulian(persianYear, persianMonth, persianDay);
        // Julian day number to Gregorian date (Richards' algorithm).
        long f = julianDay + 1401 + (((4 * julianDay + 274277) / 146097) * 3) / 4 - 38;
        long e = 4 * f + 3;
        long h = 5 * ((e % 1461) / 4) + 2;
        int day = (int) ((h % 153) / 5 + 1);
        int month = (int) ((h / 153 + 2) % 12);
        int year = (int) (e / 1461 - 4716 + (12 + 2 - (month + 1)) / 12);
        set(year, month, day);
    }

    /**
     * Adds amount to a field in Persian terms: YEAR and MONTH step Persian years and months (the
     * day is kept, or cut to the last day of a shorter month); any other field is added as by
     * add().
     */
    public void addPersianDate(int field, int amount) {
        if (field == YEAR || field == MONTH) {
            int months = getPersianYear() * 12 + getPersianMonth() + (field == YEAR ? amount * 12 : amount);
            int year = months / 12;
            int month = months % 12;
            setPersianDate(year, month, Math.min(getPersianDay(), monthLength(year, month)));
        } else {
            add(field, amount);
        }
    }

    private static int monthLength(int year, int month) {
        if (month < 6) {
            return 31;
        }
        if (month < 11) {
            return 30;
        }
        return PersianCalendarUtils.isPersianLeapYear(year) ? 30 : 29;
    }

    /** The Persian date packed as PersianCalendarUtils.julianToPersian returns it. */
    private long persianDate() {
        int y = get(YEAR), m = get(MONTH) + 1, d = get(DAY_OF_MONTH);
        // Gregorian date to Julian day number.
        int a = (14 - m) / 12;
        long yy = y + 4800 - a;
        int mm = m + 12 * a - 3;
        long julianDay = d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
        return PersianCalendarUtils.julianToPersian(julianDay);
    }
}
