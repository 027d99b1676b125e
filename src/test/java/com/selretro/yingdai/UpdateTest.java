package com.selretro.yingdai;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.version.ApkDownloadDialog;
import com.selretro.yingdai.version.ApkVersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job Y16 from the start: the update check on the main screen, the download and the hand-over to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final AppHost host = new AppHost(false);

    @Before
    public void start() throws Exception {
        host.startStandIns();
    }

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        host.startLoggedIn("13900000161", "secret1");
        host.await("update dialog", () -> shown(ApkVersionDialog.class) != null);
        Dialog offer = shown(ApkVersionDialog.class);
        assertEquals("版本：1.2.6", ((TextView) offer.findViewById(id("version"))).getText().toString());
        assertEquals("新增视频会议\n修复已知问题", ((TextView) offer.findViewById(id("description"))).getText().toString());
        offer.findViewById(id("update")).performClick();
        assertTrue(shown(ApkDownloadDialog.class) != null);
        Intent install = null;
        for (long end = System.currentTimeMillis() + 10_000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("1.2.6.apk", install.getData().getLastPathSegment());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.2.6.apk");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("version.json", zip.getNextEntry().getName());
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("\"versionName\":\"1.2.6\""));
        }
        assertTrue(shown(ApkDownloadDialog.class) == null);
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        host.backend.setApkCode(25);
        host.startLoggedIn("13900000162", "secret1");
        long end = System.currentTimeMillis() + 2000;
        host.await("the check's answer", () -> System.currentTimeMillis() > end);
        assertFalse(shown(ApkVersionDialog.class) != null);
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }
}
