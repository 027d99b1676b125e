/*
 * Shows one meeting's details and lets the user view its members, view, save or share its code
 * image, share the meeting, or delete it. initData finds the meeting by matching the intent's id
 * against sdkManager.fetchMeetings(). Member loading, the code image download and deletion are
 * requested from sdkManager, and their results come back through onMembersLoaded,
 * onDownloadProgress and onRemoveResult. The screen has layers: the info panels at the base, with
 * the member list or the code panel shown over them. hidePanels and showPanels switch between the
 * layers, and back always closes the top layer first. The code shares three pieces of state:
 * members, which searchInput filters into the adapter; codePath, which is set when the image
 * arrives and cleared by showPanels; and status, which decides whether the remove button exists.
 */
package com.branevia.activity;

import app.conference.adapter.AvatarListAdapter;
import app.callback.RecordCallback;
import app.constants.SystemUtils;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.prefs.ToastUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branevia.api.model.ITCMeeting;
import com.branevia.conference.phone.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类描述：会议详情页面
 */
public class MeetingDetailsActivity extends BaseActivity implements RecordCallback, TextWatcher
{
    /**
     * Header title, changed to the members or code title when those layers open and set back to
     * the details title by showPanels.
     */
    private TextView titleText;

    /**
     * Assigned only in initData and only when status is not WORKING; hidePanels and showPanels
     * touch it under that same condition, so it is never used while unassigned.
     */
    private Button removeButton;

    private AvatarListAdapter memberAdapter;
    private EditText searchInput;
    private ScrollView infoScroll;
    private LinearLayout infoLayout;
    private LinearLayout membersLayout;
    private LinearLayout membersDetailsLayout;
    private LinearLayout codeLayout;
    private LinearLayout shareLayout;
    private RelativeLayout codePanel;
    private ImageView codeImage;
    private ImageView clearSearchButton;

