/*
 * Walks a new user through the four credit forms and checks that the credit score screen reflects
 * them. Each form is opened from CreditScoreActivity, filled with type and with photo uploads
 * through upload, and then sent. Verification and education confirm with a toast; profession and
 * training confirm by finishing their screen, after which destroyFinished is called. A second
 * CreditScoreActivity, opened at the end, is read for the new score, the member level and the done
 * labels.
 */
package com.selretro.yingdai;

import android.app.Activity;

import com.selretro.yingdai.activity.CreditScoreActivity;
import com.selretro.yingdai.activity.EducationActivity;
import com.selretro.yingdai.activity.ProfessionActivity;
import com.selretro.yingdai.activity.TrainActivity;
import com.selretro.yingdai.activity.VerifiedActivity;
import com.selretro.yingdai.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

import static com.selretro.yingdai.host.AppHost.id;
import static com.selretro.yingdai.host.AppHost.text;
import static com.selretro.yingdai.host.AppHost.type;
import static org.junit.Assert.assertEquals;

/** From the start: credit score, real-name verification with two ID photos, education, profession, training. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {
    @Rule
    public final AppHost host = new AppHost(false);

    @Test
    public void sentFormsRaiseTheCreditScore() throws Exception {
        host.startLoggedIn("13900001101", "secret1");
        host.click(id("rbMy"));
        host.click(id("llCreditScore"));
        Activity credit = host.awaitFront(CreditScoreActivity.class);
        // A fresh user starts at 60 with verification still open.
        host.await("score", () -> text(credit, "tvCreditScore").equals("60") && text(credit, "tvVerified").equals("立即认证"));
        assertEquals("普通会员", text(credit, "tvType"));
        // Verification offers 20 points. The final score of 120 lies 60 above this start.
        host.await("verification points", () -> text(credit, "tvSmrz").equals("认证后可得20积分"));

        host.click(id("tvVerified"));
        VerifiedActivity verified = host.awaitFront(VerifiedActivity.class);
        type(verified, "etName", "王五");
        host.click(id("cbNv"));
        type(verified, "etIdNumber", "330106199001011234");
        type(verified, "etAddress", "杭州市西湖区文三路3号");
        // Each ID photo slot is confirmed through its own getter before the form is sent.
        upload("ivImg", verified::getImage1);
        upload("ivImg1", verified::getImage2);
        host.click(id("tvSubmit"));
        host.awaitToast("提交成功");
        host.back();

        host.click(id("tvEducation"));
        EducationActivity education = host.awaitFront(EducationActivity.class);
        String[][] fields = {{"etName", "王五"}, {"etEducation", "本科"}, {"etIdNumber", "330106199001011234"},
                {"etSchool", "浙江大学"}, {"etRYear", "2008"}, {"etMajor", "法学"}, {"etBYear", "2012"}};
        for (String[] f : fields) type(education, f[0], f[1]);
        host.click(id("tvSubmit"));
        // All seven text fields are filled before this first submit. The same screen accepts the
        // form once the photo is uploaded.
        host.awaitToast("请填写完整信息"); // no certificate photo yet
        upload("ivImg", education::getImage);
        host.click(id("tvSubmit"));
        host.awaitToast("提交成功");
        // After success, education closes by itself and brings the credit screen back without a
        // back press, unlike verification above.
        host.awaitFront(CreditScoreActivity.class);

        host.click(id("tvProfession"));
        Activity profession = host.awaitFront(ProfessionActivity.class);
        type(profession, "etName", "王五");
        type(profession, "etOccupation", "律师");
        type(profession, "etCompany", "正言律所");
        type(profession, "etAddress", "杭州市西湖区文三路1号");
        host.click(id("tvSubmit"));
        // Profession gives no toast to wait on, so its screen finishing is taken as the sign of
        // success; training below works the same way.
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
        // The old credit screen is left, and a new one is opened whose load must show the raised
        // score.
        host.back();

        host.click(id("llCreditScore"));
        Activity after = host.awaitFront(CreditScoreActivity.class);
        // 60 becomes 120, and the member level changes from 普通会员 to 金牌会员.
        host.await("new score", () -> text(after, "tvCreditScore").equals("120") && text(after, "tvTrain").equals("已认证"));
        assertEquals("金牌会员", text(after, "tvType"));
        for (String done : new String[]{"tvVerified", "tvEducation", "tvProfession"}) assertEquals("已认证", text(after, done));
    }

    /** Taps the photo slot, picks a photo in the gallery and waits until the app has uploaded it. */
    private void upload(String slot, Supplier<String> uploaded) throws Exception {
        host.pickPhoto(slot);
        // The getter's value counts as uploaded once it is not empty; isEmpty is called on it, so
        // it must not be null meanwhile.
        host.await(slot + " uploaded", () -> !uploaded.get().isEmpty());
    }
}
