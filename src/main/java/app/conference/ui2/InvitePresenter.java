/*
 * Drives the conference invite screen: contact groups and their members are shown as one flat
 * list, the user expands groups, picks single members or whole groups, and the chosen members are
 * sent as an invitation. Group and member data arrive through the controller callbacks
 * onGroupsLoaded, onGroupsRefreshed and onMembersLoaded, and each of them rebuilds the rows
 * through refreshList. The rows, the adapter and selectedMembers are shared state that
 * onItemAction changes before calling refreshList again. Member lists load lazily: an action on a
 * group whose members are still null only requests them and then waits for onMembersLoaded.
 */
package app.conference.ui2;

import app.conference.adapter.ContactListAdapter;
import app.conference2.ConferenceEventHandler;
import app.constants.SystemUtils;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes;
import app.model2.TransferState;
import app.prefs.ToastUtil;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.branevia.activity.VcsActivity;
import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议邀请视图的UI逻辑事件处理
 */
public class InvitePresenter extends ConferenceEventHandler implements View.OnClickListener, TextWatcher, ContactListAdapter.OnContactItemListener {
    private EditText searchEditText;
    private ImageView removeButton;
    /**
     * Last group list received; refreshList(null) rebuilds from it, so a group callback must have
     * set it before members load or rows are tapped.
     */
    private List<MediaGroup> groups;
    /**
     * Chosen members, at most one entry per id, because every add first removes any entry with the
     * same id.
     */
    private List<MediaItem> selectedMembers;
    /**
     * Rows handed to the adapter: status 0 rows carry only a group, status 1 rows carry a group
     * plus one member as target.
     */
    private List<TransferState> displayItems;
    private ContactListAdapter adapter;

    /**
     * 构造函数
     *
     * @param activity 会议界面活动
     */
    public InvitePresenter(VcsActivity activity) {
        super(activity);
        initViews();
    }

    /**
     * 初始化会议邀请视图
     */
    private void initViews() {
        activity.findViewById(R.id.invite_rl_back).setOnClickListener(this);
        selectedMembers = new ArrayList<>();
        activity.findViewById(R.id.invite_btn_invite).setOnClickListener(this);
        searchEditText = activity.findViewById(R.id.invite_et_search);
        searchEditText.addTextChangedListener(this);
        removeButton = activity.findViewById(R.id.invite_iv_remove);
        removeButton.setOnClickListener(this);
        // The boolean from an empty search decides the mode: when false the group list is
        // requested from the controller, when true the search bar is shown instead.
        boolean isFiltered = controller.searchContacts("");
        ListView memberListView = activity.findViewById(R.id.invite_lv_member);
        displayItems = new ArrayList<>();
        // The adapter gets the same list instance that refreshList later clears and refills.
        adapter = new ContactListAdapter(activity, displayItems, isFiltered);
        adapter.setClickListener(this);
        memberListView.setAdapter(adapter);
        if (!isFiltered)
            controller.requestContactGroups();
        else
            activity.findViewById(R.id.invite_ll_search).setVisibility(View.VISIBLE);
    }

    /**
     * 提交邀请
     */
    private void submitInvite() {
        ArrayList<String> inviteNumbers = new ArrayList<>();
        // The invitation is built from each member's name, not its id.
        for (MediaItem item : selectedMembers)
            inviteNumbers.add(item.getName());
        int code;
        if (inviteNumbers.isEmpty()) {
            code = R.string.invite_error_empty;
        } else {
            // refreshView runs before the invite is sent, and only when at least one member is
            // chosen.
            refreshView();
            controller.inviteMembers(inviteNumbers);
            code = R.string.invite_success;
        }
        ToastUtil.showToast(activity, code);
    }

    /**
     * 更新邀请页联系人列表
     *
     * @param groups 分组列表
     */
    private void refreshList(List<MediaGroup> groups) {
        displayItems.clear();
        if (groups != null)
            this.groups = groups;
        for (MediaGroup group : this.groups) {
            TransferState state = new TransferState();
            // Status 0 marks a group header row, which the adapter passes back in onItemAction.
            state.setStatus(0);
            state.setSource(group);
            displayItems.add(state);

            List<MediaItem> items = group.getItems();
            // A group whose members are not loaded yet gets only a header row and keeps its
            // current hidden flag.
            if (items == null)
                continue;

            for (MediaItem item : items) {
                // Member rows appear only for groups flagged selected, which works as expanded
                // here; action 0 toggles it.
                if (!group.isSelected())
                    continue;
                state = new TransferState();
                state.setSource(group);
                state.setStatus(1);
                state.setTarget(item);
                displayItems.add(state);
            }

            // 已选成员标记为选中，全部选中时分组也标记为选中
            boolean hidden = true;
            // Example: with three members, two in selectedMembers and the third cached from
            // before, all three end cached and hidden stays true.
            for (MediaItem item : items) {
                for (MediaItem currentItem : selectedMembers)
                    if (currentItem.getId() == item.getId()) {
                        item.setCached(true);
                        break;
                    }
                // Cached is only set to true here and is cleared only in onItemAction; an empty
                // member list leaves hidden true.
                if (!item.isCached())
                    hidden = false;
            }
            group.setHidden(hidden);
        }
        adapter.setItems(displayItems);
    }

