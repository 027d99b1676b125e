package com.selretro.yingdai;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.selretro.yingdai.activity.CreditScoreActivity;
import com.selretro.yingdai.activity.EducationActivity;
import com.selretro.yingdai.activity.ProfessionActivity;
import com.selretro.yingdai.activity.TrainActivity;
import com.selretro.yingdai.activity.VerifiedActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job Y11 from the start: credit score, real-name verification with two ID photos, education, profession, training. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    @Test
    public void sentFormsRaiseTheCreditScore() throws Exception {
        host.startStandIns();
        host.startLoggedIn("13900001101", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.click(id("rbMy"));
        host.click(id("llCreditScore"));
        Activity credit = host.awaitFront(CreditScoreActivity.class);
        host.await("score", () -> text(credit, "tvCreditScore").equals("60") && text(credit, "tvVerified").equals("立即认证"));
        assertEquals("普通会员", text(credit, "tvType"));
        assertEquals("认证后可得20积分", text(credit, "tvSmrz"));

        host.click(id("tvVerified"));
        VerifiedActivity verified = host.awaitFront(VerifiedActivity.class);
        type(verified, "etName", "王五");
        host.click(id("cbNv"));
        type(verified, "etIdNumber", "330106199001011234");
        type(verified, "etAddress", "杭州市西湖区文三路3号");
        upload("ivImg", verified::getImage1);
        upload("ivImg1", verified::getImage2);
        host.click(id("tvSubmit"));
        awaitToast("提交成功");
        back();

        host.click(id("tvEducation"));
        EducationActivity education = host.awaitFront(EducationActivity.class);
        String[][] fields = {{"etName", "王五"}, {"etEducation", "本科"}, {"etIdNumber", "330106199001011234"},
                {"etSchool", "浙江大学"}, {"etRYear", "2008"}, {"etMajor", "法学"}, {"etBYear", "2012"}};
        for (String[] f : fields) type(education, f[0], f[1]);
        host.click(id("tvSubmit"));
        awaitToast("请填写完整信息"); // no certificate photo yet
        upload("ivImg", education::getImage);
        host.click(id("tvSubmit"));
        host.await("sent", () -> !ShadowDialog.getLatestDialog().isShowing()); // the screen shows nothing else
        back();

        host.click(id("tvProfession"));
        Activity profession = host.awaitFront(ProfessionActivity.class);
        type(profession, "etName", "王五");
        type(profession, "etOccupation", "律师");
        type(profession, "etCompany", "正言律所");
        type(profession, "etAddress", "杭州市西湖区文三路1号");
        host.click(id("tvSubmit"));
        host.await("profession sent", profession::isFinishing);
        host.destroyFinished();

        host.click(id("tvTrain"));
        TrainActivity train = host.awaitFront(TrainActivity.class);
        upload("ivWTsxy", train::getImage1);
        upload("ivDdgy", train::getImage2);
        upload("ivDdjs", train::getImage3);
        upload("ivHssy", train::getImage4);
        host.click(id("tvSubmit"));
        host.await("training sent", train::isFinishing);
        host.destroyFinished();
        back();

        host.click(id("llCreditScore"));
        Activity after = host.awaitFront(CreditScoreActivity.class);
        host.await("new score", () -> text(after, "tvCreditScore").equals("120") && text(after, "tvTrain").equals("已认证"));
        assertEquals("金牌会员", text(after, "tvType"));
        for (String done : new String[]{"tvVerified", "tvEducation", "tvProfession"}) assertEquals("已认证", text(after, done));
    }

    /** Taps the photo slot, picks a photo in the gallery and waits until the app has uploaded it. */
    private void upload(String slot, Supplier<String> uploaded) throws Exception {
        Thread.sleep(850); // a user's pause: PictureSelector ignores a second open within 800 ms of the last
        host.click(id(slot));
        host.pick(AppHost.photo());
        host.await(slot + " uploaded", () -> !uploaded.get().isEmpty());
    }

    /** The back arrow of the screen in front; Android then destroys the finished screen. */
    private void back() {
        host.click(id("ivReturn"));
        host.destroyFinished();
    }

    private static void type(Activity a, String name, String value) {
        ((TextView) a.findViewById(id(name))).setText(value);
    }

    private static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(name))).getText().toString();
    }

    private void awaitToast(String text) {
        host.await("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
