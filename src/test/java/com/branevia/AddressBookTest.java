package com.branevia;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.activity.H323Activity;
import com.branevia.activity.HomeAddressAddActivity;
import com.branevia.activity.HomeCallActivity;
import com.selretro.yingdai.host.AppHost;
import com.selretro.yingdai.host.RealSleep;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.branevia.ConferenceHomeTest.home;
import static com.branevia.ConferenceHomeTest.text;
import static com.branevia.ConferenceHomeTest.texts;
import static com.branevia.ConferenceHomeTest.type;
import static com.selretro.yingdai.host.AppHost.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The address book: add (an entry without an address is refused), edit, call and remove an entry from the call screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class AddressBookTest {
    private final AppHost host = new AppHost(false);

    @After
    public void stop() {
        host.stopStandIns();
    }

    /** Taps the view showing this text inside the row (a swipe menu button, once the row is swiped open). */
    static void tapText(View v, String label) {
        View found = find(v, label);
        if (found == null) throw new AssertionError("no " + label);
        found.performClick();
        // This runs the work the click posted before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String label) {
        // getText is a CharSequence, possibly styled, so contentEquals is used instead of equals.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View row(ListView list, int position) {
        // This builds a fresh row with no convertView. Its menu buttons exist even while the row
        // is closed, so performClick reaches them without a swipe.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addEditCallAndRemoveAnAddress() throws Exception {
        host.startStandIns();
        AppHost.soundsPlayable("call_active", "call_answer");
        home(host);
        host.click(id("home_tv_call"));
        HomeCallActivity calls = host.awaitFront(HomeCallActivity.class);
        host.click(id("tab_head_tv_address"));
        host.click(id("itc_tab_add"));
        HomeAddressAddActivity add = host.awaitFront(HomeAddressAddActivity.class);
        type(add, "address_add_name", "Lab room");
        host.click(id("address_add_btn_save"));
        // Saving with a name but neither an IP nor a number is refused with a toast.
        assertEquals(text("address_ip_e164_error"), ShadowToast.getTextOfLatestToast());
        type(add, "address_add_et_ip", "127.0.0.1");
        host.click(id("address_add_btn_save"));
        host.returnFrom(add);

        ListView addresses = calls.findViewById(id("dial_local_rb"));
        // The list may refresh only after the add screen has closed, hence the wait.
        host.await("address listed", () -> addresses.getAdapter().getCount() == 1);
        assertTrue(texts(row(addresses, 0)).toString().contains("Lab room"));
        tapText(row(addresses, 0), text("edit"));
        HomeAddressAddActivity edit = host.awaitFront(HomeAddressAddActivity.class);
        assertEquals("127.0.0.1", ((TextView) edit.findViewById(id("address_add_et_ip"))).getText().toString());
        type(edit, "address_add_name", "Lab 2");
        type(edit, "address_add_et_ip", "");
        type(edit, "address_add_et_number", "6002"); // no IP: the call goes to the E.164 number
        host.click(id("address_add_btn_save"));
        host.returnFrom(edit);
        host.await("address renamed", () -> texts(row(addresses, 0)).toString().contains("Lab 2"));

        ((ViewGroup) row(addresses, 0)).getChildAt(1).performClick(); // the row itself, under its swipe menu
        H323Activity inCall = host.awaitFront(H323Activity.class);
        host.click(id("conference_menu_tv_hang_up"));
        host.returnFrom(inCall);
        ListView records = calls.findViewById(id("call_dail_sv_records"));
        // The record carries the E.164 number, since the address no longer has an IP.
        host.await("call to 6002 recorded", () -> records.getAdapter().getCount() == 1
                && texts(row(records, 0)).toString().contains("6002"));

        tapText(row(addresses, 0), text("delete"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await("address removed", () -> addresses.getAdapter().getCount() == 0);
    }
}
