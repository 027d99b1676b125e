package com.selretro.yingdai.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.conference.ConferenceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part under Robolectric, and no more: starts the activities that the app asks
 * for, in the order it asks, and hands back results; runs the main looper; draws the screen in front.
 */
public final class AppHost implements org.junit.rules.TestRule {
    /**
     * Every activity started, in start order: the task's back stack. Finished ones stay in the
     * list; front() skips them.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * When true, each launch is logged to standard out.
     */
    private final boolean print;
    public ConferenceServer conference;
    public BackendServer backend;

    public AppHost(boolean print) {
        this.print = print;
    }

    /** Starts the stand-ins on this machine and points the app's settings at them. */
    public AppHost startStandIns() throws IOException {
        conference = new ConferenceServer();
        // start() answers the port chosen; the backend is handed the same address.
        String conferenceAddress = "127.0.0.1:" + conference.start();
        System.setProperty("conference.server", conferenceAddress);
        backend = new BackendServer(conferenceAddress);
        // The backend's base address; post() appends paths such as "api/user/login" directly, so
        // it ends with "/".
        System.setProperty("yingdai.api", backend.start());
        return this;
    }

    /**
     * Stops the stand-ins. Robolectric runs App.onCreate again for the next test in the same JVM, where a real
     * device starts a new process: Glide's one-time tag id set-up is reset as a new process would have it.
     */
    public void stopStandIns() {
        if (backend != null) backend.stop();
        if (conference != null) conference.stop();
        // Glide refuses a custom tag id once this static is set, and the next test's App.onCreate
        // runs in the same JVM.
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.bumptech.glide.request.target.ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    /** As a test's @Rule: the stand-ins run for the length of each test. */
    @Override
    public org.junit.runners.model.Statement apply(org.junit.runners.model.Statement base, org.junit.runner.Description description) {
        return new org.junit.runners.model.Statement() {
            @Override
            public void evaluate() throws Throwable {
                startStandIns();
                try {
                    base.evaluate();
                } finally {
                    stopStandIns();
                }
            }
        };
    }

    /** Registers a user on the backend stand-in as any client would (SMS code, then register). */
    public void registerUser(String mobile, String password) throws IOException {
        // The SMS request makes the backend hold a code, which register then reads back with
        // lastSmsCode.
        post("api/common/sms", "{\"mobile\":\"" + mobile + "\"}");
        // The JSON is built by concatenation: mobile and password must hold no quote or backslash.
        post("api/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\",\"newpassword\":\""
                + password + "\",\"code\":\"" + backend.lastSmsCode(mobile) + "\"}");
    }

    private String post(String path, String json) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("yingdai.api") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // HttpURLConnection throws an IOException here for a status of 400 or more, so a refused
        // call fails the test.
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** From the start: the splash, the agreement (accepted), then log-in with phone and password. */
    public Activity startLoggedIn(String mobile, String password) throws IOException {
        registerUser(mobile, password);
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.selretro.yingdai.activity.LogoActivity"));
        // The first dialog shown after the splash is taken as the agreement.
        await("agreement dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(id("btnStart")).performClick();
        Activity login = await("log-in screen", () -> front().getClass().getSimpleName().equals("LoginActivity"));
        ((android.widget.TextView) login.findViewById(id("etPhone"))).setText(mobile);
        ((android.widget.TextView) login.findViewById(id("etPassword"))).setText(password);
        click(id("tvLogin"));
        return await("main screen", () -> front().getClass().getSimpleName().equals("MainActivity"));
    }

    /** The app's resource id of that name. */
    public static int id(String name) {
        // getIdentifier answers 0 for an unknown name; findViewById(0) then finds nothing, and
        // click() reports "no view 0".
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper and follows started activities until the condition holds (or fails after 30 s). */
    public Activity await(String what, BooleanSupplier condition) {
        // A real-time deadline: each round runs 20 ms of looper time, then sleeps 20 ms so
        // background threads can answer.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
            // The condition is checked before the deadline, so one that holds in the last round
            // still passes.
            if (condition.getAsBoolean()) return front();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until an activity of the given class is in front. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T awaitFront(Class<T> cls) {
        // The cast holds: await returns front() just after cls.isInstance(front()) was true.
        return (T) await(cls.getSimpleName() + " in front", () -> cls.isInstance(front()));
    }

    /** Clicks a view of the front activity, as a tap would. */
    public void click(int id) {
        View v = front().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in " + front());
        v.performClick();
        // Runs what the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Starts an activity as the launcher (or another app's Intent) would. */
    public Activity launch(Intent intent) {
        Class<? extends Activity> cls = componentClass(intent);
        // setup() takes it through create, start, post-create, resume and visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // Appended last, so it is the front until it finishes.
        started.add(c);
        if (print) System.out.println("front: " + cls.getName());
        return c.get();
    }

    /** Runs the main looper for the given time, starting each activity the app asks for. */
    public Activity run(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return follow();
    }

    /** Starts every activity that the app has asked for since the last call; returns the one in front. */
    public Activity follow() {
        // Services are followed first, then activities.
        followServices();
        Intent next;
        // The looper runs after each start, so what an onCreate asks for is queued behind it and
        // started in order.
        while ((next = nextStarted()) != null) {
            start(next);
            ShadowLooper.idleMainLooper();
        }
        return front();
    }

    /**
     * Starts the Intent as Android's task does: FLAG_ACTIVITY_CLEAR_TOP finishes the activities above a running instance
     * of its class; that instance gets the Intent (onNewIntent) where it is singleTop and on top, else a new one starts.
     */
    private void start(Intent intent) {
        ActivityController<? extends Activity> running = null;
        for (ActivityController<? extends Activity> c : started)
            if (!c.get().isFinishing() && c.get().getClass().getName().equals(intent.getComponent().getClassName())) running = c;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (running != null && clearTop) {
            // Only the activities above the running instance are finished; finishAndDestroy leaves
            // alone those already finishing.
            for (ActivityController<? extends Activity> c : new ArrayList<>(started.subList(started.indexOf(running) + 1, started.size())))
                finishAndDestroy(c);
        }
        // Only an instance that is now on top is reused: singleTop gets onNewIntent; clear-top
        // alone finishes it and a new one starts, as in the standard launch mode.
        if (running != null && running.get() == front() && (singleTop(intent) || clearTop)) {
            if (singleTop(intent)) {
                running.newIntent(intent);
                return;
            }
            finishAndDestroy(running);
        }
        launch(intent);
    }

    private static void finishAndDestroy(ActivityController<? extends Activity> c) {
        // One the app finished itself is left for destroyFinished().
        if (c.get().isFinishing()) return;
        c.get().finish();
        c.pause().stop().destroy();
    }

    private static boolean singleTop(Intent intent) {
        try {
            // Single top either by the Intent's flag or by the manifest's launchMode.
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            // The component is not in the app's manifest.
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, starting what the app asks for, until it asks for the named activity; returns that Intent unstarted. */
    public Intent awaitRequest(String className) {
        // Intents with no component (implicit ones) never match.
        return awaitRequest("a start of " + className, i -> i.getComponent() != null && i.getComponent().getClassName().equals(className));
    }

    /** Runs the main looper, starting what the app asks for, until it asks for an activity that the test matches; returns that Intent unstarted. */
    private Intent awaitRequest(String what, java.util.function.Predicate<Intent> wanted) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            followServices();
            Intent next;
            while ((next = nextStarted()) != null) {
                // The matching Intent is taken from the queue and returned unstarted; the others
                // start as in follow().
                if (wanted.test(next)) return next;
                start(next);
                ShadowLooper.idleMainLooper();
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity that the app has asked to start; Android's permission requests on the way are answered. */
    private Intent nextStarted() {
        Intent next;
        // Permission requests are answered here and never returned to callers.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            answerPermissions(next);
        }
        return next;
    }

    /**
     * Answers a permission request as Android does: the user allows each dialog, and Android refuses each permission
     * that the app's manifest does not declare. The answer goes back to the activity in front, which asked.
     */
    private void answerPermissions(Intent request) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        List<String> declared = declaredPermissions();
        // Entries left at 0 are PERMISSION_GRANTED; only denied permissions are set.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (declared.contains(names[i])) {
                shadowOf(app).grantPermissions(names[i]);
            } else {
                shadowOf(app).denyPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // receiveResult finds the request code that the activity used with this Intent.
        shadowOf(front()).receiveResult(request, Activity.RESULT_OK, new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    /** The permissions that the app's manifest declares (uses-permission). */
    public static List<String> declaredPermissions() {
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none. The list is
            // fixed-size; callers only read it.
            return declared == null ? new ArrayList<>() : java.util.Arrays.asList(declared);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether Android's package installer takes an install request from the app: it refuses one whose manifest lacks REQUEST_INSTALL_PACKAGES. */
    public static boolean installerAccepts() {
        return declaredPermissions().contains(android.Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    /**
     * WeChat opens the conference part with a "show message" request (messageExt "scheme&ip&port&number" for a meeting,
     * or null): the Intent that the WeChat SDK in WXEntryActivity reads, and no more.
     */
    public static Intent fromWeChat(String messageExt) {
        com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX.Req req = new com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX.Req();
        req.message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        req.message.messageExt = messageExt;
        android.os.Bundle extras = new android.os.Bundle();
        // Writes the request's fields into the extras that WXEntryActivity reads back.
        req.toBundle(extras);
        String content = "weixin://sendreq";
        int sdkVersion = 0x27000D00;
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.branevia.conference.phone.wxapi.WXEntryActivity")
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 4);
    }

    /** The device plays the app's raw sounds of these names (Robolectric's MediaPlayer plays only sources it is told of). */
    public static void soundsPlayable(String... rawNames) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (String name : rawNames) {
            // The same android.resource URI that the app plays from; MediaInfo gives 1000 ms
            // duration and no preparation delay.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + app.getResources().getIdentifier(name, "raw", app.getPackageName())),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Takes finished activities through onPause, onStop and onDestroy, as the system does after finish(). */
    public void destroyFinished() {
        for (ActivityController<? extends Activity> c : started) {
            // Skips the running and the already destroyed.
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The newest activity that is not finishing. */
    public Activity front() {
        // Newest first; null once every started activity has finished.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /**
     * Request codes by Intent filter equality (extras not compared), kept across calls because the
     * for-result records are consumed as they are read.
     */
    private final java.util.Map<Intent.FilterComparison, Integer> requestCodes = new java.util.HashMap<>();

    /**
     * As Android does once the given activity has finished: the one below it (stopped meanwhile) restarts,
     * gets the finished one's result if it had started it for a result, and resumes; the finished one is
     * destroyed. Returns the one below.
     */
    public Activity returnFrom(Activity finished) {
        await(finished.getClass().getSimpleName() + " finished", finished::isFinishing);
        // The newest activity that is not finishing, now that the finished one is skipped.
        Activity below = front();
        ActivityController<? extends Activity> c = controller(below), f = controller(finished);
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        // Drains every for-result start the activity below has made so far.
        while ((r = shadowOf(below).getNextStartedActivityForResult()) != null)
            requestCodes.put(new Intent.FilterComparison(r.intent), r.requestCode);
        // Android's order: onRestart and onStart, then onActivityResult, then onResume.
        c.pause().stop().restart();
        Integer code = requestCodes.get(new Intent.FilterComparison(finished.getIntent()));
        // A request code below 0 marks a plain start, which gets no result.
        if (code != null && code >= 0)
            shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        c.resume();
        // The finished one is destroyed only after the one below has resumed.
        f.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        return below;
    }

    /** Row `position` of the RecyclerView with this id in the front activity, laid out as on a screen. */
    public View row(int listId, int position) {
        return row((androidx.recyclerview.widget.RecyclerView) front().findViewById(listId), position);
    }

    /** Row `position` of this RecyclerView, laid out as on a screen. */
    public View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        // position must fall within the rows laid out in 720 × 1280 px; a row beyond them has no
        // view holder.
        await("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the app's loading dialog no longer shows (its request has been answered). */
    public void awaitLoaded() {
        // Matched by simple name; a dismissed dialog stays in the shown list, so isShowing is
        // checked.
        await("loading done", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.getClass().getSimpleName().equals("LoadingDialog")));
    }

    /** The view with this id in the front activity that is on screen (hidden fragments keep views with the same ids). */
    public View shown(int id) {
        return shown(front().getWindow().getDecorView(), id);
    }

    private static View shown(View v, int id) {
        // isShown holds only when this view and all its ancestors are visible; the first match
        // depth-first wins.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = shown(((android.view.ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** The text of the view with this id name that is on screen in the front activity. */
    public String shownText(String name) {
        return ((android.widget.TextView) shown(id(name))).getText().toString();
    }

    /** The text of the TextView with this id name in the activity. */
    public static String text(Activity a, String name) {
        return ((android.widget.TextView) a.findViewById(id(name))).getText().toString();
    }

    /** The text of the TextView with this id name under v (a row, a dialog); "" while there is no v. */
    public static String text(View v, String name) {
        // "" lets a wait poll before the row or dialog exists.
        return v == null ? "" : ((android.widget.TextView) v.findViewById(id(name))).getText().toString();
    }

    /** Types this value into the TextView with this id name in the activity. */
    public static void type(Activity a, String name, String value) {
        ((android.widget.TextView) a.findViewById(id(name))).setText(value);
    }

    /** The number of rows of the RecyclerView with this id name in the activity. */
    public static int count(Activity a, String list) {
        return ((androidx.recyclerview.widget.RecyclerView) a.findViewById(id(list))).getAdapter().getItemCount();
    }

    /** Waits for a toast with this text, then forgets the toasts, so that the next wait needs a new one. */
    public void awaitToast(String text) {
        // Only the newest toast is compared: a matching one already replaced by a later toast is
        // missed.
        await("toast " + text, () -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Cleared so a later wait for the same text needs a new toast.
        org.robolectric.shadows.ShadowToast.reset();
    }

    /** Taps the front screen's back arrow and returns to the screen below. */
    public Activity back() {
        Activity a = front();
        // Each screen left with back() has an ivReturn arrow.
        click(id("ivReturn"));
        return returnFrom(a);
    }

    /** The dialog of this class that is showing, or null. */
    public static Dialog showing(Class<? extends Dialog> type) {
        // Shown dialogs include dismissed ones, hence isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    /** The first view of this type under root with this text (any text when null), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // A Button is a TextView, so press() matches by label here.
        if (type.isInstance(root) && (text == null || root instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) root).getText()))) return type.cast(root);
        if (root instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T f = find(((android.view.ViewGroup) root).getChildAt(i), type, text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the button with this label in the newest dialog (a picker's "确定"). */
    public static void press(String label) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.Button.class, label).performClick();
    }

    /** In the pay dialog in front, picks this way of paying (cbALiPay, cbWXPay) and taps pay. */
    public static void pay(String choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id(choice)).performClick();
        dialog.findViewById(id("tvPay")).performClick();
    }

    /**
     * Taps the photo slot with this id name in the front activity and picks a fresh photo in the gallery; first waits,
     * as a user's pause would, until PictureSelector opens again (it ignores an open within 800 ms of its last).
     */
    public void pickPhoto(String slot) throws IOException {
        // PictureSelector's own static time of its last open; the wait is in real time.
        long last = org.robolectric.util.ReflectionHelpers.getStaticField(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime");
        await("the gallery ready to open again", () -> System.currentTimeMillis() - last >= 800);
        click(id(slot));
        pick(photo());
    }

    /** Calls the backend as another client, logged in with this phone and password, would; returns the answer. */
    public String postAs(String mobile, String password, String path, String json) throws IOException {
        // Logs in afresh on each call and adds the token from data.token to the body.
        com.google.gson.JsonObject login = com.google.gson.JsonParser.parseString(post("api/user/login",
                "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}")).getAsJsonObject();
        com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        body.addProperty("token", login.getAsJsonObject("data").get("token").getAsString());
        return post(path, body.toString());
    }

    /** Uploads a file to the backend as another client, logged in with this phone and password, would; returns its url. */
    public String uploadAs(String mobile, String password, File file) throws IOException {
        com.google.gson.JsonObject login = com.google.gson.JsonParser.parseString(post("api/user/login",
                "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}")).getAsJsonObject();
        // nanoTime makes a boundary unlikely to occur inside the file's bytes.
        String boundary = "----standin" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // The token field first, then the file part, which carries no Content-Type.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"
                + login.getAsJsonObject("data").get("token").getAsString() + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n\r\n")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        body.write(java.nio.file.Files.readAllBytes(file.toPath()));
        // The closing boundary ends in "--".
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("yingdai.api") + "addons/alioss/index/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        String answer = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
    }

    /** The texts of row `position` of the RecyclerView with this id in the front activity, joined by "|". */
    public String rowText(int listId, int position) {
        StringBuilder out = new StringBuilder();
        texts(row(listId, position), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // Each TextView's text followed by "|", depth-first: texts "充值" and "100.00" give
        // "充值|100.00|".
        if (v instanceof android.widget.TextView) out.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** Posts to the backend as the logged-in app does (its stored token added to the JSON body); returns the answer. */
    public String api(String path, String json) throws IOException {
        com.google.gson.JsonObject body = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        // The token the app stored under "TOKEN"; "" before log-in.
        body.addProperty("token", com.selretro.yingdai.manager.SharedPreferencesManager.INSTANCE.loadString("TOKEN", ""));
        return post(path, body.toString());
    }

    /**
     * The user picks this file in PictureSelector's gallery, which the app has asked to open: the library hands
     * the pick to the app's result listener, as its own gallery screen does on "done".
     */
    public void pick(File file) {
        // The gallery Intent is consumed unstarted, so PictureSelector's screen never runs.
        awaitRequest("com.luck.picture.lib.PictureSelectorActivity");
        com.luck.picture.lib.entity.LocalMedia media = new com.luck.picture.lib.entity.LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setRealPath(file.getAbsolutePath());
        media.setAndroidQToPath(file.getAbsolutePath());
        media.setSize(file.length());
        List<com.luck.picture.lib.entity.LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The static listener that the app set when it opened the gallery takes the pick directly.
        com.luck.picture.lib.config.PictureSelectionConfig.listener.onResult(result);
        ShadowLooper.idleMainLooper();
    }

    /** A real small video file (an MP4 file-type box) in a fresh temporary folder, as a gallery would hold. */
    public static File video() throws IOException {
        File f = new File(java.nio.file.Files.createTempDirectory("gallery").toFile(), "clip.mp4");
        // The first four bytes, big-endian 24, are the box's own length: the whole 24-byte file.
        java.nio.file.Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
        return f;
    }

    /** A real small picture file (a 1x1 PNG) in a fresh temporary folder, as a gallery would hold. */
    public static File photo() throws IOException {
        File f = new File(java.nio.file.Files.createTempDirectory("gallery").toFile(), "photo.png");
        java.nio.file.Files.write(f.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        return f;
    }

    /** Draws the front activity and the dialogs shown over it into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        // The same fixed 720 × 1280 screen that row() lays lists out in.
        int w = 720, h = 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        draw(activity.getWindow().getDecorView(), canvas, w, h, false);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                // Each showing dialog first dims what lies below with black at alpha 0x66 (102 of
                // 255, about 40 %).
                canvas.drawColor(0x66000000);
                draw(d.getWindow().getDecorView(), canvas, w, h, true);
            }
        }
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View v, Canvas canvas, int w, int h, boolean centred) {
        // The activity fills the screen exactly; a dialog is measured at most the screen's size
        // and centred.
        int mode = centred ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        int save = canvas.save();
        if (centred) canvas.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
        v.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * The camera, pointed at the picture that the conference stand-in serves at this path (null: at a blank wall), hands
     * the app's preview callback one NV21 frame of its preview size: the picture's luminance enlarged in its middle. The
     * front screen's preview surface is created first, as its window does when it shows it.
     */
    public void pointCamera(String path) throws IOException {
        android.view.SurfaceView preview = find(front().getWindow().getDecorView(), android.view.SurfaceView.class, null);
        // Creating the surface is what starts the app's preview; skipped when a camera already
        // previews. The callbacks are copied because one may change the list.
        if (DeviceCamera.previewing() == null && preview != null) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        }
        await("camera previewing", () -> DeviceCamera.previewing() != null);
        android.hardware.Camera.Size size = DeviceCamera.previewing().getParameters().getPreviewSize();
        // NV21: a luminance plane of width × height bytes, then interleaved chroma at half that;
        // 640 × 480 gives 307,200 + 153,600 = 460,800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A blank wall: light luminance 200, chroma 128 (no colour).
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 200);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (path != null) {
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(
                    new java.net.URL("http://" + System.getProperty("conference.server") + path));
            // Whole-number enlargement to at most 3/4 of the frame's shorter side: a 100 px
            // picture in 640 × 480 gives 360 / 100 = 3, so 300 px. A picture longer than that side
            // gives 0, and nothing is drawn.
            int scale = Math.min(size.width, size.height) * 3 / 4 / Math.max(picture.getWidth(), picture.getHeight());
            int left = (size.width - picture.getWidth() * scale) / 2, top = (size.height - picture.getHeight() * scale) / 2;
            for (int y = 0; y < picture.getHeight() * scale; y++) {
                for (int x = 0; x < picture.getWidth() * scale; x++) {
                    int rgb = picture.getRGB(x / scale, y / scale);
                    // Luminance by the weights 0.299, 0.587, 0.114, in thousandths; chroma stays
                    // 128, so the picture is grey.
                    frame[(top + y) * size.width + left + x] = (byte) ((299 * (rgb >> 16 & 0xFF) + 587 * (rgb >> 8 & 0xFF) + 114 * (rgb & 0xFF)) / 1000);
                }
            }
        }
        shadowOf(DeviceCamera.previewing()).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
    }

    /** Robolectric's camera, which also tells the host which one is open. Use with @Config(shadows = AppHost.DeviceCamera.class). */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class DeviceCamera extends org.robolectric.shadows.ShadowCamera {
        /**
         * Static, so the host can find the camera without a reference from the app.
         */
        private static android.hardware.Camera last;
        /**
         * Robolectric makes a new Application for each test, so a camera opened in an earlier test
         * never counts.
         */
        private static android.app.Application openedIn;

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open(int id) {
            openedIn = RuntimeEnvironment.getApplication();
            return last = org.robolectric.shadows.ShadowCamera.open(id);
        }

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open() {
            return open(0);
        }

        /** The camera opened last in this run of the app, while it previews; else null. */
        static android.hardware.Camera previewing() {
            return openedIn == RuntimeEnvironment.getApplication() && shadowOf(last).isPreviewing() && !shadowOf(last).isReleased() ? last : null;
        }
    }

    /** The class of the Intent's component (an activity or a service of the app). */
    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> componentClass(Intent intent) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- The system's overlay settings and capture consent, the home screen, services, the device's screen ----

    private final List<ServiceController<? extends android.app.Service>> services = new ArrayList<>();
    /**
     * Set by awaitHome, cleared by tapOverlay; drawScreen shows the home screen while it is set.
     */
    private boolean atHome;

    /** Starts each service that the app asks to start (created once), destroys each it asks to stop or that stops itself. */
    public void followServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<? extends android.app.Service> s = service(i);
            // One instance per class: a later start of the same service reuses it.
            if (s == null) services.add(s = Robolectric.buildService(AppHost.<android.app.Service>componentClass(i), i).create());
            s.startCommand(0, services.size());
        }
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends android.app.Service> s = service(i);
            // A stop for a service that is not running is ignored.
            if (s != null) services.remove(s.destroy());
        }
        // Copied because destroyed services are removed inside the loop.
        for (ServiceController<? extends android.app.Service> s : new ArrayList<>(services))
            if (shadowOf(s.get()).isStoppedBySelf()) services.remove(s.destroy());
    }

    private ServiceController<? extends android.app.Service> service(Intent intent) {
        for (ServiceController<? extends android.app.Service> s : services)
            if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) return s;
        return null;
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : started) if (c.get() == a) return c;
        throw new AssertionError(a + " not started by the host");
    }

    /**
     * The user, in the system's settings screen that the app opened to let it draw over other apps, allows it (the
     * screen offers it to apps whose manifest asks for SYSTEM_ALERT_WINDOW) and goes back: the screen below restarts,
     * then gets the settings' result (none), then resumes, in Android's order.
     */
    public void allowOverlay() throws Exception {
        Intent settings = awaitRequest("overlay settings", i -> android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(i.getAction()));
        Activity caller = front();
        // The caller is stopped while the settings screen covers it.
        ActivityController<? extends Activity> c = controller(caller).pause().stop();
        // The setting can be allowed only when the manifest declares SYSTEM_ALERT_WINDOW.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(declaredPermissions().contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW));
        c.restart();
        // The settings screen answers RESULT_CANCELED with no data.
        shadowOf(caller).receiveResult(settings, Activity.RESULT_CANCELED, null);
        c.resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user agrees in the system's capture-consent dialog that the app opened: it answers RESULT_OK with the
     * projection's binder (EXTRA_MEDIA_PROJECTION) as the system's does, which MediaProjectionManager.getMediaProjection
     * makes the app's MediaProjection of. While the projection runs, the device draws its screen into each virtual
     * display made (15 frames a second) and encodes H.264 for MediaCodec; stopping it releases the displays.
     */
    public void consentToCapture() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The component of the system's consent screen, taken from the Intent the platform builds
        // for it.
        android.content.ComponentName dialog = app.getSystemService(android.media.projection.MediaProjectionManager.class)
                .createScreenCaptureIntent().getComponent();
        Intent consent = awaitRequest("capture consent", i -> dialog.equals(i.getComponent()));
        compatChanges(android.media.projection.MediaProjection.class);
        // Buffers for frames up to 1920 × 1080: 3,110,400 bytes in (YUV 4:2:0), 2,073,600 out.
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(
                1920 * 1080 * 3 / 2, 1920 * 1080, new org.robolectric.shadows.ShadowMediaCodec.CodecConfig.Codec() {
                    private Device.Avc avc;

                    @Override
                    public void onConfigured(android.media.MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        // The encoder is sized by the width and height the app configures.
                        avc = new Device.Avc(format.getInteger(android.media.MediaFormat.KEY_WIDTH), format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
                    }

                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        avc.encode(in, out);
                    }
                }));
        Activity caller = front();
        // Only paused, not stopped, while the consent dialog is over it; the result comes before
        // onResume.
        controller(caller).pause();
        android.os.Bundle answer = new android.os.Bundle();
        // The system's answer: the projection's binder under EXTRA_MEDIA_PROJECTION.
        answer.putBinder(android.media.projection.MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection().asBinder());
        shadowOf(caller).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(answer));
        controller(caller).resume();
        // About 15 frames a second (1000 / 66 ≈ 15). The first run that finds no display ends the
        // loop for good, and no later display restarts it.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Device.Displays.made.isEmpty()) return;
                for (android.hardware.display.VirtualDisplay d : Device.Displays.made) drawScreen(d.getSurface());
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(this, 66);
            }
        });
    }

    /**
     * Android's compat framework for the changes of this class (its compat config in android-all): each is enabled for
     * apps whose target is at least the one the change names. Robolectric's enables them whatever the target.
     */
    private static void compatChanges(Class<?> cls) {
        java.util.Map<Long, Integer> since = new java.util.HashMap<>();
        try (java.io.InputStream in = cls.getResourceAsStream(cls.getSimpleName() + "_compat_config.xml")) {
            java.util.regex.Matcher change = java.util.regex.Pattern.compile("<compat-change[^>]*>")
                    .matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            while (change.find()) {
                java.util.regex.Matcher id = java.util.regex.Pattern.compile(" id=\"(\\d+)\"").matcher(change.group());
                java.util.regex.Matcher target = java.util.regex.Pattern.compile("enableSinceTargetSdk=\"(\\d+)\"").matcher(change.group());
                // A change lacking either attribute stays out of the map, so it counts as enabled.
                if (id.find() && target.find()) since.put(Long.parseLong(id.group(1)), Integer.parseInt(target.group(1)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int target = RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // With enableSinceTargetSdk 34 and target 33, the change is disabled.
                return !since.containsKey(changeId) || target >= since.get(changeId);
            }
        });
    }

    /** Whether a screen capture runs (a virtual display that the device draws its screen into). */
    public boolean capturing() {
        return !Device.Displays.made.isEmpty();
    }

    private android.media.projection.IMediaProjection projection() {
        android.os.Binder binder = new android.os.Binder();
        List<android.media.projection.IMediaProjectionCallback> callbacks = new ArrayList<>();
        android.media.projection.IMediaProjection p = (android.media.projection.IMediaProjection) java.lang.reflect.Proxy.newProxyInstance(
                android.media.projection.IMediaProjection.class.getClassLoader(), new Class<?>[]{android.media.projection.IMediaProjection.class},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        // start and registerCallback both carry the callback as their only
                        // argument.
                        case "start": case "registerCallback": callbacks.add((android.media.projection.IMediaProjectionCallback) args[0]); return null;
                        case "unregisterCallback": callbacks.remove(args[0]); return null;
                        // Releases and clears the displays, which also ends the frame loop, then
                        // tells each callback.
                        case "stop":
                            for (android.hardware.display.VirtualDisplay d : Device.Displays.made) d.release();
                            Device.Displays.made.clear();
                            for (android.media.projection.IMediaProjectionCallback c : callbacks) c.onStop();
                            return null;
                        // The flags the app asked for are kept unchanged.
                        case "applyVirtualDisplayFlags": return args[0];
                        case "canProjectVideo": case "isValid": return true;
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        case "toString": return "the host's screen projection";
                        // Every other method answers false, 0 or null.
                        default: return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        // The binder then answers the proxy for this descriptor, so
        // IMediaProjection.Stub.asInterface returns it directly.
        binder.attachInterface(p, "android.media.projection.IMediaProjection");
        return p;
    }

    /** The device's screen into this surface: the home screen or the app's screen in front, under the windows over other apps. */
    private void drawScreen(android.view.Surface surface) {
        // Skips a display whose surface is gone or released.
        if (surface == null || !surface.isValid()) return;
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(atHome ? Color.DKGRAY : Color.WHITE);
        // The decor is drawn at its current layout; it is not measured here.
        if (!atHome && front() != null) front().getWindow().getDecorView().draw(canvas);
        for (View w : overlays()) {
            int save = canvas.save();
            // Each overlay at its window position (x, y).
            canvas.translate(((android.view.WindowManager.LayoutParams) w.getLayoutParams()).x, ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).y);
            w.draw(canvas);
            canvas.restoreToCount(save);
        }
        surface.unlockCanvasAndPost(canvas);
    }

    /** The windows that the app shows over other apps (TYPE_APPLICATION_OVERLAY). */
    public List<View> overlays() {
        List<View> out = new ArrayList<>();
        android.view.WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews())
            if (((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) out.add(v);
        return out;
    }

    /**
     * Waits until the app asks for the home screen: the launcher comes to the front, the app's screen in front stops,
     * and the app goes to the background (perceptible while it shows a window over other apps).
     */
    public void awaitHome() {
        // The home Intent is consumed unstarted.
        awaitRequest("home screen", i -> i.hasCategory(Intent.CATEGORY_HOME));
        // Stopped but still in the list, so front() keeps answering it while at home.
        controller(front()).pause().stop();
        atHome = true;
        // Cached without an overlay window, perceptible while one shows.
        importance(overlays().isEmpty() ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE);
    }

    private static void importance(int importance) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (android.app.ActivityManager.RunningAppProcessInfo p : app.getSystemService(android.app.ActivityManager.class).getRunningAppProcesses())
            if (p.processName.equals(app.getPackageName())) p.importance = importance;
    }

    /**
     * Taps the view with this id name in the app's window over other apps. An activity that the app then asks for comes
     * to the front as Android brings it: the one on top, when it is of that class and singleTop in the manifest (or the
     * Intent says so), gets the Intent (onNewIntent) and restarts; the app is in the foreground again. Returns the front.
     */
    public Activity tapOverlay(String name) throws Exception {
        View v = null;
        // The first overlay window that holds a view of that id wins.
        for (View w : overlays()) if ((v = w.findViewById(id(name))) != null) break;
        if (v == null) throw new AssertionError("no window over other apps with " + name);
        v.performClick();
        ShadowLooper.idleMainLooper();
        // Only the first activity asked for is handled here; later requests wait for follow().
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return front();
        Activity top = front();
        // Reused only while at home: awaitHome stopped it, so onNewIntent, restart and resume
        // follow in that order.
        if (atHome && top.getClass().getName().equals(next.getComponent().getClassName()) && singleTop(next)) {
            controller(top).newIntent(next).restart().resume();
        } else {
            launch(next);
        }
        atHome = false;
        importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ShadowLooper.idleMainLooper();
        return front();
    }
}
