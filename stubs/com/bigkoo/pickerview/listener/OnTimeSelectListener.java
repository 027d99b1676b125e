// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview.listener): gets the
// date and time chosen and the confirm button.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
