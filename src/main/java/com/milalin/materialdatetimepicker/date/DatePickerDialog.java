/*
 * Builds a Persian date picker dialog from three NumberPicker wheels. newInstance puts the start
 * date, the button texts and the year range into the argument bundle. The setters overwrite
 * entries in that same bundle, and onCreateDialog reads them all back when the dialog is built. A
 * change on the year or month wheel resets the day wheel's upper bound. The confirm button reports
 * the three wheel values to the listener.
 */
package com.milalin.materialdatetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.jalnevik.R;
import com.milalin.materialdatetimepicker.utils.PersianCalendarUtils;

/**
 * Dialog for picking a Persian (Jalali) date with three wheels: year, month name and day. The
 * month is 0-based (0 = Farvardin) both in newInstance and in OnDateSetListener.onDateSet. The
 * day wheel follows the length of the chosen month.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Shown in place of the values 0..11 on the month wheel, so index i names month value i.
     */
    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };
    /**
     * Default year range that newInstance stores; setYearRange replaces it.
     */
    private static final int DEFAULT_START_YEAR = 1300;
    private static final int DEFAULT_END_YEAR = 1450;

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_TITLE = "title";
    private static final String KEY_OK = "ok";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_MIN_YEAR = "minYear";
    private static final String KEY_MAX_YEAR = "maxYear";

    /**
     * Kept as a plain field set only by newInstance, not in the argument bundle.
     */
    private OnDateSetListener callBack;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        args.putInt(KEY_OK, R.string.dialog_confirm);
        args.putInt(KEY_CANCEL, R.string.dialog_cancel);
        args.putInt(KEY_MIN_YEAR, DEFAULT_START_YEAR);
        args.putInt(KEY_MAX_YEAR, DEFAULT_END_YEAR);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * getArguments is null unless arguments were set, so this and the other setters must follow
     * newInstance, and they only take effect if called before onCreateDialog reads the bundle.
     */
    public void setTitle(String title) {
        getArguments().putString(KEY_TITLE, title);
    }

    public void setOkText(int okString) {
        getArguments().putInt(KEY_OK, okString);
    }

    public void setCancelText(int cancelString) {
        getArguments().putInt(KEY_CANCEL, cancelString);
    }

    /**
     * The start year is clamped into this range when the dialog is built, not when the range is
     * set.
     */
    public void setYearRange(int startYear, int endYear) {
        getArguments().putInt(KEY_MIN_YEAR, startYear);
        getArguments().putInt(KEY_MAX_YEAR, endYear);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = View.inflate(getActivity(), R.layout.persian_date_picker, null);
        yearPicker = view.findViewById(R.id.dp_year);
        monthPicker = view.findViewById(R.id.dp_month);
        dayPicker = view.findViewById(R.id.dp_day);

        int minYear = args.getInt(KEY_MIN_YEAR), maxYear = args.getInt(KEY_MAX_YEAR);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // With wrapping off, the year wheel stops at minYear and maxYear instead of cycling.
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        dayPicker.setMinValue(1);

        // Clamps the start year into range, e.g. minYear 1300, maxYear 1450 and a stored year of
        // 1460 give 1450.
        yearPicker.setValue(Math.max(minYear, Math.min(maxYear, args.getInt(KEY_YEAR))));
        monthPicker.setValue(args.getInt(KEY_MONTH));
        // Runs before the day is set so the day wheel's upper bound already matches the start
        // month when the stored day, such as 31, is applied.
        updateDayRange();
        dayPicker.setValue(args.getInt(KEY_DAY));
        // One listener serves both wheels; the year only changes the result when month 11 is
        // chosen, whose length depends on the leap year.
        NumberPicker.OnValueChangeListener rangeUpdater = (picker, oldVal, newVal) -> updateDayRange();
        yearPicker.setOnValueChangedListener(rangeUpdater);
        monthPicker.setOnValueChangedListener(rangeUpdater);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(args.getInt(KEY_OK), (dialog, which) -> {
                    if (callBack != null) {
                        callBack.onDateSet(this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(args.getInt(KEY_CANCEL), null);
        if (args.getString(KEY_TITLE) != null) {
            builder.setTitle(args.getString(KEY_TITLE));
        }
        return builder.create();
    }

    /** Sets the day wheel's last day to the length of the chosen month. */
    private void updateDayRange() {
        int month = monthPicker.getValue();
        // Months 0..5 have 31 days and 6..10 have 30; month 11 has 30 in a Persian leap year and
        // 29 otherwise, e.g. month 6 gives 30.
        int days = month < 6 ? 31 : month < 11 ? 30 : PersianCalendarUtils.isPersianLeapYear(yearPicker.getValue()) ? 30 : 29;
        dayPicker.setMaxValue(days);
    }
}
