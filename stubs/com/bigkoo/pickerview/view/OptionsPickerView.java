// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): one wheel with the
// choices given to setPicker; confirm hands the chosen index to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private NumberPicker wheel;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context, Color.GRAY, Color.BLUE);
        this.listener = listener;
    }

    public void setPicker(List<? extends T> items) {
        wheels.removeAllViews();
        wheel = null;
        if (items == null || items.isEmpty()) {
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel = addWheel(0, labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSubmit(View confirm) {
        if (wheel != null && listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0, confirm);
        }
    }
}
