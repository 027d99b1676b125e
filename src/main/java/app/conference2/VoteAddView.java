/*
 * Builds a new vote from a form: the question text, a list of option fields, spinners for
 * validity, selection mode, privacy and result visibility, and, when AppConstants.debugEnabled is
 * on, start and end time pickers that replace the validity row. Submitting checks the form, builds
 * a Vote with its VoteOptions and hands it to the controller's createVote. The outcome comes back
 * through onSubmitResult, which on success returns to the vote list through notifyActivity. The
 * back button also returns to the vote list, and the plus and minus icons grow or shrink the
 * option list.
 */
package app.conference2;

import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.model.MeetingTypes.ConnectionProtocol;
import app.model.MeetingTypes.OperationResult;
import app.model.Vote;
import app.model.VoteOption;
import app.prefs.ToastUtil;
import app.util.Logger;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevia.components.picker.CustomDatePicker;
import com.branevia.components.picker.DateFormatUtils;
import com.branevia.conference.phone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Gets activity and controller from ConferenceEventHandler and receives the submit result as an
 * event callback from it.
 */
public class VoteAddView extends ConferenceEventHandler implements View.OnClickListener {
    private EditText contentEdit;
    private LinearLayout optionsContainer;
    private Spinner validitySpinner;
    private Spinner selectModeSpinner;
    private Spinner privacySpinner;//隐私性
    private Spinner resultSpinner;//结果可见
    private Button submitButton;

    private LinearLayout startTimeLayout, endTimeLayout;
    private TextView startTimeView, endTimeView;

    private Calendar calendar;
    private CustomDatePicker startPicker, endPicker;

    /**
     * Only setEditingVote assigns this, and then also relabels the submit button as modify.
     */
    private Vote editingVote;
    private LinearLayout validityLayout;

    /**
     * Constructor.
     *
     * @param activity The parent activity.
     * @param vote     The editing vote; currently ignored.
     */
    public VoteAddView(Activity activity, Vote vote) {
        super(activity);
        bindViews();
    }

    /**
     * Set editing vote.
     *
     * @param vote The editing vote.
     */
    private void setEditingVote(Vote vote) {
        if (vote != null) {
            editingVote = vote;
            submitButton.setText(R.string.vote_modify);
        }
    }

    /**
     * Add option field to UI layout.
     */
    private void addOptionField() {
        // Each option row is a fresh inflate of the edit_text layout, and its EditText is later
        // found by the id edit_text_et in submitVote.
        LinearLayout layout = (LinearLayout) View.inflate(activity, R.layout.edit_text, null);
        EditText text = layout.findViewById(R.id.edit_text_et);
        // The hint number is one more than the current row count, so on an empty container the
        // three initial rows read option 1, 2 and 3, and a fourth added row reads 4.
        String hint = activity.getResources().getString(R.string.vote_options_options) + (optionsContainer.getChildCount() + 1);
        text.setHint(hint);

        optionsContainer.addView(layout);
    }

    /**
     * Bind available views in {@code activity}.
     */
    private void bindViews() {
        activity.findViewById(R.id.vote_add_rl_back).setOnClickListener(this);
        submitButton = activity.findViewById(R.id.vote_add_btn_ok);
        submitButton.setOnClickListener(this);
        contentEdit = activity.findViewById(R.id.vote_add_et_content);
        activity.findViewById(R.id.vote_add_iv_add).setOnClickListener(this);
        activity.findViewById(R.id.vote_add_iv_less).setOnClickListener(this);
        optionsContainer = activity.findViewById(R.id.vote_add_ll_options);
        // The form opens with three option rows, and the minus button never lets the count drop
        // below two.
        for (int i = 0; i < 3; i++) {
            addOptionField();
        }
        validitySpinner = activity.findViewById(R.id.vote_add_sp_validity);
        selectModeSpinner = activity.findViewById(R.id.vote_add_sp_sel_mode);
        privacySpinner = activity.findViewById(R.id.vote_add_sp_privacy);
        resultSpinner = activity.findViewById(R.id.vote_add_sp_result);
        // For H323 calls the result-visibility spinner is hidden, but submitVote still reads its
        // selected id.
        if (controller.getConferenceType() == ConnectionProtocol.H323) {
            resultSpinner.setVisibility(View.GONE);
        }
        validityLayout = activity.findViewById(R.id.vote_add_ll_validity);
        // In debug mode the validity spinner row is hidden and the explicit start and end time
        // fields are shown instead. startTimeView and endTimeView are only bound on this path,
        // which is why every use of them is also guarded by debugEnabled.
        if (AppConstants.debugEnabled) {
            validityLayout.setVisibility(View.GONE);
            initTimeViews();
        }
    }

