/*
 * Shows the conference's votes in a list and routes taps to the matching panel. When the view is
 * built it asks the controller for the list, which arrives in onVotesLoaded and fills the adapter.
 * Tapping a vote remembers it and requests its full details. When those arrive, onVoteResult
 * merges them into the remembered vote and either opens the voting panel or refuses with a toast.
 * The add button switches to the vote-creation panel through notifyActivity.
 */
package app.conference2;

import app.conference.adapter.VoteListAdapter;
import app.model.MeetingTypes.OperationResult;
import app.model.MeetingTypes.RoleType;
import app.model.Vote;
import app.prefs.ToastUtil;
import app.util.Logger;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

public class VoteListView extends ConferenceEventHandler
        implements View.OnClickListener, VoteListAdapter.VoteClickListener {
    private VoteListAdapter voteAdapter;
    private List<Vote> votes;
    private Vote selectedVote;

    public VoteListView(Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        activity.findViewById(R.id.vote_list_rl_back).setOnClickListener(this);
        activity.findViewById(R.id.vote_list_btn_add).setOnClickListener(this);

        // The request is only started here; the list is filled later in onVotesLoaded.
        controller.listVotes();

        votes = new ArrayList<>();
        ListView view = activity.findViewById(R.id.vote_list_lv_list);
        voteAdapter = new VoteListAdapter(activity, votes);
        voteAdapter.setListener(this);
        view.setAdapter(voteAdapter);
    }

    @Override
    public OperationResult onVoteResult(int result, Vote vote) {
        if (result != 0) {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(result));
        } else {
            openVoteDetail(vote);
        }
        return super.onVoteResult(result, vote);
    }

    private void openVoteDetail(Vote vote) {
        // Relies on onVoteClick having set selectedVote before the detail request went out. The
        // voted flag is read from the list entry, since the detail response is not copied into it.
        boolean isVoted = selectedVote.getIsVoted();
        // The fetched enums are stored back as their ordinals through the int setters.
        selectedVote.setResult(vote.getResult().ordinal());
        selectedVote.setOptions(vote.getOptions());
        selectedVote.setTotal(vote.getTotal());
        selectedVote.setPrivacy(vote.getPrivacy().ordinal());
        selectedVote.setMode(vote.getMode().ordinal());
        Logger.error("hhahhha", selectedVote.toString());
        // Access is refused only when all three hold: the user has already voted, results are
        // visible to the chairman only, and the current caller is not chairman. In every other
        // case the voting panel opens with the merged vote.
        if (isVoted && selectedVote.getResult() == RoleType.CHAIRMAN && !controller.getCurrentCall().isChairman()) {
            ToastUtil.showToast(activity, R.string.vote_option_error_view);
        } else {
            notifyActivity(R.layout.vote_vote, selectedVote);
        }
    }

    @Override
    public void onVoteClick(Vote vote) {
        // The tapped list entry is kept and later enriched, rather than replaced, by the detail
        // response.
        selectedVote = vote;
        Logger.error("hhahhha2", vote.toString());
        controller.getVote(vote.getVoteId());
    }

    @Override
    public OperationResult onVotesLoaded(int result, List<Vote> list) {
        if (result != 0) {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(result));
        } else {
            // The field is repointed at the new list and the adapter is given the same list, so
            // both refer to it.
            votes = list;
            voteAdapter.setVotes(list);
        }
        return super.onVotesLoaded(result, list);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vote_list_rl_back) {
            // Back closes the vote panel (refreshView hides the float layout).
            refreshView();
        } else if (id == R.id.vote_list_btn_add) {
            notifyActivity(R.layout.vote_add, null);
        }
    }
}
