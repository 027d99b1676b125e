/*
 * The app's update check runs right after login, and three cases are checked. A newer version is
 * offered, downloaded and handed to the package installer. A download cancelled after its thread
 * ended but before its result reached the main thread is neither installed nor kept. An installed
 * build equal to the server's shows no offer. Downloads run on ApkDownloadThread outside
 * Robolectric's main looper, so the tests wait in real time or join that thread and then idle the
 * looper so posted results run.
 */
package com.selretro.yingdai;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.version.APkVersion;
import com.selretro.yingdai.version.ApkDownloadDialog;
import com.selretro.yingdai.version.ApkDownloadThread;
import com.selretro.yingdai.version.ApkVersionDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipInputStream;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start: the update check on the main screen, the download and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        host.startLoggedIn("13900000161", "secret1");
        host.await("update dialog", () -> showing(ApkVersionDialog.class) != null);
        Dialog offer = showing(ApkVersionDialog.class);
        assertEquals("版本：1.2.6", ((TextView) offer.findViewById(id("version"))).getText().toString());
        assertEquals("新增视频会议\n修复已知问题", ((TextView) offer.findViewById(id("description"))).getText().toString());
        // 300 dp converted to pixels through the display density, with a tolerance of 1 px.
        assertEquals("the offer keeps its layout's width", 300 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density,
                ((View) offer.findViewById(id("version")).getParent()).getLayoutParams().width, 1);
        offer.findViewById(id("update")).performClick();
        assertTrue(showing(ApkDownloadDialog.class) != null);
        Intent install = null;
        // Polls for up to 10 s of real time, every 20 ms, idling the main looper so the download's
        // posted result can start the installer intent.
        for (long end = System.currentTimeMillis() + 10_000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the offered version name, 1.2.6 giving 1.2.6.apk.
        assertEquals("1.2.6.apk", install.getData().getLastPathSegment());
        assertTrue(AppHost.installerAccepts());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.2.6.apk");
        // The served package is a zip whose first entry is version.json carrying the same
        // versionName, which shows the file holds the server's bytes.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("version.json", zip.getNextEntry().getName());
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("\"versionName\":\"1.2.6\""));
        }
        assertTrue(showing(ApkDownloadDialog.class) == null);
    }

    /** 取消下载 pressed after the download has ended but before its answer reached the screen. */
    @Test
    public void cancelledDownloadIsNotInstalled() throws Exception {
        host.startLoggedIn("13900000163", "secret1");
        host.await("update dialog", () -> showing(ApkVersionDialog.class) != null);
        showing(ApkVersionDialog.class).findViewById(id("update")).performClick();
        // Joining every ApkDownloadThread makes sure the download has ended; its result has been
        // posted but not yet run, since the main looper has not been idled.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof ApkDownloadThread) t.join();
        showing(ApkDownloadDialog.class).findViewById(id("btnCancel")).performClick();
        // Only now does the posted download result run, after the cancel, so it must find the
        // download cancelled.
        ShadowLooper.idleMainLooper();
        assertFalse("下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.2.6.apk").exists());
    }

    /** An installed build as new as the server's (26, above the manifest's 25): the dialog is looked for once the app's own observer of the check has taken the answer on the main thread. */
    @Test
    public void sameVersionShowsNothing() throws Exception {
        // The installed versionCode and the backend's version code are both set to 26, so the
        // check finds nothing newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 26;
        host.backend.setApkCode(26);
        AtomicBoolean handled = new AtomicBoolean();
        // A global hook wraps every observer at subscribe time and forwards each signal unchanged.
        // Because observer.onNext runs first, the flag is set only after the app's own handler has
        // taken an APkVersion on the main thread.
        RxJavaPlugins.setOnObservableSubscribe((source, observer) -> new Observer<Object>() {
            public void onSubscribe(Disposable d) { observer.onSubscribe(d); }
            public void onNext(Object t) {
                observer.onNext(t);
                if (t instanceof APkVersion && Looper.myLooper() == Looper.getMainLooper()) handled.set(true);
            }
            public void onError(Throwable e) { observer.onError(e); }
            public void onComplete() { observer.onComplete(); }
        });
        host.startLoggedIn("13900000162", "secret1");
        host.await("the app has taken the version answer", handled::get);
        // The hook is global RxJava state, so it is cleared before the assertion and does not wrap
        // later subscriptions.
        RxJavaPlugins.reset();
        assertFalse(showing(ApkVersionDialog.class) != null);
    }
}
