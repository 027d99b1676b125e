/*
 * Draws the caption text itself in onDraw and moves it left by a fixed step on each frame. init
 * must run first, since it reads the display width and density, the repeat count, and the paint's
 * size and colours from the caption settings. startScroll puts the text at the right edge and
 * starts the frame loop. onDraw keeps requesting frames until the scrolling flag is cleared by
 * stopScroll, which is called from outside or after the last run.
 */
package com.branevia.components;

import app.constants.SystemUtils;
import app.model.CaptionConfig;
import app.model.MeetingTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line caption that runs from the right edge to the left, as often as the caption settings
 * say (0 = until stopped), in their font size and colours.
 */
public class AutoScrollTextView extends TextView {

    /**
     * Distance moved per frame, in dp; init turns it into pixels.
     */
    private static final float STEP_DP = 1.5f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    /**
     * x of the text's left edge; it starts at the view width and decreases each frame.
     */
    private float offset;
    private float step;
    private int screenWidth;
    private int times;
    /**
     * Passes completed since startScroll, compared with times.
     */
    private int runs;
    private boolean scrolling;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(WindowManager windowManager, CaptionConfig config) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // For example, density 2 gives 3 px per frame.
        step = STEP_DP * metrics.density;
        times = config.getTimes();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SystemUtils.textSizeOf(config.getFontSize()), metrics));
        paint.setColor(SystemUtils.textColorOf(config.getFontColor()));
        MeetingTypes.ColorName background = config.getBgColor();
        setBackgroundColor(SystemUtils.colorOf(background));
    }

    public void startScroll(String text) {
        this.text = text;
        // Starts just past the right edge so the text slides in.
        offset = width();
        runs = 0;
        scrolling = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    public void stopScroll() {
        scrolling = false;
        setVisibility(View.GONE);
    }

    private int width() {
        // Before the first layout getWidth() returns 0, so the display width read in init is used.
        return getWidth() > 0 ? getWidth() : screenWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrolling) {
            return;
        }
        Paint.FontMetrics font = paint.getFontMetrics();
        // Centres the glyphs vertically; top is negative and bottom positive, so height 40, top
        // -12 and bottom 4 give (40 - 4 + 12) / 2 = 24.
        float baseline = (getHeight() - font.bottom - font.top) / 2f;
        canvas.drawText(text, offset, baseline, paint);
        offset -= step;
        // A pass ends once the text's right end has left the view, that is, when offset is below
        // minus its measured width.
        if (offset < -paint.measureText(text)) {
            runs++;
            // times of 0 or less never stops here, so the text repeats until stopScroll.
            if (times > 0 && runs >= times) {
                stopScroll();
                return;
            }
            offset = width();
        }
        // Requesting the next frame here is what keeps the animation running.
        postInvalidateOnAnimation();
    }
}