    /**
     * Full member list from the last successful onMembersLoaded, starting as the empty list the
     * adapter was built with; filterMembers reads it to build the list shown.
     */
    private List<MediaItem> members;
    private ITCMeeting meeting;
    private String meetingId;
    /**
     * Meeting status copied in initData; it decides whether the remove button is found, shown and
     * toggled with the panels.
     */
    private MeetingTypes.FileStatus status;
    /**
     * Local path of the downloaded code image, set on FINISHED in onDownloadProgress and emptied
     * by showPanels, so album and share act only on an image fetched since the code panel last
     * opened.
     */
    private String codePath;

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        // Back closes the code panel first, then the member details, and finishes only when
        // neither is open; the return skips showPanels because the activity is ending.
        if (viewId == R.id.itc_tab_ll_back)
        {
            if (codePanel.getVisibility() == View.VISIBLE)
            {
                codePanel.setVisibility(View.GONE);
            }
            else if (membersDetailsLayout.getVisibility() == View.VISIBLE)
            {
                membersDetailsLayout.setVisibility(View.GONE);
            }
            else
            {
                finish();
                return;
            }
            showPanels();
        }
        else if (viewId == R.id.details_ll_members)
        {
            // 显示加入成员详情
            sdkManager.loadMembers(meetingId);
            // The member request is sent before the panels switch, and the list fills in later
            // through onMembersLoaded; if that fails, the screen returns to the info panels.
            hidePanels();
            infoScroll.setVisibility(View.GONE);
            titleText.setText(R.string.meeting_details_members);
            membersDetailsLayout.setVisibility(View.VISIBLE);
        }
        else if (viewId == R.id.details_ll_code)
        {
            // 显示二维码
            hidePanels();
            titleText.setText(R.string.meeting_details_code);
            codePanel.setVisibility(View.VISIBLE);
            // The panel is shown before the load starts, so it stays empty until onDownloadProgress
            // delivers the image file.
            sdkManager.loadCode(meetingId);
        }
        else if (viewId == R.id.details_ll_share)
        {
            ToastUtil.shareMeeting(this, meeting);
        }
        else if (viewId == R.id.details_btn_remove)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.tips);
            builder.setMessage(R.string.meeting_details_remove_confirm);
            // Confirming sends the delete request; onRemoveResult handles the outcome and finishes
            // the activity only for result 0.
            builder.setPositiveButton(R.string.determine, this::removeMeeting)
                    .setNegativeButton(R.string.cancel, MeetingDetailsActivity::ignoreDialog);
            builder.create().show();
        }
        else if (viewId == R.id.details_btn_album)
        {
            // With no downloaded image path, the album button closes the topmost layer the same
            // way back does instead of saving.
            if (SystemUtils.isEmpty(codePath))
            {
                isBackIntercepted();
                return;
            }
            File file = new File(codePath);
            // If the file no longer exists on disk, the same back-style close is used.
            if (file.exists())
            {
                // 保存二维码到相册
                sdkManager.saveImageToGallery(MeetingDetailsActivity.this, file);
                ToastUtil.showToast(MeetingDetailsActivity.this, R.string.save_success);
            }
            else
            {
                isBackIntercepted();
            }
        }
        else if (viewId == R.id.details_btn_share)
        {
            if (SystemUtils.isEmpty(codePath))
            {
                isBackIntercepted();
                return;
            }
            File file = new File(codePath);
            if (file.exists())
            {
                // Android 7.0以上要添加配置信息
                Uri fileUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(this, sdkManager.getAppName(), file) : Uri.fromFile(file);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                sendIntent.setType("image/*");
                startActivity(Intent.createChooser(sendIntent, ""));
            }
            else
            {
                isBackIntercepted();
            }
        }
        else if (viewId == R.id.details_iv_remove)
        {
            // Clearing the text fires onTextChanged, which shows the whole member list again and
            // hides this clear button.
            searchInput.setText("");
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        // Runs on every edit; filterMembers reads searchInput itself, so charSequence is used only
        // to decide whether the clear button is shown.
        filterMembers();
        String keyword = charSequence.toString();
        clearSearchButton.setVisibility(SystemUtils.isEmpty(keyword) ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable editable)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {

    }

    @Override
    public boolean isBackIntercepted()
    {
        if (codePanel.getVisibility() == View.VISIBLE)
        {
            codePanel.setVisibility(View.GONE);
        }
        else if (membersDetailsLayout.getVisibility() == View.VISIBLE)
        {
            membersDetailsLayout.setVisibility(View.GONE);
        }
        else
        {
            finish();
            return true;
        }
        showPanels();
        return true;
    }

    private static void ignoreDialog(DialogInterface dialog, int which)
    {

    }

    private void removeMeeting(DialogInterface dialog, int which)
    {
        sdkManager.deleteMeeting(meetingId);
    }

    /**
     * Hides the info sections before the members or code layer is shown; only the members branch
     * also hides infoScroll.
     */
    private void hidePanels()
    {
        infoLayout.setVisibility(View.GONE);
        membersLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        if (status != MeetingTypes.FileStatus.WORKING)
        {
            removeButton.setVisibility(View.GONE);
        }
    }

    private void filterMembers()
    {
        // An empty keyword or an empty member list shows everything. Otherwise a case-insensitive
        // substring match runs on getUrl, the name shown. Locale.ENGLISH keeps lowercasing independent of the
        // device locale, so "I" never becomes a dotless "ı".
        String keyword = searchInput.getText().toString();
        List<MediaItem> matches = new ArrayList<>();
        if (members.isEmpty() || SystemUtils.isEmpty(keyword))
        {
            // matches is the members list itself here, not a copy.
            matches = members;
        }
        else
        {
            // 搜索匹配结果
            keyword = keyword.toLowerCase(Locale.ENGLISH);
            for (MediaItem item : members)
            {
                // For example, keyword "An" becomes "an" and matches a member whose getUrl is
                // "Joan".
                String name = item.getUrl().toLowerCase(Locale.ENGLISH);
                if (name.contains(keyword))
                {
                    matches.add(item);
                }
            }
        }
        // 刷新显示列表
        memberAdapter.setAvatars(matches);
    }

    /**
     * Restores the info view and title and empties codePath, so a later album or share tap made
     * without a new download takes the back-style path.
     */
    private void showPanels()
    {
        infoScroll.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        membersLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        titleText.setText(R.string.meeting_details);
        codePath = "";
        if (status != MeetingTypes.FileStatus.WORKING)
        {
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MeetingTypes.OperationResult onDownloadProgress(MeetingTypes.TaskStatus status, String value, long duration, String url, String name)
    {
        // status here is the task-status parameter, which hides the meeting-status field of the
        // same name inside this method.
        if (status == MeetingTypes.TaskStatus.EXCEPTION)
        {
            // A failed download shows a toast, closes the code panel and brings back the info
            // panels.
            ToastUtil.showToast(this, R.string.meeting_details_code_failed);
            codePanel.setVisibility(View.GONE);
            showPanels();
        }
        else if (status == MeetingTypes.TaskStatus.FINISHED)
        {
            // The path is stored before decoding, so album and share still find the file even if
            // it cannot be shown.
            codePath = url;
            codeImage.setImageBitmap(null);
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
            // leaves the image empty after the clear above.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            codeImage.setImageBitmap(bitmap);
        }
        // Every branch returns SUCCESS; statuses other than EXCEPTION and FINISHED are ignored.
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onRemoveResult(int result)
    {
        // 0 means the meeting was removed: show a toast and leave the screen. Any other value is
        // turned into a message by ToastUtil.getErrorMessage, and the screen stays.
        if (result == 0)
        {
            ToastUtil.showToast(this, R.string.meeting_details_remove_success);
            finish();
        }
        else
        {
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(result));
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public MeetingTypes.OperationResult onMembersLoaded(int exception, List<MediaItem> items)
    {
        // On success the list is replaced and filtered again with the current keyword, so text
        // typed before the load still applies.
        if (exception == 0)
        {
            members = items;
            filterMembers();
        }
        else
        {
            ToastUtil.showToast(this, ToastUtil.getErrorMessage(exception));
            membersDetailsLayout.setVisibility(View.GONE);
            showPanels();
        }
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_meeting_details;
    }

    @Override
    public void initData()
    {
        // Registers this activity as sdkManager's RecordCallback before any request is made, so
        // member, code and remove results come back to this class.
        sdkManager.setRecordCallback(this);
        // 拉取会议详情，逐个字段赋值
        meetingId = getIntent().getStringExtra("mt_id");
        // 根据会议ID获取会议信息
        List<ITCMeeting> meetings = sdkManager.fetchMeetings();
        // Linear search; the first meeting whose getMt_id equals the intent's "mt_id" extra is
        // used.
        for (ITCMeeting meeting1 : meetings)
        {
            if (meeting1.getMt_id().equals(meetingId))
            {
                this.meeting = meeting1;
                break;
            }
        }
        // With no match the activity finishes and returns before any view is filled or status is
        // set.
        if (meeting == null)
        {
            finish();
            return;
        }
        TextView tvname = findViewById(R.id.details_tv_name);
        tvname.setText(meeting.getName());
        // 显示会议号
        TextView tvnumber = findViewById(R.id.details_tv_number);
        // The resource string is used as a MessageFormat pattern, so any literal single quote in
        // it must be written twice.
        tvnumber.setText(MessageFormat.format(getResources().getString(
                R.string.meeting_share_number), meeting.getNumber()));
        // 显示开始时间
        TextView tvStartTime = findViewById(R.id.details_tv_time_start);
        tvStartTime.setText(MessageFormat.format(getResources().getString(R.string.meeting_share_start_time), meeting.getStartTime()));
        TextView tvEndTime = findViewById(R.id.details_tv_time_end);
        tvEndTime.setText(MessageFormat.format(getResources().getString(R.string.meeting_share_end_time), meeting.getEndTime()));
        status = meeting.getStatus();
        // Only meetings not in WORKING status get the remove button, wired to the confirm dialog
        // in onClick.
        if (status != MeetingTypes.FileStatus.WORKING)
        {
            removeButton = findViewById(R.id.details_btn_remove);
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(this);
        }
    }

    @Override
    public void initView()
    {
        container = findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        // The back tab is handled by the back branch of onClick.
        container.setOnClickListener(this);
        titleText = findViewById(R.id.itc_tab_tv_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.meeting_details);
    }

    @Override
    public void initListeners()
    {
        infoScroll = findViewById(R.id.details_sv_info);
        infoLayout = findViewById(R.id.details_ll_info);
        membersLayout = findViewById(R.id.details_ll_members);
        membersLayout.setOnClickListener(this);
        codeLayout = findViewById(R.id.details_ll_code);
        codeLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.details_ll_share);
        shareLayout.setOnClickListener(this);
        codePanel = findViewById(R.id.details_rl_code);
        codePanel.setOnClickListener(this);
        codeImage = findViewById(R.id.details_iv_code);
        codeImage.setOnClickListener(this);
        // Created before the adapter and passed to it, so the adapter starts with this empty list
        // until onMembersLoaded fills members.
        members = new ArrayList<>();
        ListView membersView = findViewById(R.id.details_lv_members);
        memberAdapter = new AvatarListAdapter(this, members);
        membersView.setAdapter(memberAdapter);
        findViewById(R.id.details_btn_album).setOnClickListener(this);
        findViewById(R.id.details_btn_share).setOnClickListener(this);
        membersDetailsLayout = findViewById(R.id.details_ll_members_details);
        searchInput = findViewById(R.id.details_et_search);
        // Each edit of the search box runs onTextChanged, which filters the members.
        searchInput.addTextChangedListener(this);
        clearSearchButton = findViewById(R.id.details_iv_remove);
        clearSearchButton.setOnClickListener(this);
    }
}
