package com.milalin.materialdatetimepicker.utils;

/**
 * Parses a Persian date written as year/month/day with a 1-based month, e.g. "1399/1/1" or
 * "1399/01/01".
 */
public class PersianDateParser {

    private final String dateString;

    public PersianDateParser(String dateString) {
        this.dateString = dateString;
    }

    /**
     * @return a PersianCalendar at that date
     * @throws IllegalArgumentException (NumberFormatException for a non-number part) when the
     *                                  text is not such a date
     */
    public PersianCalendar getPersianDate() {
        String[] parts = dateString.split("/");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not a year/month/day date: " + dateString);
        }
        int year = Integer.parseInt(parts[0].trim());
        int month = Integer.parseInt(parts[1].trim());
        int day = Integer.parseInt(parts[2].trim());
        int monthLength = month <= 6 ? 31 : month <= 11 ? 30 : PersianCalendarUtils.isPersianLeapYear(year) ? 30 : 29;
        if (month < 1 || month > 12 || day < 1 || day > monthLength) {
            throw new IllegalArgumentException("Not a valid Persian date: " + dateString);
        }
        PersianCalendar calendar = new PersianCalendar();
        calendar.setPersianDate(year, month - 1, day);
        return calendar;
    }
}
