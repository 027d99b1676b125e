/*
 * Builds the whole pad in code in the constructor: a vertical layout holding four rows of KEYS and
 * a last row of hide, call and delete, each key getting an equal share of its row. Every key
 * reports to the one listener given to setOnMyKeyNumberListener. Each click checks the listener
 * when it happens, so taps do nothing until one is set, and a later set takes effect at once.
 */
package com.branevia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.branevia.conference.phone.R;

/**
 * The dial pad of the call screen: digits, * and #, and a row to hide the pad, call, and delete
 * the last digit (a long press clears the number).
 */
public class MyKeyboard extends LinearLayout {

    public interface OnMyKeyNumberListener {
        void onAddNumber(String digits);

        void onDeleteNumber();

        void onClearNumber();

        void onCallNumber();

        void onHideKeyboard();
    }

    /**
     * Rows from top to bottom; each label is also the text passed to onAddNumber.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"*", "0", "#"}};

    private OnMyKeyNumberListener listener;

    public MyKeyboard(Context context) {
        this(context, null);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout line = addRow();
            // final so that each lambda captures its own key's label.
            for (final String key : row) {
                addKey(line, key).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAddNumber(key);
                    }
                });
            }
        }
        LinearLayout line = addRow();
        addKey(line, context.getString(R.string.keyboard_hide)).setOnClickListener(v -> {
            if (listener != null) {
                listener.onHideKeyboard();
            }
        });
        addKey(line, context.getString(R.string.keyboard_call)).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCallNumber();
            }
        });
        Button delete = addKey(line, context.getString(R.string.delete));
        delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteNumber();
            }
        });
        // Returning true consumes the long press, so no delete click follows the clear.
        delete.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onClearNumber();
            }
            return true;
        });
    }

    private LinearLayout addRow() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        // Each row spans the full width and is only as tall as its keys.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    private Button addKey(LinearLayout line, String label) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row evenly, so three keys take a third each.
        line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    public void setOnMyKeyNumberListener(OnMyKeyNumberListener listener) {
        this.listener = listener;
    }
}