    @Override
    public MeetingTypes.OperationResult onMembersLoaded(int code, int groupId, List<MediaItem> members) {
        // Members are attached to the group with the matching id; an unknown id changes no group
        // but still re-renders.
        for (MediaGroup group : groups) {
            if (group.getId() == groupId) {
                group.setItems(members);
                break;
            }
        }
        refreshList(null);
        return super.onMembersLoaded(code, groupId, members);
    }

    @Override
    public MeetingTypes.OperationResult onGroupsLoaded(int code, List<MediaGroup> groups) {
        // On code 0 refreshList clears the rows itself; this clear is for the error path, which
        // pushes an empty list after the toast.
        displayItems.clear();
        if (code != 0) {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(code));
            adapter.setItems(displayItems);
        } else
            refreshList(groups);
        // SUCCESS is returned whatever the code.
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void onItemAction(int action, TransferState state) {
        MediaGroup group = state.getSource();
        MediaItem item = state.getTarget();

        // Action 0 comes from a group header and toggles expansion; if members are not loaded it
        // only requests them, so a later tap does the toggle.
        if (action == 0) {
            if (group.getItems() == null) {
                controller.requestGroupMembers(group.getId());
                return;
            }
            group.setSelected(!group.isSelected());
        } else if (action == 1) {
            if (group.getItems() == null) {
                controller.requestGroupMembers(group.getId());
                return;
            }
            // Action 1 toggles the whole group: hidden true means every member is chosen, so all
            // are unchosen; otherwise each unchosen member is chosen.
            boolean flag = group.isHidden();
            List<MediaItem> members = group.getItems();
            if (flag) {
                group.setHidden(false);
                for (MediaItem member : members) {
                    if (!member.isCached())
                        continue;
                    member.setCached(false);
                    for (MediaItem selectedMember : selectedMembers) {
                        if (selectedMember.getId() == member.getId()) {
                            // The break right after remove ends the for-each before its iterator
                            // runs again, which would otherwise throw
                            // ConcurrentModificationException.
                            selectedMembers.remove(selectedMember);
                            break;
                        }
                    }
                }
            } else {
                group.setHidden(true);
                for (MediaItem member : members) {
                    if (member.isCached())
                        continue;
                    member.setCached(true);
                    // A stale entry with the same id is dropped before adding, keeping one entry
                    // per id.
                    for (MediaItem selectedMember : selectedMembers) {
                        if (selectedMember.getId() == member.getId()) {
                            selectedMembers.remove(selectedMember);
                            break;
                        }
                    }
                    selectedMembers.add(member);
                }
            }
        } else if (action == 2) {
            // Action 2 toggles one member; unchoosing it always clears the group's all-chosen
            // flag.
            if (item.isCached()) {
                item.setCached(false);
                group.setHidden(false);
                for (MediaItem currentItem : selectedMembers) {
                    if (currentItem.getId() == item.getId()) {
                        selectedMembers.remove(currentItem);
                        break;
                    }
                }
            } else {
                item.setCached(true);
                // Choosing recomputes the flag: a group of 3 with 2 already cached becomes hidden
                // once the third is chosen.
                boolean groupHidden = true;
                List<MediaItem> members = group.getItems();
                for (MediaItem currentItem : members) {
                    if (!currentItem.isCached()) {
                        groupHidden = false;
                        break;
                    }
                }
                group.setHidden(groupHidden);
                for (MediaItem currentItem : selectedMembers) {
                    if (currentItem.getId() == item.getId()) {
                        selectedMembers.remove(currentItem);
                        break;
                    }
                }
                selectedMembers.add(item);
            }
        }
        // Every action ends with a re-render, including an unknown action code.
        refreshList(null);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public MeetingTypes.OperationResult onGroupsRefreshed(int code, List<MediaGroup> groups) {
        // Handled like onGroupsLoaded: an error shows a toast and an empty list, code 0 rebuilds
        // from the new groups.
        displayItems.clear();
        if (code != 0) {
            ToastUtil.showToast(activity, ToastUtil.getErrorMessage(code));
            adapter.setItems(displayItems);
        } else
            refreshList(groups);
        return MeetingTypes.OperationResult.SUCCESS;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_rl_back:
                // Back only calls refreshView; selectedMembers is kept.
                refreshView();
                break;
            case R.id.invite_btn_invite:
                submitInvite();
                break;
            case R.id.invite_iv_remove:
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button and repeats the empty search.
                searchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        removeButton.setVisibility(SystemUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Each change runs a new search with the full current text.
        controller.searchContacts(text);
    }
}
