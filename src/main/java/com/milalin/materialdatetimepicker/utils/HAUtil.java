package com.milalin.materialdatetimepicker.utils;

import android.net.Uri;

import java.util.Calendar;
import java.util.Locale;

public final class HAUtil {
    /**
     * Maps Arabic kaf (U+0643) and Arabic yeh (U+064A) to the Persian keheh (U+06A9) and Farsi yeh
     * (U+06CC), so a word typed with either form becomes the same string.
     */
    public static String replaceKeYe(String str) {
        str = str.replace("\u0643", "\u06a9");
        str = str.replace("\u064a", "\u06cc");
        return str;
    }

    /**
     * Zero pads the given persian date
     *
     * @param persianDate a Persian date in a format like "1399/1/1"
     * @return a zero padded Persian date in a format like "1399/01/01"
     */
    public static String zeroPadPersianDate(String persianDate) {
        // Input that can't be parsed is returned unchanged instead of throwing. This covers fewer
        // than three fields, non-digit fields and null.
        try {
            String[] dateFieldPieces = persianDate.split("/");
            // Fields after the third are dropped. For example, "1399/1/1" becomes "1399/01/01" and
            // "99/1/1" becomes "0099/01/01".
            dateFieldPieces[0] = zeroPad(Integer.valueOf(dateFieldPieces[0]), 4);
            dateFieldPieces[1] = zeroPad(Integer.valueOf(dateFieldPieces[1]), 2);
            dateFieldPieces[2] = zeroPad(Integer.valueOf(dateFieldPieces[2]), 2);
            return dateFieldPieces[0] + "/" + dateFieldPieces[1] + "/" + dateFieldPieces[2];
        } catch (Exception exception) {
            return persianDate;
        }
    }

    /**
     * Inserts slashes into a compact date: "13990101" becomes "1399/01/01". Input shorter than 6
     * chars comes back unchanged. Any chars after the sixth all go into the last part.
     */
    public static String slashPersianDate(String persianDate) {
        try {
            String part1 = persianDate.substring(0, 4);
            String part2 = persianDate.substring(4, 6);
            String part3 = persianDate.substring(6);
            return part1 + "/" + part2 + "/" + part3;
        } catch (Exception exception) {
            return persianDate;
        }
    }

