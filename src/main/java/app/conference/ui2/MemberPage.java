/*
 * Shows the meeting's member list with a live name search, a member-count title and a
 * speech-request button, and passes per-member hang-up, audio and auxiliary-channel taps to the
 * controller. The constructor wires the views through initViews, which loads the members from the
 * controller. Each text change in the search box then re-runs filterMembers. That method recounts
 * the members, re-checks the local member's audio and gives the adapter either the whole list or
 * the name matches. The members field holds the full list, while the adapter may show only a
 * subset of it.
 */
package app.conference.ui2;

import app.conference.adapter.MemberListAdapter;
import app.conference.adapter.MemberListAdapter.MemberClickListener;
import app.conference2.ConferenceEventHandler;
import app.constants.SystemUtils;
import app.model.MeetingInfo;
import app.model.MeetingTypes.SourceType;
import app.model.MeetingTypes.SpeechResult;
import app.prefs.ToastUtil;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.activity.VcsActivity;
import com.branevia.api.model.ITCMember;
import com.branevia.conference.phone.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MemberPage extends ConferenceEventHandler implements
        View.OnClickListener, MemberClickListener, TextWatcher
{
    /**
     * @param vcsActivity containing activity.
     * @param keyword initial search keyword.
     */
    public MemberPage(VcsActivity vcsActivity, String keyword)
    {
        super(vcsActivity);
        initViews(keyword);
    }
    
    /**
     * Shows the apply button only while the local member is in the list with audio closed, and
     * hides it when there is no session. If the local id matches no member, the button keeps its
     * previous visibility.
     */
    private void updateAudioIcon()
    {
        if (session == null)
        {
            applyButton.setVisibility(View.GONE);
            return;
        }
        
        long localId = session.getLocalId();
        for (ITCMember m : members)
        {
            if (localId != m.getId())
                continue;

            if (m.isAudioOpen())
                applyButton.setVisibility(View.GONE);
            else
                applyButton.setVisibility(View.VISIBLE);
            
            break;
        }
    }
    
    /**
     * Fills the member_number resource pattern with the size of the full members list, not the
     * size of the filtered list the adapter shows.
     */
    private void updateMemberCount()
    {
        Resources rs = activity.getResources();
        String str = MessageFormat.format(rs.getString(R.string.member_number),
                Integer.toString(members.size()));
        titleView.setText(str);
    }
    
    @Override
    public void onHangClick(ITCMember member)
    {
        // Tapping one's own row ends the whole call through hangUp, while any other id removes
        // just that member.
        long id = member.getId();
        // hang up myself.
        if (id == session.getLocalId())
            controller.hangUp();
        else
            controller.hangUpMember(id);
    }
    
    /**
     * Initialize views. 初始化界面。
     */
    public void initViews(String keyword)
    {
        titleView = activity.findViewById(R.id.vcs_member_tv_title);
        RelativeLayout backLayout = activity
                .findViewById(R.id.vcs_member_rl_back);
        backLayout.setOnClickListener(this);
        
        applyButton = activity.findViewById(R.id.vcs_member_btn_apply);
        applyButton.setOnClickListener(this);
        
        // The count and the apply button are updated before the list view exists, because both
        // read only the members field.
        members = controller.getMembers();
        updateMemberCount();
        updateAudioIcon();
        
        // 成员列表
        ListView listView = activity
                .findViewById(R.id.vcs_member_lv_list);
        adapter = new MemberListAdapter(activity, members);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        
        // 搜索栏
        searchBox = activity.findViewById(R.id.member_et_search);
        searchBox.addTextChangedListener(this);
        removeIcon = activity.findViewById(R.id.member_iv_remove);
        removeIcon.setOnClickListener(this);
        // members, adapter and removeIcon are all assigned before this point. A non-empty keyword
        // fires onTextChanged, which calls filterMembers and uses those fields.
        if (!SystemUtils.isEmpty(keyword))
            searchBox.setText(keyword);
    }
    
    @Override
    public void onAudioClick(ITCMember member)
    {
        controller.toggleAudio(member);
    }
    
    @Override
    public void onAuxClick(ITCMember member)
    {
        // Does nothing outside a call. The local member cannot be put on the auxiliary channel, so
        // a toast is shown and the list is left as it is. Any other member gets the AUX channel
        // and the list is reloaded.
        MeetingInfo ms = controller.getCurrentCall();
        if (null == ms)
            return;

        if (member.getId() == ms.getLocalId())
        {
            ToastUtil.showToast(activity,
                    R.string.platform_unsupport_aux);
            return;
        }
        else
        {
            controller.setMemberChannel(SourceType.AUX,
                    member.getId(), null, true);
        }
        
        // The reloaded list goes straight to the adapter without passing through filterMembers, so
        // the search keyword is not applied and the count is not recounted here.
        members = controller.getMembers();
        adapter.setMembers(members);
    }
    
    // Update the member list and filter it by the search keyword.
    public void filterMembers(List<ITCMember> newList)
    {
        // A null argument keeps the current list, which is how onTextChanged re-filters without
        // reloading from the controller.
        if (null != newList)
            members = newList;
        
        updateMemberCount();
        updateAudioIcon();
        
        String filterKey = searchBox.getText().toString();
        List<ITCMember> filteredList = new ArrayList<ITCMember>();
        // An empty list or an empty keyword shows the full list unchanged.
        if (members.isEmpty() || SystemUtils.isEmpty(filterKey))
        {
            adapter.setMembers(members);
            return;
        }
        // Matching is a case-insensitive substring test on names, lower-cased with Locale.ENGLISH.
        // For example, the keyword "LI" becomes "li" and matches "Alice".
        filterKey = filterKey.toLowerCase(Locale.ENGLISH);
        for (ITCMember m : members)
        {
            if (m.getName().toLowerCase(Locale.ENGLISH).contains(filterKey))
            {
                filteredList.add(m);
            }
        }
        adapter.setMembers(filteredList);
    }
    
    // ==============================================================
    // Implements of TextWatcher. Begin
    // ==============================================================
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Re-filters against the new text first, then shows the clear icon only for non-empty
        // text. The raw keyword is also passed to vcsActivity.setConfNumber.
        filterMembers(null);
        
        String keyWord = s.toString();
    	removeIcon.setVisibility(SystemUtils.isEmpty(keyWord) ? View.GONE
    			: View.VISIBLE);
        vcsActivity.setConfNumber(keyWord);
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
    }
    
    // ==============================================================
    // Implements of TextWatcher. End!
    // ==============================================================
    
    @Override
    public void onClick(View v)
    {
        int vid = v.getId();
        if (vid == R.id.vcs_member_rl_back)
        {
            refreshView();
        }
        else if (vid == R.id.vcs_member_btn_apply)
        {
            // A result other than the four handled values shows no toast.
            SpeechResult res = controller.applySpeech();
            if (res == SpeechResult.FAILED)
                ToastUtil.showToast(activity,
                        R.string.speech_apply_failed);
            else if (res == SpeechResult.SUCCSSS)
                ToastUtil.showToast(activity,
                        R.string.speech_apply_success);
            else if (res == SpeechResult.SPEECHING)
                ToastUtil.showToast(activity,
                        R.string.speech_apply_error_hava);
            else if (res == SpeechResult.APPLY)
                ToastUtil.showToast(activity,
                        R.string.speech_apply_chairman);
        }
        else if (vid == R.id.member_iv_remove)
        {
            // Clearing the text fires onTextChanged, which restores the full list and hides this
            // icon.
            searchBox.setText("");
        }
    }
    
    // -----------------------------------------------------
    // Fields.
    // -----------------------------------------------------
    
    private TextView titleView;
    
    private EditText searchBox;
    
    private ImageView removeIcon;
    
    private Button applyButton;
    
    /**
     * Full member list from the controller. The adapter may hold a filtered subset of it.
     */
    private List<ITCMember> members;
    
    private MemberListAdapter adapter;
}
