// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view): a wheel for each
// field switched on by the type (year, month, day, hour, minute, second), kept within the range;
// confirm hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar start, end;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar start,
                          Calendar end, int cancelColor, int submitColor) {
        super(context, cancelColor, submitColor);
        this.listener = listener;
        this.type = type;
        this.start = start;
        this.end = end;
        int fromYear = start != null ? start.get(Calendar.YEAR) : 1900;
        int toYear = end != null ? end.get(Calendar.YEAR) : 2100;
        int[][] limits = {{fromYear, toYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < type.length && type[i]) {
                // NumberPicker wraps by default, so these wheels cycle, unlike Android-PickerView,
                // whose time wheels don't cycle unless setCyclic(true) is called.
                pickers[i] = addWheel(limits[i][0], limits[i][1]);
                pickers[i].setOnValueChangedListener((p, oldVal, newVal) -> fitDays());
            }
        }
        setDate(date);
    }

    /** Puts the wheels on the given date, moved into the range. */
    public void setDate(Calendar calendar) {
        date = clamp((Calendar) calendar.clone());
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null) {
                pickers[i].setValue(date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        fitDays();
    }

    private void fitDays() {
        if (pickers[2] != null) {
            pickers[2].setMaxValue(chosen(false).getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    private Calendar chosen(boolean withDay) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null && (withDay || i != 2)) {
                c.set(FIELDS[i], pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        if (!withDay) {
            return c;
        }
        if (pickers[2] == null) {
            c.set(Calendar.DAY_OF_MONTH, Math.min(date.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return clamp(c);
    }

    private Calendar clamp(Calendar c) {
        if (start != null && c.before(start)) {
            return (Calendar) start.clone();
        }
        if (end != null && c.after(end)) {
            return (Calendar) end.clone();
        }
        return c;
    }

    @Override
    protected void onSubmit(View confirm) {
        if (listener != null) {
            listener.onTimeSelect(chosen(true).getTime(), confirm);
        }
    }
}
