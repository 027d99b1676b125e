// Stand-in for CalendarView (com.haibin.calendarview): draws one month as a grid, marks the days
// given to setSchemeDate with their colour and text, reports a tapped day (isClick true) and a day
// it selects itself on a month swipe (isClick false), and reports a change of year.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws one month in a single view with its own swipe handling, unlike CalendarView, which pages
 * months in a ViewPager under a separate week bar.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        /**
         * This stub has no date range and never calls this; CalendarView calls it when a day
         * outside its set range is chosen.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private static final String WEEK = "日一二三四五六";
    private static final String[] DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int curYear, curMonth, curDay;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private int year, month, selectedDay;
    private float downX, downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = year = today.get(java.util.Calendar.YEAR);
        curMonth = month = today.get(java.util.Calendar.MONTH) + 1;
        curDay = selectedDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    /** Marks the days in the map (keyed by Calendar.toString()) and shows the marks. */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes.clear();
        if (map != null) {
            schemes.putAll(map);
        }
        invalidate();
    }

    private java.util.Calendar first() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    private Calendar day(int d) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(d);
        return c;
    }

    /** The lunar day as shown under a date: 初一..三十, or the month name on its first day. */
    private static String lunar(int year, int month, int d) {
        // The platform ICU ChineseCalendar used here needs Android API 24 or later.
        ChineseCalendar lunar = new ChineseCalendar(new java.util.GregorianCalendar(year, month - 1, d).getTime());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            int m = lunar.get(ChineseCalendar.MONTH) + 1;
            return (m == 1 ? "正" : m == 11 ? "冬" : m == 12 ? "腊" : DIGITS[m]) + "月";
        }
        return lunarDay <= 10 ? "初" + DIGITS[lunarDay] : lunarDay < 20 ? "十" + DIGITS[lunarDay - 10]
                : lunarDay == 20 ? "二十" : lunarDay < 30 ? "廿" + DIGITS[lunarDay - 20] : "三十";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, ch = getHeight() / 7f;
        paint.setTextSize(ch / 3);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK.substring(i, i + 1), cw * (i + 0.5f), ch * 0.6f, paint);
        }
        java.util.Calendar c = first();
        int offset = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float x = cw * (cell % 7 + 0.5f), y = ch * (cell / 7 + 1.5f);
            Calendar scheme = schemes.get(day(d).toString());
            if (d == selectedDay) {
                paint.setColor(0xFF3F7CF4);
                canvas.drawCircle(x, y, Math.min(cw, ch) * 0.45f, paint);
            } else if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(x, y, Math.min(cw, ch) * 0.45f, paint);
            }
            boolean today = year == curYear && month == curMonth && d == curDay;
            paint.setColor(d == selectedDay || scheme != null ? Color.WHITE : today ? 0xFF3F7CF4 : Color.BLACK);
            paint.setTextSize(ch / 3);
            canvas.drawText(String.valueOf(d), x, y, paint);
            if (scheme != null && scheme.getScheme() != null) {
                paint.setTextSize(ch / 5);
                canvas.drawText(scheme.getScheme(), x, y + ch / 4, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - downX;
        if (Math.abs(dx) > getWidth() / 4f) {
            changeMonth(dx < 0 ? 1 : -1);
            return true;
        }
        float cw = getWidth() / 7f, ch = getHeight() / 7f;
        int row = (int) (downY / ch) - 1, col = (int) (downX / cw);
        int d = row * 7 + col - (first().get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
        if (row >= 0 && d >= 1 && d <= first().getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
            select(d, true);
        }
        performClick();
        return true;
    }

    private void changeMonth(int delta) {
        int oldYear = year;
        month += delta;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        if (year != oldYear && yearListener != null) {
            yearListener.onYearChange(year);
        }
        select(Math.min(selectedDay, first().getActualMaximum(java.util.Calendar.DAY_OF_MONTH)), false);
    }

    private void select(int d, boolean isClick) {
        selectedDay = d;
        invalidate();
        if (selectListener != null) {
            Calendar calendar = day(d);
            calendar.lunar = lunar(year, month, d);
            selectListener.onCalendarSelect(calendar, isClick);
        }
    }
}
