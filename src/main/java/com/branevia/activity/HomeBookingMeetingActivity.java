/*
 * Collects a meeting booking (name, start and end times, three passwords and members) and submits
 * it through sdkManager.createMeeting. The outcome arrives later in onBookMeetingResult, which
 * closes the screen on success. The screen swaps between the form and a member panel. Contact
 * groups arrive via onGroupListResult or onGroupSearchResult, members load per group via
 * onGroupMembersResult, and each result rebuilds the row list. Check state lives on the model
 * objects: the member cached flag means checked, the group hidden flag means all checked, and the
 * group selected flag means expanded. refreshMeetingList re-derives these flags from
 * selectedMembers.
 */
package com.branevia.activity;

import app.conference.adapter.ContactListAdapter;
import app.constants.SystemUtils;
import app.model.ConnectionInfo;
import app.model.MediaGroup;
import app.model.MediaItem;
import app.model.MeetingTypes.OperationResult;
import app.model2.TransferState;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.branevia.components.date.DateChooseWheelViewDialog;
import com.branevia.conference.phone.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发起预约会议
 * 
 */
public class HomeBookingMeetingActivity extends BaseActivity implements TextWatcher, ContactListAdapter.OnContactItemListener {

	private EditText nameEdit;

	private EditText meetingPasswordEdit;

	private EditText chairmanPasswordEdit;

	private EditText livePasswordEdit;

	private TextView titleView;

	private ScrollView scrollView;
	
	private TextView startTimeView;

	private TextView endTimeView;

	private TextView membersView;

	/**
	 * Last group list received. refreshMeetingList(null) reuses it, so a group result must set it
	 * before any row action or member result arrives.
	 */
	private List<MediaGroup> meetingList;

	/**
	 * Flat rows for the adapter: status 0 is a group header and status 1 is a member row under an
	 * expanded group.
	 */
	private List<TransferState> displayItems;

	/**
	 * Members picked across all groups, matched by id. Its order sets the order in which names are
	 * joined for display and ids for submission.
	 */
	private List<MediaItem> selectedMembers;

	private ContactListAdapter adapter;

	private Activity activity;
	
	private ImageView removeSearchButton;

	private EditText searchEdit;

