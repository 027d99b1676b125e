/*
 * Shows one vote's details and lets the user cast, stop, delete or edit it. The constructor finds
 * the widgets and shows the creator and chairman controls. It then shows either the option list or
 * the results list, chosen by the vote's voted flag, and refreshOptions rebuilds that list from
 * the VoteOption objects, which hold the selection state. Clicks go through onClick, first by view
 * id and then by the row's tag type. Controller calls report back through the on...Result
 * callbacks, which show a toast and hand the activity the vote list layout on success.
 */
package app.conference2;

import app.model.MeetingInfo;
import app.model.MeetingTypes.AnonymityType;
import app.model.MeetingTypes.ConductStatus;
import app.model.MeetingTypes.OperationResult;
import app.model.MeetingTypes.RoleType;
import app.model.MeetingTypes.SelectionType;
import app.model.VcsUser;
import app.model.Vote;
import app.model.VoteOption;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情
 */
public class VoteDetailView extends ConferenceEventHandler implements View.OnClickListener {
    
    /**
     * Tag value for rows in the selectable option list; onClick sends these rows to toggleOption.
     */
    private static final int TYPE_OPTION = 0;
    
    /**
     * Tag value for rows in the results list; onClick treats any row not tagged TYPE_OPTION as a
     * result row and opens its record.
     */
    private static final int TYPE_RESULT = 1;
    
    private final Vote vote;
    
    private EditText etContent;
    
    private TextView tvCreator;
    
    private TextView tvCreateTime;
    
    private TextView tvEndTime;
    
    private TextView tvMode;
    
    private TextView tvPrivacy;
    
    private TextView tvResult;
    
    private TextView tvNumber;
    
    /**
     * Top-right icon, left as the layout has it unless applyPermissions shows it; clicking it
     * opens or closes functionBar.
     */
    private ImageView ivToggle;
    
    private LinearLayout functionBar;
    
    private View funcBarDivider;
    
    private Button btnModify;
    
    private Button btnRemove;
    
    private Button btnStop;
    
    private LinearLayout optionsLayout;
    
    private LinearLayout resultLayout;
    
    /**
     * Taken from the vote in bindVoteData. toggleOption changes selection on these objects and
     * submitVote reads it back, so the row views hold no state of their own.
     */
    private List<VoteOption> options;
    
    public VoteDetailView(Activity activity, Vote vote) {
        super(activity);
        this.vote = vote;
        initViews();
    }
    
    /**
     * 按照投票创建者和主席权控制视图可见性
     */
    private void applyPermissions(VcsUser myself, MeetingInfo myMeeting) {
        // The creator or a chairman gets the controls. getUserId is unboxed here, so it must not
        // be null. The stop button and its divider appear only while the vote is WORKING; remove
        // appears in any status.
        if (myself.getUserId().intValue() == vote.getCreateId() || myMeeting.isChairman()) {
            ivToggle.setVisibility(View.VISIBLE);
            if (vote.getStatus() == ConductStatus.WORKING) {
                btnStop.setVisibility(View.VISIBLE);
                funcBarDivider.setVisibility(View.VISIBLE);
            }
            btnRemove.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 打开记名明细
     */
    private void openRecord(VoteOption option) {
        // An option with no votes has no record to show, so the tap is ignored without any
        // message.
        if (option.getQuantity() == 0)
            return;
        
        if (vote.getPrivacy() == AnonymityType.ANONYMOUS) {
            ToastUtil.showToast(activity, R.string.vote_option_error_privacy);
            return;
        }
        
        // Vote and option go together as the payload for the record layout.
        notifyActivity(R.layout.vote_record, new Object[]{vote, option});
    }
    
    /**
     * 删除投票
     */
    private void removeVote(DialogInterface dialog, int which) {
        // The outcome arrives later through onRemoveResult.
        controller.deleteVote(vote.getVoteId());
    }
    
    private void toggleOption(View v) {
        // Single choice clears every option first, so the flip below leaves only the tapped option
        // selected. E.g. with A selected, tapping B clears A and sets B. Tapping A while A is
        // selected clears A and then flips it back on, so in this mode a choice can be changed but
        // not removed.
        if (vote.getMode() == SelectionType.SINGLE) {
            for (VoteOption option : options) {
                if (option.isSelected()) {
                    option.setSelected(false);
                }
            }
        }
        // Rows carry their VoteOption under tag_data, set in refreshOptions.
        VoteOption option = ((VoteOption) v.getTag(R.id.tag_data));
        option.setSelected(!option.isSelected());
        // Rows are rebuilt so the check icons match the new selection.
        refreshOptions();
    }
    
    private void setFunctionBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a closed bar takes no space.
        functionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    private void showRemoveDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.tips);
        dialog.setMessage(R.string.label_remove_confim);
        // Only the confirm button deletes; cancel only closes the dialog.
        dialog.setPositiveButton(R.string.determine, (d, which) -> removeVote(d, which))
              .setNegativeButton(R.string.cancel, (d, which) -> {
              });
        dialog.create().show();
    }
    
