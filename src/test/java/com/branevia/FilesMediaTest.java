package com.branevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import app.conference.MeetingController;
import app.constants.AppConstants;
import app.model.MeetingTypes.ToggleAction;

import com.branevia.activity.VcsActivity;
import com.branevia.activity.home.HomePhotoVideoActivity;
import com.branevia.activity.home.HomeUploadActivity;
import com.branevia.api.jni.Absphone;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.Device;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.branevia.ConferenceHomeTest.text;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the conference home a photo and a clip are taken and uploaded; in a meeting a file of the phone is
 * shared, downloaded and removed, and the screen is shared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealSleep.class, Device.Recorder.class, Device.Displays.class, Device.Readers.class, Device.Images.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesMediaTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** The row of the file list with this id that shows this name, or null. */
    static View fileRow(Activity a, String list, String name) {
        ListView files = a.findViewById(id(list));
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            if (MeetingTest.texts(row).contains(name)) return row;
        }
        return null;
    }

    static void tap(View row, String action) {
        row.findViewById(id(action)).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void photosClipsAndFilesAreSentAndTheScreenShared() throws Exception {
        VoteSignTest.meetingServer(host);
        MeetingTest.cameras();
        ConferenceHomeTest.homeLoggedIn(host, "alice", "secret1", false);

        // From the conference home: photos and clips.
        host.click(id("home_tv_phone"));
        HomeUploadActivity upload = host.awaitFront(HomeUploadActivity.class);
        GridView grid = upload.findViewById(id("gv_home_video"));
        host.click(id("but_upload"));
        assertEquals(text("home_not_upload_file"), ShadowToast.getTextOfLatestToast());

        // A photo: the camera app answers with the picture it took.
        host.click(id("photo_ib_phone"));
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(1, grid.getAdapter().getCount());
        // Another, which the camera app writes to the file it was given and answers with a thumbnail too: the photo is kept.
        host.run(10); // photos are named by the clock
        host.click(id("photo_ib_phone"));
        camera = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (java.io.OutputStream out = upload.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg.toByteArray());
        }
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(2, grid.getAdapter().getCount());
        boolean kept = false;
        for (File photo : new File(AppConstants.StoragePath.GRID_TMP_DIR).listFiles((dir, name) -> name.endsWith(".jpg"))) {
            kept |= java.util.Arrays.equals(jpeg.toByteArray(), Files.readAllBytes(photo.toPath()));
        }
        assertTrue(kept);

        // A clip: recording starts and stops after 100 ms; the clip, the camera's 3 frames at 30 a second, is listed too.
        host.click(id("photo_ib_video"));
        HomePhotoVideoActivity recorder = host.awaitFront(HomePhotoVideoActivity.class);
        host.click(id("photo_video_ib_record"));
        assertEquals(View.GONE, recorder.findViewById(id("photo_video_ib_camera")).getVisibility());
        host.run(100);
        host.click(id("photo_video_ib_record"));
        host.returnFrom(recorder);
        assertEquals(3, grid.getAdapter().getCount());
        File[] clips = new File(AppConstants.StoragePath.GRID_TMP_DIR).listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, clips.length);
        assertEquals(3, MovieCreator.build(clips[0].getPath()).getTracks().get(0).getSamples().size());

        // All three go to the server as one batch, and leave the list.
        host.click(id("but_upload"));
        host.await("uploaded", () -> text("file_upload_success").replace("{0}", text("home_phone")).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, host.conference.photoUploads().size());
        assertEquals(0, grid.getAdapter().getCount());
        host.click(id("iv_back"));
        host.returnFrom(upload);

        // In a meeting: files.
        VcsActivity vcs = VoteSignTest.joinFromHome(host);
        File report = new File(AppConstants.StoragePath.DOWNLOAD_DIR, "report.txt");
        Files.write(report.toPath(), "quarterly numbers".getBytes(StandardCharsets.UTF_8));

        // Shared from the phone's files: it is then on the meeting's share list.
        MeetingTest.more(host, "me_file");
        host.click(id("file_ll_tabbar_download"));
        host.await("local file listed", () -> fileRow(vcs, "file_lv_download", "report.txt") != null);
        tap(fileRow(vcs, "file_lv_download", "report.txt"), "file_iv_upload");
        host.await("uploaded", () -> text("file_upload_success").replace("{0}", "report.txt").equals(ShadowToast.getTextOfLatestToast()));
        host.click(id("file_ll_tabbar_sharing"));
        host.await("shared", () -> fileRow(vcs, "file_lv_share", "report.txt") != null);

        // The local copy removed, then downloaded again from the share list.
        host.click(id("file_ll_tabbar_download"));
        host.await("local file listed", () -> fileRow(vcs, "file_lv_download", "report.txt") != null);
        tap(fileRow(vcs, "file_lv_download", "report.txt"), "file_iv_remove");
        VoteSignTest.confirm();
        host.await("local copy gone", () -> fileRow(vcs, "file_lv_download", "report.txt") == null);
        assertFalse(report.exists());
        host.click(id("file_ll_tabbar_sharing"));
        host.await("shared", () -> fileRow(vcs, "file_lv_share", "report.txt") != null);
        tap(fileRow(vcs, "file_lv_share", "report.txt"), "file_iv_download");
        host.await("downloaded", () -> text("file_download_success").replace("{0}", "report.txt").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("quarterly numbers", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));

        // Removed from the meeting: the share list no longer has it.
        tap(fileRow(vcs, "file_lv_share", "report.txt"), "file_iv_remove");
        VoteSignTest.confirm();
        host.await("unshared", () -> fileRow(vcs, "file_lv_share", "report.txt") == null);
        assertTrue(report.exists());
        host.click(id("file_rl_back"));

        // Screen share: the user lets the app draw over other apps and agrees to the capture. The aux stream starts, the
        // screen's frames reach the library on it, and the meeting screen goes to the background under the floating window.
        MeetingTest.more(host, "menu_aux_start");
        host.allowOverlay();
        host.consentToCapture();
        assertEquals(text("aux_start"), ShadowToast.getTextOfLatestToast());
        assertEquals(ToggleAction.START, MeetingController.getInstance().getAuxStatus());
        host.awaitHome();
        assertTrue(host.overlays().get(0).isShown());
        host.await("aux frames sent", () -> Absphone.getInstance().h264Frames(1) >= 2);

        // Tapping the window brings the same meeting screen back; stopping the share stops the capture, the aux stream
        // and the window.
        assertEquals(vcs, host.tapOverlay("float_window_iv_aux"));
        MeetingTest.more(host, "menu_aux_stop");
        assertEquals(text("aux_stop"), ShadowToast.getTextOfLatestToast());
        assertEquals(ToggleAction.STOP, MeetingController.getInstance().getAuxStatus());
        assertFalse(host.capturing());
        host.await("window closed", () -> host.overlays().isEmpty());
    }
}