	private LinearLayout membersLayout;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_home_booking_meeting;
	}

	@Override
	public void initView() {
		container = this.findViewById(R.id.itc_tab_ll_back);
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(this);
		titleView = this.findViewById(R.id.itc_tab_tv_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.home_booking);
	}

	@Override
	public void initData() {
		activity = this;
		nameEdit = this.findViewById(R.id.booking_et_name);
		meetingPasswordEdit = this.findViewById(R.id.booking_et_password_meeting);
		chairmanPasswordEdit = this.findViewById(R.id.booking_et_password_chairman);
		livePasswordEdit = this.findViewById(R.id.booking_et_password_live);
		startTimeView = this.findViewById(R.id.booking_tv_start_time);
		endTimeView = this.findViewById(R.id.booking_tv_end_time);
		membersView = this.findViewById(R.id.booking_tv_members);
		scrollView = this.findViewById(R.id.booking_sv);
		this.findViewById(R.id.booking_rl_start_time).setOnClickListener(this);
		this.findViewById(R.id.booking_rl_end_time).setOnClickListener(this);
		this.findViewById(R.id.booking_rl_members).setOnClickListener(this);

		selectedMembers = new ArrayList<MediaItem>();

		membersLayout = this.findViewById(R.id.booking_ll_members);
		// The boolean from an empty search decides the mode. When true, a search bar is shown and
		// typed keywords drive the results; otherwise the full group list is requested once.
		boolean isSearchEnable = sdkManager.searchContacts("");
		ListView memberListView = this.findViewById(R.id.booking_lv_member);
		displayItems = new ArrayList<TransferState>();
		adapter = new ContactListAdapter(this, displayItems, isSearchEnable);
		adapter.setClickListener(this);
		memberListView.setAdapter(adapter);
		searchEdit = activity.findViewById(R.id.booking_et_search);
		searchEdit.addTextChangedListener(this);
		removeSearchButton = activity.findViewById(R.id.booking_iv_remove);
		removeSearchButton.setOnClickListener(this);
		if (!isSearchEnable) {
			sdkManager.requestContactGroups();
		} else {
			activity.findViewById(R.id.booking_ll_search).setVisibility(View.VISIBLE);
		}

		this.findViewById(R.id.booking_btn_booking).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.itc_tab_ll_back) {
			backToBooking();
		} else if (id == R.id.booking_btn_booking) {
			submitBooking();
		} else if (id == R.id.booking_rl_start_time) {
			showStartTimePicker();
		} else if (id == R.id.booking_rl_end_time) {
			showEndTimePicker();
		} else if (id == R.id.booking_rl_members) {
			showMembersPanel();
		} else if (id == R.id.booking_iv_remove) {
			// Clearing the text fires onTextChanged, which hides this button and searches with an
			// empty keyword.
			searchEdit.setText("");
		}
	}

	private void showStartTimePicker() {
		String startTime = startTimeView.getText().toString().trim();
		Date date;
		// An empty field opens the picker at the current time; otherwise the text is parsed back
		// with the same pattern the field is written in.
		if (SystemUtils.isEmpty(startTime)) {
			date = new Date();
		} else {
			date = SystemUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
		}
		DateChooseWheelViewDialog dialog = new DateChooseWheelViewDialog(activity, date, 
				(String time, boolean flag) -> setStartTimeText(time, flag));
		dialog.setDateDialogTitle(R.string.meeting_start_time);
		dialog.showDateChooseDialog();
	}

	private void showEndTimePicker() {
		String endTime = endTimeView.getText().toString().trim();
		Date date;
		if (SystemUtils.isEmpty(endTime)) {
			date = new Date();
		} else {
			date = SystemUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");
		}
		DateChooseWheelViewDialog dialog = new DateChooseWheelViewDialog(activity, date, 
				(String time, boolean flag) -> setEndTimeText(time, flag));
		dialog.setDateDialogTitle(R.string.meeting_end_time);
		dialog.showDateChooseDialog();
	}

	private void showMembersPanel() {
		scrollView.setVisibility(View.GONE);
		membersLayout.setVisibility(View.VISIBLE);
		titleView.setText(R.string.meeting_members);
	}

	private void setStartTimeText(String time, boolean flag) {
		// The picked text gets ":00" appended as seconds, matching the yyyy-MM-dd HH:mm:ss pattern
		// used to parse the field when a picker reopens. The flag is ignored.
		startTimeView.setText(time + ":00");
	}
	
	private void setEndTimeText(String time, boolean flag) {
		endTimeView.setText(time + ":00");
	}

	@Override
	public boolean isBackIntercepted() {
		// Returning true routes the back key through backToBooking, so back first leaves the
		// member panel before it closes the screen.
		backToBooking();
		return true;
	}
	
	/**
	 * 返回到预约会议界面
	 */
	private void backToBooking() {
		// A hidden member panel means the form is showing, so back closes the screen.
		if (membersLayout.getVisibility() == View.GONE) {
			finish();
		} else {
			scrollView.setVisibility(View.VISIBLE);
			membersLayout.setVisibility(View.GONE);
			titleView.setText(R.string.home_booking);
			if (selectedMembers.isEmpty()) {
				membersView.setText("");
			} else {
				StringBuilder membersBuilder = new StringBuilder();
				for (MediaItem member : selectedMembers) {
					membersBuilder.append(member.getName()).append(";");
				}
				// Drops the trailing separator, e.g. names A and B build "A;B;" and show as "A;B".
				membersView.setText(membersBuilder.substring(0, membersBuilder.length() - 1));
			}
		}
	}

	/**
	 * 提交预约请求
	 */
	private void submitBooking() {
		String name = nameEdit.getText().toString();
		if (SystemUtils.isEmpty(name)) {
			ToastUtil.showToast(this, R.string.meeting_name_hint);
			return;
		}
		
		String startTime = startTimeView.getText().toString();
		if (SystemUtils.isEmpty(startTime)) {
			ToastUtil.showToast(this, R.string.meeting_start_time_hint);
			return;
		}

		String endTime = endTimeView.getText().toString();
		if (SystemUtils.isEmpty(endTime)) {
			ToastUtil.showToast(this, R.string.meeting_end_time_hint);
			return;
		}
		
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo.setName(name);
		connectionInfo.setStartTime(startTime);
		connectionInfo.setEndTime(endTime);
		connectionInfo.setMeetingPassword(meetingPasswordEdit.getText().toString());
		connectionInfo.setChairmanPassword(chairmanPasswordEdit.getText().toString());
		connectionInfo.setLivePassword(livePasswordEdit.getText().toString());
		
		StringBuilder membersBuilder = new StringBuilder();
		// Members are optional, and with none picked setMembers is never called. Ids are joined
		// like names, e.g. ids 3 and 7 become "3;7".
		if (!selectedMembers.isEmpty()) {
			for (MediaItem member : selectedMembers) {
				membersBuilder.append(member.getId()).append(";");
			}
			connectionInfo.setMembers(membersBuilder.substring(0, membersBuilder.length() - 1));
		}
		// Nothing closes here; the screen stays open until onBookMeetingResult reports the
		// outcome.
		sdkManager.createMeeting(connectionInfo, false);
	}

	@Override
	public OperationResult onGroupSearchResult(int errorCode, List<MediaGroup> mediaGroupItems) {
		// On error the list is shown empty rather than keeping stale rows.
		displayItems.clear();
		if (errorCode != 0) {
			ToastUtil.showToast(activity, ToastUtil.getErrorMessage(errorCode));
			adapter.setItems(displayItems);
		} else {
			refreshMeetingList(mediaGroupItems);
		}
		return OperationResult.SUCCESS;
	}

	@Override
	public OperationResult onGroupListResult(int errorCode,
			List<MediaGroup> mediaGroupItems) {
		displayItems.clear();
		if (errorCode != 0) {
			ToastUtil.showToast(activity, ToastUtil.getErrorMessage(errorCode));
			adapter.setItems(displayItems);
		} else {
			refreshMeetingList(mediaGroupItems);
		}
		return OperationResult.SUCCESS;
	}

	private void refreshMeetingList(List<MediaGroup> mediaGroupItems) {
		displayItems.clear();
		// Null keeps the previous meetingList, which is how row actions and member results redraw
		// without a new group list.
		if (mediaGroupItems != null) {
			meetingList = mediaGroupItems;
		}
		for (MediaGroup group : meetingList) {
			TransferState groupItem = new TransferState();
			groupItem.setStatus(0);
			groupItem.setSource(group);
			displayItems.add(groupItem);
			List<MediaItem> items = group.getItems();
			if (items == null) {
				continue;
			}
			for (MediaItem item : items) {
				// Member rows are added only while the group is expanded.
				if (group.isSelected()) {
					TransferState userItem = new TransferState();
					userItem.setSource(group);
					userItem.setStatus(1);
					userItem.setTarget(item);
					displayItems.add(userItem);
				}
			}
			boolean isAllChecked = true;
			for (MediaItem item : items) {
				boolean isSelected = false;
				// Re-marks members already in selectedMembers, so picks survive when a group's
				// members are reloaded as new objects. A group with no members counts as all
				// checked.
				for (MediaItem member : selectedMembers) {
					if (member.getId() == item.getId()) {
						isSelected = true;
						break;
					}
				}
				if (isSelected) {
					item.setCached(true);
				}
				if (!item.isCached()) {
					isAllChecked = false;
				}
			}
			group.setHidden(isAllChecked);
		}
		adapter.setItems(displayItems);
	}

	@Override
	public void onItemAction(int actionType, TransferState state) {
		MediaGroup group = state.getSource();
		MediaItem item = state.getTarget();
		// Expanding or checking a group whose members are not loaded only requests them. The click
		// has no further effect until onGroupMembersResult refreshes the rows.
		if (actionType == 0) {	// 折叠组
			if (group.getItems() == null) {
				sdkManager.requestGroupMembers(Integer.valueOf(group.getId()));
				return;
			}
			group.setSelected(!group.isSelected());
		} else if (actionType == 1) {	// 选中组
			if (group.getItems() == null) {
				sdkManager.requestGroupMembers(Integer.valueOf(group.getId()));
				return;
			}
			// Hidden is the all-checked flag. When it is set, every checked member is unchecked
			// and removed from selectedMembers; otherwise every unchecked member is checked and
			// added.
			boolean isAllChecked = group.isHidden();
			List<MediaItem> items = group.getItems();
			if (isAllChecked) {
				group.setHidden(false);
				for (MediaItem temp : items) {
					if (temp.isCached()) {
						temp.setCached(false);
						for (MediaItem user : selectedMembers) {
							if (user.getId() == temp.getId()) {
								// Breaking right after remove stops the for-each before it steps
								// on through the modified list.
								selectedMembers.remove(user);
								break;
							}
						}
					}
				}
			} else {
				group.setHidden(true);
				for (MediaItem temp : items) {
					if (!temp.isCached()) {
						temp.setCached(true);
						// Any entry with the same id is removed first, so the list never holds the
						// same member twice.
						for (MediaItem user : selectedMembers) {
							if (user.getId() == temp.getId()) {
								selectedMembers.remove(user);
								break;
							}
						}
						selectedMembers.add(temp);
					}
				}
			}
		} else if (actionType == 2) {	//选中该成员
			if (item.isCached()) {
				item.setCached(false);
				group.setHidden(false);
				for (MediaItem temp : selectedMembers) {
					if (temp.getId() == item.getId()) {
						selectedMembers.remove(temp);
						break;
					}
				}
			} else {
				item.setCached(true);
				// Checking a member re-tests whether the whole group is now checked, e.g. checking
				// the last of three unchecked members sets the group flag.
				boolean isAllChecked = true;
				for (MediaItem temp : group.getItems()) {
					if (!temp.isCached()) {
						isAllChecked = false;
						break;
					}
				}
				group.setHidden(isAllChecked);
				for (MediaItem temp : selectedMembers) {
					if (temp.getId() == item.getId()) {
						selectedMembers.remove(temp);
						break;
					}
				}
				selectedMembers.add(item);
			}
		}
		// Every action redraws from the kept meetingList.
		refreshMeetingList(null);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = s.toString();
		removeSearchButton.setVisibility(SystemUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
		// Runs a search on every keystroke, including the empty text left after clearing.
		sdkManager.searchContacts(keyword);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public OperationResult onGroupMembersResult(int errorCode, int groupId, List<MediaItem> mediaItems) {
		for (MediaGroup group : meetingList) {
			if (group.getId() == groupId) {
				// Stores the loaded members on the matching group; a result for a group id not in
				// the list changes nothing but still redraws.
				group.setItems(mediaItems);
				break;
			}
		}
		refreshMeetingList(null);
		return super.onGroupMembersResult(errorCode, groupId, mediaItems);
	}

	@Override
	public OperationResult onBookMeetingResult(int operateType, String resultObject,
			String msg, boolean isSuccess) {
		// operateType 0 is success. Any other value is used as an error code for the toast, and
		// the form stays open.
		if (operateType == 0) {
			ToastUtil.showToast(this, R.string.meeting_booking_success);
			finish();
		} else {
			ToastUtil.showToast(this, ToastUtil.getErrorMessage(operateType));
		}
		return OperationResult.SUCCESS;
	}

}
