// Stand-in for ShSwitchView (com.sevenheaven.iosswitch), an iOS-style on/off switch: the platform
// Switch does the toggling, and isOn/setOn read and set its state.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ShSwitchView extends Switch {
    public ShSwitchView(Context context) {
        super(context);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setOn(boolean on) {
        setChecked(on);
    }
}