    /**
     * 结束投票
     */
    private void stopVote(DialogInterface dialog, int which) {
        controller.stopVote(vote.getVoteId());
    }
    
    /**
     * 提交投票
     */
    private void submitVote() {
        // Ids are collected in option order. An empty set is refused with a toast and nothing is
        // sent.
        ArrayList<Integer> ids = new ArrayList<>();
        for (VoteOption opt : options) {
            if (opt.isSelected()) {
                ids.add(opt.getOptionId());
            }
        }
        
        if (ids.isEmpty()) {
            ToastUtil.showToast(activity, R.string.vote_option_error_vote);
            return;
        }
        
        // The outcome comes back through onSubmitResult.
        controller.submitVote(vote.getVoteId(), ids);
    }
    
    private void showStopDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.tips);
        dialog.setMessage(R.string.label_stop_confim);
        // Only confirm reaches stopVote; cancel only closes the dialog.
        dialog.setPositiveButton(R.string.determine, (d, which) -> stopVote(d, which))
              .setNegativeButton(R.string.cancel, (d, which) -> {
              });
        dialog.create().show();
    }
    
    /******************* 初始化界面 *******************/
    
    private void initViews() {
        RelativeLayout back = activity.findViewById(R.id.vote_vote_rl_back);
        back.setOnClickListener(this);
        
        VcsUser myself = controller.getRtmpStatus();
        MeetingInfo myMeeting = controller.getCurrentCall();
        
        ivToggle = activity.findViewById(R.id.vote_vote_iv);
        ivToggle.setOnClickListener(this);
        
        functionBar = activity.findViewById(R.id.vote_function_bar);
        funcBarDivider = activity.findViewById(R.id.vote_fb_v);
        
        Button btnSubmit = activity.findViewById(R.id.vote_vote_btn_submit);
        btnSubmit.setOnClickListener(this);
        // Submit is shown only for a running vote the user has not voted on yet; otherwise it
        // keeps the visibility set in the layout.
        if (vote.getStatus() == ConductStatus.WORKING && !vote.getIsVoted()) {
            btnSubmit.setVisibility(View.VISIBLE);
        }
        
        btnRemove = activity.findViewById(R.id.vote_vote_btn_remove);
        btnRemove.setOnClickListener(this);
        
        btnStop = activity.findViewById(R.id.vote_vote_btn_stop);
        btnStop.setOnClickListener(this);
        
        btnModify = activity.findViewById(R.id.vote_vote_btn_modify);
        btnModify.setOnClickListener(this);
        
        // Permissions run after the buttons are found, because they set those buttons' visibility.
        applyPermissions(myself, myMeeting);
        
        etContent = activity.findViewById(R.id.vote_vote_et_content);
        tvCreator = activity.findViewById(R.id.vote_vote_tv_creator);
        tvCreateTime = activity.findViewById(R.id.vote_vote_tv_create_time);
        tvEndTime = activity.findViewById(R.id.vote_vote_tv_end_time);
        tvMode = activity.findViewById(R.id.vote_vote_tv_mode);
        tvPrivacy = activity.findViewById(R.id.vote_vote_tv_privacy);
        tvResult = activity.findViewById(R.id.vote_vote_tv_result);
        tvNumber = activity.findViewById(R.id.vote_vote_tv_number);
        
        // Only one of the two lists is looked up and shown. refreshOptions branches on the same
        // flag, so the other layout field stays null and is never touched.
        if (vote.getIsVoted()) {
            resultLayout = activity.findViewById(R.id.vote_vote_ll_result);
            resultLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout = activity.findViewById(R.id.vote_vote_ll_options);
            optionsLayout.setVisibility(View.VISIBLE);
        }
        
        bindVoteData();
    }
    
    /**
     * 绑定对象数据到界面
     */
    private void bindVoteData() {
        etContent.setText(vote.getContent());
        tvCreator.setText(vote.getCreator());
        tvCreateTime.setText(vote.getStartTime());
        tvEndTime.setText(vote.getExpireTime());
        // Each setting is shown as one of two fixed strings. Any mode other than SINGLE reads as
        // multiple choice, any privacy other than PUBLIC as anonymous, and any result role other
        // than PUBLIC as chairman only.
        tvMode.setText(vote.getMode() == SelectionType.SINGLE ? R.string.vote_sel_mode_signal
                                                              : R.string.vote_sel_mode_multi);
        tvPrivacy.setText(vote.getPrivacy() == AnonymityType.PUBLIC ? R.string.vote_privacy_public
                                                                    : R.string.vote_privacy_anonymous);
        tvResult.setText(vote.getResult() == RoleType.PUBLIC ? R.string.vote_result_all
                                                              : R.string.vote_result_chairman);
        // The same total is also the maximum of every result bar.
        tvNumber.setText(Integer.toString(vote.getTotal()));
        
        // refreshOptions reads this field, so it must be set first.
        options = vote.getOptions();
        refreshOptions();
    }
    
    /**
     * 刷新选项上的数据
     */
    private void refreshOptions() {
        boolean isVoted = vote.getIsVoted();
        
        if (isVoted) {
            // Rows are cleared and rebuilt from scratch on each call, so repeated refreshes do not
            // duplicate them.
            resultLayout.removeAllViews();
            
            int total = vote.getTotal();
            
            for (VoteOption option : options) {
                View childView = View.inflate(activity, R.layout.list_item_vote_result, null);
                ProgressBar pbNumber = childView.findViewById(R.id.list_item_vote_result_pb_number);
                TextView tvContent = childView.findViewById(R.id.list_item_vote_result_tv_content);
                TextView tvNumber = childView.findViewById(R.id.list_item_vote_result_tv_number);
                
                // The bar fills to quantity out of total: with a total of 10 and a quantity of 3,
                // it is 30% full.
                pbNumber.setMax(total);
                pbNumber.setProgress(option.getQuantity());
                tvContent.setText(option.getContent());
                // MessageFormat puts the count into the resource's pattern and formats it for the
                // default locale, so 1234 may appear as 1,234.
                tvNumber.setText(MessageFormat.format(activity.getResources().getString(R.string.vote_vote_number1),
                        option.getQuantity()));
                
                // Both tags are read back in onClick: the type picks the handler and the data
                // supplies the option.
                childView.setTag(R.id.tag_type, TYPE_RESULT);
                childView.setTag(R.id.tag_data, option);
                childView.setOnClickListener(this);
                
                resultLayout.addView(childView);
            }
        } else {
            optionsLayout.removeAllViews();
            
            for (VoteOption option : options) {
                View childView = View.inflate(activity, R.layout.list_item_vote_options, null);
                ImageView ivCheck = childView.findViewById(R.id.list_item_vote_options_iv_check);
                TextView tvContent = childView.findViewById(R.id.list_item_vote_options_tv_content);
                
                // The check icon mirrors the option's selected flag.
                ivCheck.setImageResource(option.isSelected() ? R.drawable.check_s : R.drawable.check);
                tvContent.setText(option.getContent());
                
                childView.setTag(R.id.tag_type, TYPE_OPTION);
                childView.setTag(R.id.tag_data, option);
                childView.setOnClickListener(this);
                
                optionsLayout.addView(childView);
            }
        }
    }
    
    /***************** 会议过程事件处理 *****************/
    
    @Override
    public OperationResult onSubmitResult(int err) {
        // Zero means success; any other code becomes a toast with ToastUtil's error text, and the
        // view stays open. On success the vote itself goes with the list layout, while stop and
        // remove pass null.
        if (err == 0) {
            ToastUtil.showToast(activity, R.string.vote_submit_success);
            notifyActivity(R.layout.vote_list, vote);
        } else {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(err));
        }
        // The superclass result is returned in both cases.
        return super.onSubmitResult(err);
    }
    
    @Override
    public OperationResult onStopResult(int err) {
        // Same scheme as submit: zero returns to the vote list, any other code shows its error
        // text.
        if (err == 0) {
            ToastUtil.showToast(activity, R.string.label_stop_success);
            notifyActivity(R.layout.vote_list, null);
        } else {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(err));
        }
        return super.onStopResult(err);
    }
    
    @Override
    public OperationResult onRemoveResult(int err) {
        // Same scheme as stop: zero returns to the vote list with no payload.
        if (err == 0) {
            ToastUtil.showToast(activity, R.string.label_remove_success);
            notifyActivity(R.layout.vote_list, null);
        } else {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(err));
        }
        return super.onRemoveResult(err);
    }
    
    /******************** 界面事件处理 ********************/
    
    @Override
    public void onClick(View v) {
        // Fixed controls are matched by id first, and each branch returns. Only rows built in
        // refreshOptions get past this chain, and those always carry tag_type, so the unboxing
        // below has a value.
        int id = v.getId();
        if (id == R.id.vote_vote_rl_back) {// 返回
            notifyActivity(R.layout.vote_list, null);
            return;
        } else if (id == R.id.vote_vote_btn_submit) {// 投票
            submitVote();
            return;
        } else if (id == R.id.vote_vote_btn_remove) {// 删除
            showRemoveDialog();
            return;
        } else if (id == R.id.vote_vote_btn_stop) {// 停止
            showStopDialog();
            return;
        } else if (id == R.id.vote_vote_btn_modify) {// 修改
            notifyActivity(R.layout.vote_add, vote);
            return;
        } else if (id == R.id.vote_vote_iv) {// 右上角
            // Toggle: a GONE bar opens, and a bar in any other state closes.
            setFunctionBarVisible(functionBar.getVisibility() == View.GONE);
            return;
        }
        
        int type = (Integer) v.getTag(R.id.tag_type);
        if (type == TYPE_OPTION) {// 勾选
            toggleOption(v);
            return;
        } else {// 记名明细
            VoteOption option = ((VoteOption) v.getTag(R.id.tag_data));
            openRecord(option);
        }
    }
    
}
