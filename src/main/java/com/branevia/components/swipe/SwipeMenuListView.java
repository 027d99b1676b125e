/*
 * setAdapter wraps the caller's adapter in MenuAdapter, which puts each row view into a RowLayout
 * above a set of buttons that the creator fills in. onInterceptTouchEvent records the down point
 * and row, and it takes over the gesture once a mostly horizontal move passes the touch slop.
 * onTouchEvent then slides that row's content and, on release, snaps it open or shut at half the
 * menu width. openRow tracks a single open row, which closes when another row is touched, when it
 * is rebound to another position, or when a button tap does not ask to keep it open.
 */
package com.branevia.components.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows slide to the left when swiped and uncover the buttons that the menu creator
 * gives them; a tap on a button reports the row, the menu and the button index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the row open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Minimum movement in pixels before a drag can count as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row under the last ACTION_DOWN, or null when that child is not a RowLayout.
     */
    private RowLayout touchedRow;
    /**
     * The row shown open, so that a later touch elsewhere can close it.
     */
    private RowLayout openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping leaves the caller's adapter as it is, while every row the list gets is a
        // RowLayout.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // pointToPosition gives an adapter position; subtracting the first visible position
            // turns it into a child index.
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof RowLayout ? (RowLayout) child : null;
            // A touch on any other row closes the open one before the new gesture goes on.
            if (openRow != null && openRow != touchedRow) {
                openRow.setOffset(0);
                openRow = null;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event)) {
            swiping = true;
            // Returning true takes the rest of the gesture away from the row's children, which
            // receive a cancel, and routes it to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        // Needs a row with buttons and a move beyond the slop that is more horizontal than
        // vertical: with slop 8, dx 20 and dy 5 make a swipe, while dx 20 and dy 25 let the list
        // scroll.
        return touchedRow != null && touchedRow.menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked here as well for gestures that reach onTouchEvent without interception, such as
        // when no child consumed the down.
        if (!swiping && event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event)) {
            swiping = true;
        }
        if (!swiping) {
            return super.onTouchEvent(event);
        }
        // An open row is dragged from its open position: with a 200 px menu, a finger moved 50 px
        // right gives offset 150.
        int start = touchedRow == openRow ? touchedRow.menuWidth : 0;
        float offset = start + downX - event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchedRow.setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at half the menu width: with a 200 px menu, release at 120 opens and
                // release at 80 closes.
                boolean open = offset > touchedRow.menuWidth / 2f;
                touchedRow.setOffset(open ? touchedRow.menuWidth : 0);
                openRow = open ? touchedRow : null;
                swiping = false;
                return true;
            default:
                // Every other action is consumed while swiping.
                return true;
        }
    }

    /** A row: the menu buttons at the right edge, under the adapter's view. */
    private final class RowLayout extends FrameLayout {
        private final LinearLayout menuView;
        private View contentView;
        private SwipeMenu menu;
        private int position;
        /**
         * Sum of the item widths; setOffset keeps the offset within 0..menuWidth.
         */
        private int menuWidth;

        RowLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            // The menu sits at the end edge, and the content added after it is drawn on top of it.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View content, SwipeMenu menu, int position) {
            // A recycled row that was open now shows another position, so it is no longer the open
            // one.
            if (this == openRow && this.position != position) {
                openRow = null;
            }
            this.position = position;
            // The adapter may hand back the same view it was given; only a different view replaces
            // the old one.
            if (content != contentView) {
                if (contentView != null) {
                    removeView(contentView);
                }
                contentView = content;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // getView passes a new SwipeMenu on each call, so the buttons are rebuilt on every
            // bind.
            if (this.menu != menu) {
                this.menu = menu;
                buildMenu();
            }
            // Clears the translation left on a recycled row unless this row is the open one.
            setOffset(this == openRow ? menuWidth : 0);
        }

        private void buildMenu() {
            menuView.removeAllViews();
            menuWidth = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextSize(item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(v -> {
                    // position and menu are read from the row when the button is clicked, so a
                    // recycled row reports its current values.
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        setOffset(0);
                        openRow = null;
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                // Each button is as wide as its item says, and menuWidth sums those widths.
                menuWidth += item.getWidth();
            }
        }

        void setOffset(float offset) {
            // The content moves left by offset, kept within 0..menuWidth: with a 200 px menu,
            // offset 250 moves it by 200.
            contentView.setTranslationX(-Math.max(0, Math.min(menuWidth, offset)));
        }
    }

    /** Wraps each row of the given adapter in a RowLayout with its menu. */
    private final class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            // The previous content view is passed as convertView so the adapter can reuse it.
            View content = adapter.getView(position, row.contentView, parent);
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                // The creator gets the view type so that rows of different types can have
                // different buttons.
                menuCreator.create(menu, adapter.getItemViewType(position));
            }
            row.bind(content, menu, position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
