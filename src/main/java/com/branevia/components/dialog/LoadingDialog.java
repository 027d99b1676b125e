/*
 * Shows a modal loading dialog with the dialog_loading layout, a custom theme and the upload
 * loading text; the container background is made partly see-through once the content view exists.
 */
package com.branevia.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.conference.phone.R;

public class LoadingDialog extends Dialog{
    private TextView tv;
    public LoadingDialog(Context context) {
        super(context, R.style.itc_loadingDialogStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        tv = findViewById(R.id.tv);
        tv.setText(R.string.upload_loading);

        LinearLayout ll = findViewById(R.id.LinearLayout);
        // Alpha 210 out of 255 leaves the container background about 82 percent opaque so the
        // screen behind shows faintly.
        ll.getBackground().setAlpha(210);
    }
}
