// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): wraps one scrolling child.
// Pulling down at the top past the header height calls the listener's onRefresh, pulling up at the
// bottom calls onLoadMore (also when the child scrolls to its end, with auto load-more on); the
// header stays until finishRefreshing(), the load until finishLoadmore().
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows no footer view while loading more, unlike TwinklingRefreshLayout, which has a bottom view
 * for load-more.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private View header;
    private View content;
    private RefreshListenerAdapter listener;
    private float headerHeight = dp(60), maxHeadHeight = dp(120), overScrollHeight = dp(60);
    private boolean enableRefresh = true, enableLoadmore = true, autoLoadMore, floatRefresh;
    private boolean refreshing, loading;
    private float downY, offset;
    private boolean dragging;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private View findContent() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    content = getChildAt(i);
                    content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                        if (autoLoadMore && enableLoadmore && !loading && !refreshing && !v.canScrollVertically(1)
                                && v.canScrollVertically(-1)) {
                            startLoadMore();
                        }
                    });
                    break;
                }
            }
        }
        return content;
    }

    public void setHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headerHeight, Gravity.TOP));
    }

    public void setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        if (header != null) {
            header.getLayoutParams().height = (int) headerHeight;
            header.requestLayout();
        }
    }

    public void setMaxHeadHeight(float heightDp) {
        maxHeadHeight = dp(heightDp);
    }

    public void setOverScrollHeight(float heightDp) {
        overScrollHeight = dp(heightDp);
    }

    /** With float refresh the header slides over the list instead of pushing it down. */
    public void setFloatRefresh(boolean floatRefresh) {
        this.floatRefresh = floatRefresh;
    }

    /**
     * This stub ignores the flag; TwinklingRefreshLayout uses it to decide whether the header
     * shows during over-scroll.
     */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = findContent();
        if (child == null || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !child.canScrollVertically(-1)
                        || dy < -touchSlop && enableLoadmore && !child.canScrollVertically(1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                if (dy > 0 && enableRefresh) {
                    moveTo(Math.min(dy, maxHeadHeight));
                } else if (dy < 0 && enableLoadmore) {
                    // Here the over-scroll height caps the pull-up and half of it triggers
                    // loading; TwinklingRefreshLayout uses over-scroll height for fling bounce,
                    // with a separate bottom height for load-more.
                    moveTo(Math.max(dy, -overScrollHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight) {
                    startRefresh();
                } else if (offset < 0 && -offset >= overScrollHeight / 2) {
                    moveTo(0);
                    startLoadMore();
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveTo(float y) {
        offset = y;
        if (header != null) {
            header.setVisibility(y > 0 ? VISIBLE : GONE);
            header.setTranslationY(Math.min(y, headerHeight) - headerHeight);
        }
        if (content != null && (!floatRefresh || y < 0)) {
            content.setTranslationY(y);
        }
    }

    /** Holds the header at rest and calls onRefresh. */
    private void startRefresh() {
        refreshing = true;
        moveTo(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loading = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        moveTo(0);
    }

    public void finishLoadmore() {
        loading = false;
    }
}
