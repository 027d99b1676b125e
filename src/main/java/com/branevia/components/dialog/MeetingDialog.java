/*
 * Asks the user how to enter one meeting, fixed at construction, and hands the choice to a
 * listener. onCreate wires both option rows to this dialog's own click handler. A click on the
 * join row or the live row calls the matching listener method with that same meeting, then the
 * dialog closes. The listener must be set before the user taps, because a click with no listener
 * returns early and the dialog stays open.
 */
package com.branevia.components.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;

/**
 * 会议入会方式选择对话框
 */
public class MeetingDialog extends AlertDialog implements View.OnClickListener {
    private OnDialogMeetingListener onDialogMeetingListener;
    private final ITCMeeting mMeeting;

    public MeetingDialog(Context context, ITCMeeting meeting) {
        super(context);
        mMeeting = meeting;
    }

    @Override
    public void onClick(View v) {
        if (onDialogMeetingListener == null) {
            return;
        }
        // Any other view id calls neither listener method but still falls through to dismiss.
        int id = v.getId();
        if (id == R.id.dialog_meeting_ll_join) {
            onDialogMeetingListener.onDialogJoinMeeting(mMeeting);
        } else if (id == R.id.dialog_meeting_ll_live) {
            onDialogMeetingListener.onDialogJoinLive(mMeeting);
        }
        // Reached for every click once a listener exists, so the dialog closes after either
        // choice.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_meeting_select);
        LinearLayout llJoin = findViewById(R.id.dialog_meeting_ll_join);
        LinearLayout llLive = findViewById(R.id.dialog_meeting_ll_live);
        llJoin.setOnClickListener(this);
        llLive.setOnClickListener(this);
    }

    public void setOnDialogMeetingListener (OnDialogMeetingListener dialogMeetingListener) {
        this.onDialogMeetingListener = dialogMeetingListener;
    }

    public interface OnDialogMeetingListener {
        void onDialogJoinMeeting (ITCMeeting meeting);
        void onDialogJoinLive (ITCMeeting meeting);
    }

}