    public static String zeroPad(int i, int zeroPadSize) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. The width includes
        // a minus sign, so zeroPad(-5, 3) gives "-05".
        return String.format(Locale.ENGLISH, "%0" + zeroPadSize + "d", i);
    }

    /**
     * Zero pads the given time
     *
     * @param time a time in a format like "9:5"
     * @return a zero padded time in a format like "09:05"
     */
    public static String zeroPadTime(String time) {
        // time is reassigned only after every field parses, so any failure returns the original
        // string, not a half-padded one.
        try {
            String[] timeFieldPieces = time.split(":");
            for (int i = 0; i < timeFieldPieces.length; i++) {
                timeFieldPieces[i] = zeroPad(Integer.valueOf(timeFieldPieces[i]), 2);
            }
            // Any number of fields is accepted: "9:5:7" becomes "09:05:07".
            time = timeFieldPieces[0];
            for (int i = 1; i < timeFieldPieces.length; i++) {
                time += ":" + timeFieldPieces[i];
            }
        } catch (Exception exception) {
        }
        return time;
    }

    /**
     * Tries to parse a persian date and returns true if the parse was successful and false otherwise
     *
     * @param persianDate a persian date in a format like "1399/1/1"
     * @return True if the given date was a valid persian date or false otherwise
     */
    public static boolean isValidPersianDate(String persianDate) {
        // Both a parser exception and a null result count as invalid.
        try {
            if (new PersianDateParser(persianDate).getPersianDate() != null) return true;
        } catch (Exception exception) {
            return false;
        }
        return false;
    }

    /**
     * Returns the first day of the week.
     *
     * @param day A day in the week
     * @return {@link PersianCalendar} object with the day set to the beginning of the week
     */
    public static PersianCalendar getFirstDayOfWeek(PersianCalendar day) {

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The modulo turns Saturday
        // into 0, so stepping back dayOfWeek days always lands on a Saturday.
        int dayOfWeek = (day.get(Calendar.DAY_OF_WEEK) % 7); //getDayOfWeek is in 7 period, so we apply modulo 7

        // Works on a clone, so the argument is not modified here.
        PersianCalendar copy = (PersianCalendar) day.clone();
        copy.addPersianDate(Calendar.DAY_OF_YEAR, -dayOfWeek);
        return copy;
    }

    /**
     * Returns the first day of the month.
     *
     * @param day A day in the month
     * @return {@link PersianCalendar} object with the day set to the first day of the month
     */
    public static PersianCalendar getFirstDayOfMonth(PersianCalendar day) {

        PersianCalendar firstDay = (PersianCalendar) day.clone();
        firstDay.setPersianDate(firstDay.getPersianYear(), firstDay.getPersianMonth(), 1);
        return firstDay;
    }

    /**
     * Returns the last day of the month.
     *
     * @param day A day in the month
     * @return {@link PersianCalendar} object with the day set to the last day of the month
     */
    public static PersianCalendar getLastDayOfMonth(PersianCalendar day) {
        // Moving from day 1 forward a month and then back one day gives the last day of any month
        // length. Adding a month to a late day could spill past a 30-day month.
        PersianCalendar copy = (PersianCalendar) getFirstDayOfMonth(day).clone();

        copy.addPersianDate(Calendar.MONTH, 1);
        copy.addPersianDate(Calendar.DAY_OF_MONTH, -1);

        return copy;
    }

    /**
     * Returns the first day of the year.
     *
     * @param day A day in the year
     * @return {@link PersianCalendar} object with the day set to the first day of the year
     */
    public static PersianCalendar getFirstDayOfYear(PersianCalendar day) {
        PersianCalendar firstDay = (PersianCalendar) day.clone();
        firstDay.setPersianDate(firstDay.getPersianYear(), 0, 1);
        return firstDay;
    }

    /**
     * Returns the last day of the year.
     *
     * @param day A day in the year
     * @return {@link PersianCalendar} object with the day set to the last day of the year
     */
    public static PersianCalendar getLastDayOfYear(PersianCalendar day) {
        PersianCalendar lastDay = (PersianCalendar) getFirstDayOfYear(day).clone();

        // The first day of next year minus one day gives this year's last day, whether or not the
        // year is a leap year.
        lastDay.addPersianDate(Calendar.YEAR, 1);
        lastDay.addPersianDate(Calendar.DAY_OF_MONTH, -1);

        return lastDay;
    }

    /**
     * Replaces the Arabic-Indic digits (U+0660 to U+0669) with the English digits (0123456789)
     *
     * @param persianDigitsString a string contains Arabic-Indic digits
     * @return the string with all Arabic-Indic digits replaced with English digits
     */
    public static String replaceFarsiDigits(String persianDigitsString) {
        // Only U+0660 to U+0669 are mapped. The Persian digits U+06F0 to U+06F9 pass through
        // unchanged.
        return persianDigitsString
                .replace('\u0660', '0')
                .replace('\u0661', '1')
                .replace('\u0662', '2')
                .replace('\u0663', '3')
                .replace('\u0664', '4')
                .replace('\u0665', '5')
                .replace('\u0666', '6')
                .replace('\u0667', '7')
                .replace('\u0668', '8')
                .replace('\u0669', '9');
    }

    /**
     * @param ussdCode an ussd code
     * @return a callable uri that starts with "tel:" and encodes '#' from the ussdCode
     */
    public static Uri ussdToCallableUri(String ussdCode) {
        // A code that already starts with "tel:" keeps it; any other code gets it prepended.
        String uri = "";
        if (!ussdCode.startsWith("tel:"))
            uri += "tel:";

        // Without the encoding, Uri.parse reads '#' as the start of a fragment and cuts it and the
        // rest out of the number.
        for (char c : ussdCode.toCharArray()) // iterate on chars to encode the '#'
            if (c == '#')
                uri += Uri.encode("#");
            else
                uri += c;

        return Uri.parse(uri);
    }


}
