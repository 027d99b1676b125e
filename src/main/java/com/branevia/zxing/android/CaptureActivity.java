package com.branevia.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.branevia.conference.phone.R;

/**
 * Takes the content of a meeting or sign-in QR code and hands it back to the caller as the
 * "codedContent" extra. This device has no camera to scan with, so the user types (or pastes)
 * the code's text.
 */
public class CaptureActivity extends Activity {

    public static final String EXTRA_CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        EditText codeInput = findViewById(R.id.capture_et_code);
        findViewById(R.id.capture_btn_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.capture_btn_ok).setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra(EXTRA_CODED_CONTENT, codeInput.getText().toString().trim());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
