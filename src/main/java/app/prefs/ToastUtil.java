/*
 * Static helpers shared by the conference screens. The only state kept between calls is the toast
 * on screen, so a new message replaces the old one instead of waiting behind it. Result codes are
 * mapped to string resources by range. A missing camera, microphone or storage permission is
 * requested at run time. The window helpers set full-screen flags and hide the keyboard. Files
 * open through a FileProvider URI. A meeting's details are built once by meetingText, which feeds
 * both the share sheet and the info dialog, so the two always show the same lines.
 */
package app.prefs;

import app.constants.AppConstants;
import app.util.Logger;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Toasts, error-code texts, permissions and small window helpers of the conference screens.
 */
public final class ToastUtil {

    private static final String TAG = "ToastUtil";
    /**
     * Request code handed to requestPermissions; the activity's permission-result callback
     * receives this value back.
     */
    private static final int PERMISSION_REQUEST = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The toast last shown, or null before the first one; showToast cancels it so messages don't
     * queue up one after another.
     */
    private static Toast toast;

    private ToastUtil() {
    }

    public static void showToast(Context context, int textId) {
        showToast(context, context.getString(textId));
    }

    /** Shows the text, replacing the toast that is still on screen. */
    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so this static field does not keep the calling activity
        // reachable after it closes.
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The text for a result code (AppConstants.ErrorCode): 0 is success, 1 to 40 come from the
     * media engine, 10000 + n is the server's result n, 12000 a request that got no valid answer,
     * 13000 and up an action that needs a log-in.
     */
    public static int getErrorMessage(int code) {
        // The tests run in ascending order, and each one only sees codes the earlier tests let
        // through. For example, 10005 is above CODE_40 and below CODE_12000, so it gets the server
        // text. 12500 passes the first three tests and gets the network text.
        if (code == AppConstants.ErrorCode.CODE_0) {
            return R.string.error_code_success;
        }
        if (code <= AppConstants.ErrorCode.CODE_40) {
            return R.string.error_code_engine;
        }
        if (code < AppConstants.ErrorCode.CODE_12000) {
            return R.string.error_code_server;
        }
        if (code < AppConstants.ErrorCode.CODE_13000) {
            return R.string.error_code_network;
        }
        return R.string.error_code_login;
    }

    /** Asks for the permissions the meeting screens need; true when all are granted already. */
    public static boolean checkPermissions(Activity activity) {
        // Only permissions not yet granted are collected, so the system dialog never asks again
        // for one already allowed.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The user's answer arrives later through the activity's callback, so false here means
        // "asked", not "denied".
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
        return false;
    }

    public static void printExtras(Bundle extras) {
        if (extras == null) {
            Logger.debug(TAG, "extras: none");
            return;
        }
        for (String key : extras.keySet()) {
            // Each value is joined into the line by string concatenation, so a null value prints
            // as "null".
            Logger.debug(TAG, "extra " + key + "=" + extras.get(key));
        }
    }

    /** Hides the status and navigation bars again, e.g. after a dialog or a touch showed them. */
    public static void applyFullScreen(Activity activity) {
        // The layout flags keep the content laid out as if the bars were hidden, so it doesn't
        // jump when they appear. Sticky immersive mode lets a swipe show the bars briefly before
        // they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used instead, so the call still
        // targets this window.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Opens a local file in the app that handles its type. */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Uri uri = FileProvider.getUriForFile(context, AppConstants.ServerConfig.FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK lets a non-activity context start the viewer. The read grant lets the other app
        // open the content URI from the provider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No installed app handles the intent, so the user gets a toast instead of a crash.
            showToast(context, R.string.error_open_file);
        }
    }

    /** The meeting's name, number and times, one per line. */
    private static String meetingText(Context context, ITCMeeting meeting) {
        // MessageFormat fills each string resource's placeholder with the value; the four parts
        // are joined with line breaks.
        return meeting.getName() + "\n"
                + MessageFormat.format(context.getString(R.string.meeting_share_number), meeting.getNumber()) + "\n"
                + MessageFormat.format(context.getString(R.string.meeting_share_start_time), meeting.getStartTime()) + "\n"
                + MessageFormat.format(context.getString(R.string.meeting_share_end_time), meeting.getEndTime());
    }

    public static void shareMeeting(Activity activity, ITCMeeting meeting) {
        if (meeting == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, meetingText(activity, meeting));
        // The chooser's title is the meeting name, and the body is the same text the info dialog
        // shows.
        activity.startActivity(Intent.createChooser(intent, meeting.getName()));
    }

    public static void showMeetingInfo(Activity activity, ITCMeeting meeting) {
        if (meeting == null) {
            return;
        }
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(meetingText(activity, meeting))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
