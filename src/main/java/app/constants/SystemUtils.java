/*
 * Groups stateless static helpers used across the conference screens: string checks and encodings,
 * JSON building, date formatting, screen and keyboard measurement, device queries, bitmap work and
 * asset copying. Many helpers catch their own exceptions and return a fallback such as null, the
 * input, a default value or the current date instead of throwing. The event helpers at the end all
 * go through sendMessage, which wraps the type and data in a CallEvent inside a ServerStatus
 * marked with MODE_EVENT and enqueues it on the MeetingMsgQueue singleton.
 */
package app.constants;

import app.audio.MeetingMsgQueue;
import app.model.Bounds;
import app.model.CallEvent;
import app.model.MeetingTypes;
import app.model.ScreenSize;
import app.model.ServerStatus;
import app.util.Logger;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.activity.MyApplication;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the conference part: strings, JSON, dates, screen and keyboard, device
 * properties, media, and the event channel to the screens (sendMessage).
 */
public final class SystemUtils {

    /**
     * Tag for every log line written by logDebug and logError.
     */
    private static final String TAG = "SystemUtils";

    /** Answer code of MeetingMsgQueue that hands its data on unchanged (replyWithData). */
    private static final int MODE_EVENT = 148;

    /**
     * Private so the class is used only through its static methods.
     */
    private SystemUtils() {
    }

    // ---- strings ----

    public static boolean isEmpty(String text) {
        // Null and the empty string both count as empty; whitespace does not.
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNumeric(String text) {
        // Accepts an optional minus sign followed by digits only: "-12" matches, while "+3" and
        // "1.5" do not; there is no range check, so a match may still overflow a long.
        return text != null && text.matches("-?\\d+");
    }

    public static boolean isBooleanString(String text) {
        // Case-insensitive, so "TRUE" passes; null fails without an exception because it is passed
        // as the argument.
        return "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text);
    }

    public static boolean isIpAddress(String text) {
        return text != null && text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8; a null text throws inside the try and yields the empty
            // string.
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes from sign-extending, and %02x pads each
                // to two lowercase hex digits, giving a 32-character result.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeBase64(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Input that is not valid Base64 is returned unchanged, so callers can't tell decoded
            // text from a failed decode.
            return text;
        }
    }

