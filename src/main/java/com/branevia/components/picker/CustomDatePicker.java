/*
 * The constructor lays five NumberPicker wheels side by side in an AlertDialog, limits the year
 * wheel to the years of begin and end, and starts on begin. A change of year or month reruns
 * updateDays so the day wheel ends at that month's length. OK turns the wheels back into a
 * Calendar, clamps it into begin..end and passes it to the callback, while Cancel only closes the
 * dialog. Wheels hidden by setCanShowPreciseTime count as zero.
 */
package com.branevia.components.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A dialog of wheels (year, month, day, and hour and minute when wanted) that picks a time
 * between a first and a last one and hands it back as a timestamp.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    /**
     * Bounds in milliseconds; selectedTime clamps every result into them.
     */
    private final long begin;
    private final long end;
    private final AlertDialog dialog;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;

    public CustomDatePicker(Context context, Callback callback, long begin, long end) {
        this.begin = begin;
        this.end = end;
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        Calendar first = calendar(begin);
        Calendar last = calendar(end);
        // Only the year wheel follows the range; the other wheels allow any value, and picks
        // outside the range are clamped on OK.
        year = addWheel(wheels, first.get(Calendar.YEAR), last.get(Calendar.YEAR));
        month = addWheel(wheels, 1, 12);
        day = addWheel(wheels, 1, 31);
        hour = addWheel(wheels, 0, 23);
        minute = addWheel(wheels, 0, 59);
        // One listener serves both wheels, because either one can change the month's length.
        NumberPicker.OnValueChangeListener monthLength = (picker, oldValue, newValue) -> updateDays();
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onTimeSelected(selectedTime()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Shows the first allowed time and turns off the window animations.
        setSelectedTime(begin, false);
    }

    private static NumberPicker addWheel(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Two digits, so 5 shows as 05.
        picker.setFormatter(value -> String.format("%02d", value));
        parent.addView(picker);
        return picker;
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time so that only the fields set below count.
        calendar.clear();
        // Calendar months count from 0 and the wheel from 1.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // February in a leap year gives 29; NumberPicker lowers a day value that is above the new
        // maximum.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The chosen time, kept between the first and the last time. */
    private long selectedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Hidden hour and minute count as 0, so precision 0 gives midnight of the chosen day.
        calendar.set(year.getValue(), month.getValue() - 1, day.getValue(),
                hour.getVisibility() == View.VISIBLE ? hour.getValue() : 0,
                minute.getVisibility() == View.VISIBLE ? minute.getValue() : 0);
        // A pick before begin returns begin, and one after end returns end.
        return Math.max(begin, Math.min(end, calendar.getTimeInMillis()));
    }

    public void setSelectedTime(long time, boolean animate) {
        Calendar calendar = calendar(time);
        year.setValue(calendar.get(Calendar.YEAR));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is fixed for the new month before the day is set, so the day is not cut to
        // the previous month's length.
        updateDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
        // false removes the dialog's window animations; true changes nothing, so an earlier false
        // still holds.
        setCanShowAnim(animate);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** 0 picks a day only, 1 adds the hour, 2 the hour and minute. */
    public void setCanShowPreciseTime(int precision) {
        // Precision 1 shows the hour wheel only.
        hour.setVisibility(precision >= 1 ? View.VISIBLE : View.GONE);
        minute.setVisibility(precision >= 2 ? View.VISIBLE : View.GONE);
    }

    /** Whether a wheel runs on from its last value to its first. */
    public void setScrollLoop(boolean loop) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setWrapSelectorWheel(loop);
        }
    }

    public void setCanShowAnim(boolean animate) {
        // Setting the animation style to 0 removes the window's enter and exit animation.
        if (!animate && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(0);
        }
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
    }
}
