/*
 * Runs the meeting list tab: it fills a MeetingListAdapter from MeetingController and refilters it
 * by the search text on every edit. A waiting view replaces the list when there is no user or no
 * meeting. Tapping a meeting without a live address runs the status, capacity and password checks
 * and joins. A meeting with a live address opens a MeetingDialog whose join and live choices call
 * back here. The details action opens the details screen with the meeting id.
 */
package app.home;

import app.conference.adapter.MeetingListAdapter;
import app.conference.adapter.MeetingListAdapter.MeetingClickListener;
import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes.FileStatus;
import app.prefs.ToastUtil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branevia.activity.ITCActivity;
import com.branevia.activity.MeetingDetailsActivity;
import com.branevia.api.model.ITCMeeting;
import com.branevia.components.dialog.MeetingDialog;
import com.branevia.components.dialog.MeetingDialog.OnDialogMeetingListener;
import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 会议列表
 *
 */
public class MeetingListController implements View.OnClickListener, MeetingClickListener, OnDialogMeetingListener, TextWatcher {
    private final MeetingController conferenceManager;
    private final ITCActivity activity;
    private ListView meetingList;
    private MeetingListAdapter adapter;
    private LinearLayout waitingLayout, searchLayout;
    private EditText searchInput;
    private ImageView clearButton;
    /**
     * The one MeetingDialog currently open; it is replaced on each tap of a meeting with a live
     * address.
     */
    private MeetingDialog meetingDialog;

    public MeetingListController(ITCActivity activity) {
        this.activity = activity;
        conferenceManager = MeetingController.getInstance();
        initViews();
    }

    private void initViews() {
        List<ITCMeeting> meetings = conferenceManager.fetchMeetings();
        meetingList = activity.findViewById(R.id.meeting_lv_list);
        adapter = new MeetingListAdapter(activity, meetings);
        adapter.setListener(this);
        meetingList.setAdapter(adapter);
        waitingLayout = activity.findViewById(R.id.meeting_ll_waiting);
        searchLayout = activity.findViewById(R.id.meeting_ll_search);
        // The waiting view replaces both the list and the search bar when no user is logged in or
        // the fetched list is empty.
        boolean tagWaiting = conferenceManager.getRtmpStatus() == null || meetings.isEmpty();
        if (tagWaiting) {
            waitingLayout.setVisibility(View.VISIBLE);
            meetingList.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        } else {
            waitingLayout.setVisibility(View.GONE);
            meetingList.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }
        searchInput = activity.findViewById(R.id.meeting_et_search);
        searchInput.addTextChangedListener(this);
        clearButton = activity.findViewById(R.id.meeting_iv_remove);
        clearButton.setOnClickListener(this);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void verifyPasswordAndJoin(EditText passwordInput, ITCMeeting meeting, DialogInterface dialog, int which) {
        String inputPwd = passwordInput.getText().toString();
        // The typed text must equal the stored password exactly, case included. On a mismatch only
        // a toast is shown, and the user has to tap the meeting again.
        if (meeting.getPassword().equals(inputPwd)) {
            conferenceManager.joinMeeting(meeting);
        } else {
            ToastUtil.showToast(activity, R.string.meeting_password_error);
        }
    }

    /**
     * 加入会议
     */
    private void joinMeeting(ITCMeeting meeting) {
        // Checks run in order: the meeting must be WORKING, then not full (capacity 10 with 10
        // online is refused), and only then is the password considered.
        if (meeting.getStatus() != FileStatus.WORKING) {
            ToastUtil.showToast(activity, R.string.meeting_unworking);
        } else if (meeting.getOnline() >= meeting.getCapacity()) {
            ToastUtil.showToast(activity, R.string.meeting_join_failed_full);
        } else {
            // An empty password joins directly; otherwise a dialog with a plain EditText asks for
            // it, and the positive button checks it.
            if (SystemUtils.isEmpty(meeting.getPassword())) {
                conferenceManager.joinMeeting(meeting);
            } else {
                EditText editText = new EditText(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.meeting_password_hint);
                builder.setView(editText);
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
                builder.setPositiveButton(R.string.determine, (dialog, which) -> verifyPasswordAndJoin(editText, meeting, dialog, which));
                builder.show();
            }
        }
    }

    @Override
    public void onDetailsClick(ITCMeeting meeting) {
        Intent intent = new Intent(activity, MeetingDetailsActivity.class);
        intent.putExtra("mt_id", meeting.getMt_id());
        activity.startActivity(intent);
    }

    /**
     * 更新会议列表
     */
    public void refreshList(List<ITCMeeting> meetings) {
        if (adapter == null) {
            return;
        }

        // A null argument means reloading from MeetingController, which is how tab switches and
        // search edits call this method.
        if (meetings == null) {
            meetings = conferenceManager.fetchMeetings();
        }

        String searchText = searchInput.getText().toString();
        List<ITCMeeting> showList;
        if (SystemUtils.isEmpty(searchText)) {
            showList = meetings;
        } else {
            // Both sides are lowercased with Locale.ENGLISH and matched as a substring, so "team"
            // finds "Weekly Team Sync".
            searchText = searchText.toLowerCase(Locale.ENGLISH);
            showList = new ArrayList<>();
            for (ITCMeeting meeting : meetings) {
                String meetingName = meeting.getName().toLowerCase(Locale.ENGLISH);
                if (meetingName.contains(searchText)) {
                    showList.add(meeting);
                }
            }
        }
        adapter.setMeetings(showList);

        // Decided from the full list, not the filtered one, so a search that matches nothing still
        // shows the empty list and the search bar for editing.
        boolean tagWaiting = conferenceManager.getRtmpStatus() == null || meetings.isEmpty();
        if (tagWaiting) {
            waitingLayout.setVisibility(View.VISIBLE);
            meetingList.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        } else {
            waitingLayout.setVisibility(View.GONE);
            meetingList.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.meeting_iv_remove) {
            // Clearing the text triggers onTextChanged, which reloads the full list and hides this
            // button.
            searchInput.setText("");
        }
    }

    @Override
    public void onItemClick(ITCMeeting meeting) {
        // Meetings without a live address skip the dialog and go straight to the join checks.
        if (SystemUtils.isEmpty(meeting.getLiveAddress())) {
            joinMeeting(meeting);
        } else {
            // Any dialog left from an earlier tap is dismissed first, so only one stays open.
            if (meetingDialog != null) {
                meetingDialog.dismiss();
                meetingDialog = null;
            }
            meetingDialog = new MeetingDialog(activity, meeting);
            meetingDialog.setOnDialogMeetingListener(this);
            meetingDialog.show();
        }
    }

    @Override
    public void onDialogJoinMeeting(ITCMeeting meeting) {
        joinMeeting(meeting);
    }

    @Override
    public void onDialogJoinLive(ITCMeeting meeting) {
        // Joining the live stream sends an invite result for the meeting number directly; the
        // status, capacity and password checks in joinMeeting are not applied.
        conferenceManager.sendInviteResult(meeting.getNumber(), "", null, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Refilters from a fresh fetch on every keystroke, then shows the clear button only while
        // the text is non-empty.
        refreshList(null);
        String str = s.toString();
        int visibility = SystemUtils.isEmpty(str) ? View.GONE : View.VISIBLE;
        clearButton.setVisibility(visibility);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