    /**
     * Submit vote.
     */
    private void submitVote() {
        // The time check runs first, so a bad range is reported before any content or option
        // errors.
        if (AppConstants.debugEnabled && isTimeRangeInvalid()) {
            return;
        }

        // Check if the vote content is valid
        String content = contentEdit.getText().toString();
        if (SystemUtils.isEmpty(content)) {
            ToastUtil.showToast(activity, R.string.vote_content_hint);
            return;
        }

        // Check if the vote options are valid
        boolean successful = true;
        List<String> optionList = new ArrayList<>();
        Set<String> set = new HashSet<>();
        // Rows are read in display order, and the loop stops at the first empty one, so only one
        // toast is shown.
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) optionsContainer.getChildAt(i);
            EditText et = layout.findViewById(R.id.edit_text_et);
            String option = et.getText().toString();
            if (SystemUtils.isEmpty(option)) {
                successful = false;
                ToastUtil.showToast(activity, R.string.vote_option_error_empty);
                break;
            } else {
                set.add(option);
                optionList.add(option);
            }
        }

        if (!successful) {
            return;
        } else if (set.size() != optionList.size()) {// 重复的不能添加
            ToastUtil.showToast(activity, R.string.vote_option_error_repeat);
            return;
        }

        Vote vote = new Vote();
        vote.setContent(content);
        // Each setting is the spinner's selected item id narrowed to int.
        vote.setValidity((int) validitySpinner.getSelectedItemId());
        vote.setMode((int) selectModeSpinner.getSelectedItemId());
        vote.setPrivacy((int) privacySpinner.getSelectedItemId());
        vote.setResult((int) resultSpinner.getSelectedItemId());
        List<VoteOption> options = new ArrayList<>();
        for (String option : optionList) {
            VoteOption o = new VoteOption();
            o.setContent(option);
            options.add(o);
        }
        // The time strings are sent as shown, in the picker's text format, not as timestamps.
        if (AppConstants.debugEnabled) {
            vote.setStartTime(startTimeView.getText().toString().trim());
            vote.setEndTime(endTimeView.getText().toString().trim());
        }
        vote.setOptions(options);

        // Nothing is shown here on success; the server's answer arrives later through
        // onSubmitResult.
        controller.createVote(vote);
    }

    @Override
    public OperationResult onSubmitResult(int result) {
        // A result of 0 means success. Any other code is turned into a message by
        // ToastUtil.getErrorMessage, and the form stays open so the user can retry.
        if (result != 0) {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(result));
        } else {
            ToastUtil.showToast(activity, R.string.save_success);
            // On success the panel switches back to the vote list, which builds a new VoteListView
            // and so fetches the list again.
            notifyActivity(R.layout.vote_list, null);
        }

        return super.onSubmitResult(result);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vote_add_rl_back) {
            notifyActivity(R.layout.vote_list, null);
        } else if (id == R.id.vote_add_btn_ok) {
            submitVote();
        } else if (id == R.id.vote_add_iv_add) {
            addOptionField();
        } else if (id == R.id.vote_add_iv_less) {
            int count = optionsContainer.getChildCount();
            // With two rows left the removal is refused, so a vote always has at least two option
            // fields. The last row is the one removed.
            if (count <= 2) {
                ToastUtil.showToast(activity, R.string.vote_option_error_two);
                return;
            }
            optionsContainer.removeViewAt(count - 1);
        }
    }

    /**
     * 判断时间范围是否有效,结束时间要比开始时间要大
     */
    private boolean isTimeRangeInvalid() {
        String startStr = startTimeView.getText().toString().trim();
        String endStr = endTimeView.getText().toString().trim();

        long startTime = DateFormatUtils.str2Long(startStr, 2);
        long endTime = DateFormatUtils.str2Long(endStr, 2);
        // The end must be strictly later than the start, so equal times are rejected. For example,
        // a start and end both at 10:00:00 give endTime <= startTime and return true.
        if (endTime <= startTime) {
            Log.e("时间测试", "失败");
            ToastUtil.showToast(activity, R.string.itc_error_time_tips);
            return true;
        }
        return false;
    }

    private void initTimeViews() {
        startTimeLayout = activity.findViewById(R.id.vote_add_start_time_ll);
        endTimeLayout = activity.findViewById(R.id.vote_add_end_time_ll);

        startTimeLayout.setVisibility(View.VISIBLE);
        endTimeLayout.setVisibility(View.VISIBLE);

        startTimeView = activity.findViewById(R.id.vote_add_start_time);
        startTimeView.setOnClickListener(timePickerClickListener);
        endTimeView = activity.findViewById(R.id.vote_add_end_time);
        endTimeView.setOnClickListener(timePickerClickListener);

        // The default start is the current time and the default end is one day later. The upper
        // bound for both pickers is one year after that default end.
        calendar = Calendar.getInstance(Locale.CHINA);
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = simpleDateFormat.format(date);
        Logger.error("开始时间", now);
        // The calendar is changed in place, so this and the next add stack: first now plus one
        // day, then that plus one year.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = calendar.getTime(); // 结束时间的默认值
        String tomorrowStr = simpleDateFormat.format(tomorrow);
        Logger.error("开始时间2", tomorrowStr);
        // For example, starting at 2024-03-10 09:00:00 this gives an end default of 2024-03-11
        // 09:00:00 and a picker limit of 2025-03-11 09:00:00.
        calendar.add(Calendar.YEAR, 1);
        Date nextYear = calendar.getTime();
        String nextYearStr = simpleDateFormat.format(nextYear);
        Logger.error("结束时间", nextYearStr);

        startTimeView.setText(now);
        endTimeView.setText(tomorrowStr);

        // The strings just formatted are parsed back with the same format code that the pickers
        // use to write text, so the limits and the displayed text stay consistent.
        long beginTimestamp = DateFormatUtils.str2Long(now, 2);
        long tomorrowTimestamp = DateFormatUtils.str2Long(tomorrowStr, 2);
        long endTimestamp = DateFormatUtils.str2Long(nextYearStr, 2);

        // Both pickers share one range, from now to the limit. Picking a time writes the formatted
        // text back into its view, which is what submitVote and isTimeRangeInvalid read.
        startPicker = new CustomDatePicker(activity, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                startTimeView.setText(DateFormatUtils.long2Str(timestamp, 2));
            }
        }, beginTimestamp, endTimestamp);
        startPicker.setCancelable(false);
        startPicker.setCanShowPreciseTime(2);
        startPicker.setScrollLoop(true);
        startPicker.setCanShowAnim(false);

        endPicker = new CustomDatePicker(activity, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                endTimeView.setText(DateFormatUtils.long2Str(timestamp, 2));
            }
        }, beginTimestamp, endTimestamp);
        endPicker.setCancelable(false);
        endPicker.setCanShowPreciseTime(2);
        endPicker.setScrollLoop(true);
        endPicker.setCanShowAnim(false);

        // Only the end picker is preset to tomorrow; the start picker is left at its own default
        // inside the range.
        endPicker.setSelectedTime(tomorrowTimestamp, false);
    }

    /**
     * Shared by both time fields: the view id chooses which picker to open, and any other id does
     * nothing.
     */
    public View.OnClickListener timePickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomDatePicker datePicker = null;
            int id = v.getId();
            if (id == R.id.vote_add_start_time) {
                datePicker = startPicker;
            } else if (id == R.id.vote_add_end_time) {
                datePicker = endPicker;
            }
            if (datePicker == null) {
                return;
            }
            datePicker.show();
        }
    };
}
