package com.branevia.components.date;

import com.branevia.components.picker.CustomDatePicker;
import com.branevia.components.picker.DateFormatUtils;

import android.app.Activity;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the start or end time of a meeting to book, from now to ten years ahead, to the minute;
 * the chosen time goes back as "yyyy-MM-dd HH:mm".
 */
public class DateChooseWheelViewDialog {

    public interface DateChooseInterface {
        void getDateTime(String time, boolean confirmed);
    }

    private final Activity activity;
    private final CustomDatePicker picker;
    private int titleId;

    /**
     * date must not be null; the listener is called only on OK, and then always with confirmed
     * true.
     */
    public DateChooseWheelViewDialog(Activity activity, Date date, DateChooseInterface listener) {
        this.activity = activity;
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, 10);
        long now = System.currentTimeMillis();
        // The range starts at the earlier of now and date, so a past date passed in still fits the
        // wheels.
        picker = new CustomDatePicker(activity,
                timestamp -> listener.getDateTime(DateFormatUtils.long2Str(timestamp, 1), true),
                Math.min(now, date.getTime()), last.getTimeInMillis());
        // Hour and minute, matching the minute pattern that long2Str(…, 1) returns.
        picker.setCanShowPreciseTime(2);
        picker.setSelectedTime(date.getTime(), true);
    }

    public void setDateDialogTitle(int titleId) {
        this.titleId = titleId;
    }

    public void showDateChooseDialog() {
        // 0 means no title was set.
        if (titleId != 0) {
            picker.setTitle(activity.getString(titleId));
        }
        picker.show();
    }
}