    public static String formatSize(long size) {
        if (size < 1024) {
            // Below 1024 the raw byte count is shown; larger sizes use binary units with at most
            // two decimals, e.g. 1536 gives "1.5 KB" and 5242880 gives "5 MB" since the pattern
            // drops trailing zeros.
            return size + " B";
        }
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + " KB";
        }
        if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + " MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + " GB";
    }

    public static String formatNumber(long number) {
        return String.valueOf(number);
    }

    // ---- JSON ----

    public static void putJson(JSONObject json, String key, Object value) {
        try {
            // A JSONException, such as for a NaN number, is logged and the object is left without
            // that key.
            json.put(key, value);
        } catch (Exception e) {
            logError("putJson " + key, e);
        }
    }

    /** Adds a number, boolean, JSON element or (as text) any other value to a Gson object. */
    public static void putSafe(JsonObject json, String key, Object value) {
        // Checks run in this order so numbers and booleans keep their JSON type; anything else,
        // enums included, is stored via toString, and null becomes a JSON null.
        if (value instanceof Number) {
            json.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            json.addProperty(key, (Boolean) value);
        } else if (value instanceof JsonElement) {
            json.add(key, (JsonElement) value);
        } else {
            json.addProperty(key, value == null ? null : value.toString());
        }
    }

    public static String getJsonString(JSONObject json, String key) {
        // A missing key gives the empty string instead of throwing.
        return json.optString(key, "");
    }

    public static Object deepCopy(Object source) {
        // Round-trips the object through Java serialization, so it and everything it references
        // must be Serializable; any failure, such as NotSerializableException, is logged and gives
        // null.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(source);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            logError("deepCopy", e);
            return null;
        }
    }

    // ---- dates ----

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat per call, so no formatter instance is shared between threads; the
        // default locale decides month and day names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    public static Date parseDate(String text, String pattern) {
        try {
            // On a parse failure the current time is returned, so a bad string looks like a valid
            // date of now.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return new Date();
        }
    }

    // ---- logging ----

    public static void logDebug(String message) {
        Logger.debug(TAG, message);
    }

    public static void logError(String message, Throwable error) {
        // Appends the full stack trace to the message before logging.
        Logger.error(TAG, message + " " + android.util.Log.getStackTraceString(error));
    }

    // ---- screen, views and keyboard ----

    public static int dpToPx(Context context, float dp) {
        // The cast truncates toward zero: 1.5 dp at density 2.75 gives 4.125, returned as 4
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static ScreenSize getDisplayInfo(Context context) {
        // Uses the resources' display metrics; getScreenSize below reports the full physical
        // display instead.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.setWidth(metrics.widthPixels);
        size.setHeight(metrics.heightPixels);
        return size;
    }

    public static Bounds getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the whole physical display, system bars included.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        Bounds bounds = new Bounds();
        bounds.setWidth(metrics.widthPixels);
        bounds.setHeight(metrics.heightPixels);
        return bounds;
    }

    public static MeetingTypes.Orientation getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return MeetingTypes.Orientation.PORTRAIT;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return MeetingTypes.Orientation.LANDSCAPE;
        }
        // Any other configuration value maps to UNDEFINED.
        return MeetingTypes.Orientation.UNDEFINED;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is where the status bar ends.
        return frame.top;
    }

    /** Height of the part of the window that the soft keyboard covers, 0 when it is hidden. */
    public static int getKeyboardHeight(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        // Root view height minus the visible frame's bottom: a 2000-pixel root with the frame
        // ending at 1200 gives 800; a negative difference is clamped to 0.
        int covered = decor.getRootView().getHeight() - frame.bottom;
        return Math.max(covered, 0);
    }

    public static boolean isKeyboardShown(Activity activity) {
        // The keyboard counts as shown only above a fifth of the root height, e.g. 400 of 2000
        // pixels, so a smaller covered strip doesn't count.
        return getKeyboardHeight(activity) > activity.getWindow().getDecorView().getRootView().getHeight() / 5;
    }

    public static void showKeyboard(EditText input) {
        // Focus is requested first so the input method attaches to this field before being asked
        // to show.
        input.requestFocus();
        InputMethodManager manager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setLeftDrawable(Context context, TextView view, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Replaces all four compound drawables, clearing any top, right or bottom one;
        // setRightDrawable does the same with only the right slot filled.
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public static void setRightDrawable(Context context, TextView view, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /** Shows the text (null as empty) and puts an edit field's cursor at its end. */
    public static void setTextSafe(TextView view, String text) {
        view.setText(text == null ? "" : text);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(view.getText().length());
        }
    }

    // ---- caption colours and sizes ----

    public static int colorOf(MeetingTypes.ColorName color) {
        switch (color) {
            case RED: return Color.RED;
            case YELLOW: return Color.YELLOW;
            case BLUE: return Color.BLUE;
            case GREEN: return Color.GREEN;
            case WHITE: return Color.WHITE;
            case BLACK: return Color.BLACK;
            // Names not listed give TRANSPARENT.
            default: return Color.TRANSPARENT;
        }
    }

    public static int textColorOf(MeetingTypes.PenColor color) {
        // Maps by enum name, so every PenColor constant needs a ColorName constant of the same
        // name; otherwise valueOf throws IllegalArgumentException.
        return colorOf(MeetingTypes.ColorName.valueOf(color.name()));
    }

    /** Text size in sp. */
    public static float textSizeOf(MeetingTypes.BoxSize size) {
        switch (size) {
            case SMALL: return 14f;
            case LARGE: return 26f;
            // Every size other than SMALL and LARGE gets 20 sp.
            default: return 20f;
        }
    }

    // ---- device ----

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** Version code of this app. */
    public static int getDeviceScale() {
        Context context = MyApplication.appContext;
        try {
            // versionCode is read from this package's info; any lookup failure gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static MeetingTypes.AppState getAppState(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // Without a process list the app is reported as DESTORY, the same as when its process
        // isn't found below.
        if (processes == null) {
            return MeetingTypes.AppState.DESTORY;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts as ACTIVED; every other importance, visible
                // included, is BACKGROUND.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        ? MeetingTypes.AppState.ACTIVED : MeetingTypes.AppState.BACKGROUND;
            }
        }
        return MeetingTypes.AppState.DESTORY;
    }

    public static String getLocalIp(Context context) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // Returns the first non-loopback IPv4 address in enumeration order, so with
                    // several networks the choice follows interface order; the empty string means
                    // none was found or the scan failed.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logError("getLocalIp", e);
        }
        return "";
    }

    public static String getExternalStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The address of a host name, or the name itself when it can't be resolved. */
    public static String resolveHost(String host) {
        try {
            // The lookup may query DNS and blocks until it answers or fails; an IP literal
            // resolves to itself.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return host;
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // android.os.SystemProperties isn't public API, so it is reached through reflection;
            // any failure there returns defaultValue.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void setSystemProperty(String key, String value) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // A failed or refused write is only logged.
            properties.getMethod("set", String.class, String.class).invoke(null, key, value);
        } catch (Exception e) {
            logError("setSystemProperty " + key, e);
        }
    }

    // ---- media ----

    public static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Five-second limits on connecting and on each read keep an unresponsive server from
            // holding the call indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream gives null for data that isn't an image; the connection is closed
                // in finally either way.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            logError("downloadBitmap " + url, e);
            return null;
        }
    }

    /** A small copy of an image file, about 200 pixels on its longer side. */
    public static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // Sample size is the longer side divided by 200, at least 1: a 4000x3000 photo gives 20,
        // and an image under 200 pixels gives 0, raised to 1; the decoder may round the value down
        // to a power of two.
        options.inSampleSize = Math.max(1, longer / 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap toGrayscale(Bitmap source) {
        // Draws into a new ARGB_8888 bitmap of the same size, leaving the source unchanged.
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes the colour matrix map each pixel to its grey level.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(source, 0, 0, paint);
        return gray;
    }

    /** Copies an assets folder, with its subfolders, into a directory. */
    public static void copyAssets(Context context, String assetDir, String targetDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            // The target directory is created before copying; mkdirs does nothing when it already
            // exists.
            new File(targetDir).mkdirs();
            for (String name : names) {
                String assetPath = assetDir + "/" + name;
                // A separator is added only when targetDir lacks a trailing slash: copying "fonts"
                // to "/data/x" writes "fonts/a.ttf" to "/data/x/a.ttf".
                String targetPath = targetDir + (targetDir.endsWith("/") ? "" : "/") + name;
                String[] children = assets.list(assetPath);
                // An entry with children is treated as a folder and copied recursively; one
                // without children is opened as a file.
                if (children != null && children.length > 0) {
                    copyAssets(context, assetPath, targetPath);
                    continue;
                }
                try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(targetPath)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the copy of this folder's remaining entries and is only logged.
            logError("copyAssets " + assetDir, e);
        }
    }

    // ---- events to the screens ----

    /**
     * Posts an event through the message queue; its answer reaches MeetingController, which hands
     * the CallEvent to the listener of the current conference type.
     */
    public static void sendMessage(int type, Object data) {
        ServerStatus status = new ServerStatus();
        // MODE_EVENT makes the queue hand the CallEvent on unchanged, with type and data
        // travelling together in it.
        status.setMode(MODE_EVENT);
        status.setData(new CallEvent(type, data));
        MeetingMsgQueue.getInstance().enqueue(status);
    }

    public static void postEvent(int type, Object data) {
        // Same as sendMessage, with no extra handling.
        sendMessage(type, data);
    }

    public static void saveStatus(int type, Object data) {
        // Also only posts the event through sendMessage; nothing is stored here.
        sendMessage(type, data);
    }
}
