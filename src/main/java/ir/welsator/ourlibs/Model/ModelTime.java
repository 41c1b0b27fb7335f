/*
 * Holds a result flag and a day, month and year; with no setters, only deserialization fills these
 * fields.
 */
package ir.welsator.ourlibs.Model;

/**
 * Answer of /apps/time.
 */
public class ModelTime {
    private boolean res;
    private int day;
    private int month;
    private int year;

    public boolean getRes() {
        return res;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
