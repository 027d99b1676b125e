/*
 * Shows who chose one option of a vote. The option's text and count come from the passed
 * VoteOption. The list of users is requested from the controller and arrives in onRecordsLoaded,
 * which fills an avatar adapter that starts empty. The back button returns to the voting panel for
 * the same vote.
 */
package app.conference2;

import app.conference.adapter.AvatarListAdapter2;
import app.model.MeetingTypes.OperationResult;
import app.model.RecordInfo;
import app.model.Vote;
import app.model.VoteOption;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

public class VoteRecordView extends ConferenceEventHandler implements View.OnClickListener {
    private final Vote vote;
    private final AvatarListAdapter2 recordAdapter;

    public VoteRecordView(Activity activity, Vote vote, VoteOption option) {
        super(activity);
        this.vote = vote;

        activity.findViewById(R.id.vote_record_rl_back).setOnClickListener(this);
        TextView textView = activity.findViewById(R.id.vote_record_tv_option);
        textView.setText(option.getContent());
        textView = activity.findViewById(R.id.vote_record_tv_number);
        textView.setText(Integer.toString(option.getQuantity()));

        // The adapter is built after this request is issued; the list stays empty until
        // onRecordsLoaded delivers the records.
        controller.listOptionUsers(vote.getVoteId(), option.getOptionId());

        List<RecordInfo> records = new ArrayList<>();
        ListView listView = activity.findViewById(R.id.vote_record_lv_list);
        recordAdapter = new AvatarListAdapter2(activity, records);
        listView.setAdapter(recordAdapter);
    }

    @Override
    public OperationResult onRecordsLoaded(int result, List<RecordInfo> list) {
        if (result != 0) {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(result));
        } else {
            // On a non-zero result the list is left as it was and only an error toast is shown.
            recordAdapter.setItems(list);
        }
        return super.onRecordsLoaded(result, list);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vote_record_rl_back) {
            // The stored vote is passed back so the voting panel reopens with the same data,
            // without fetching it again.
            notifyActivity(R.layout.vote_vote, vote);
        }
    }
}
