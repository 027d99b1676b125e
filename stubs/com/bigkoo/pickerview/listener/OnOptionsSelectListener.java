// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview.listener): gets the
// index chosen on each wheel (only the first wheel is used here) and the confirm button.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
