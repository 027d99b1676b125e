/*
 * Runs a two-tab screen: a dial pad with call history, and an address list, both backed by the
 * inherited sdkManager. initView binds the tab header, then initData builds the call views and the
 * address list, and onClick switches between the two layouts through tabIndex and switchTab.
 * Digits from the custom keypad are edited into numberEdit at the caret. Dialing a typed number,
 * tapping a record and tapping an address all go to sdkManager. The typed number is read from
 * meetingInfo at start and written back through applyConfig when dialing and on destroy. onResume
 * reloads both lists, so changes made while the screen was paused appear on return.
 */
package com.branevia.activity;

import app.conference.adapter.AddressAdapter2;
import app.conference.adapter.CallRecordAdapter;
import app.model.DeviceConfig;
import app.model.DialTarget;
import app.model.MeetingTypes;
import app.model.Participant;
import app.model.SignInfo;
import app.constants.SystemUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branevia.components.MyKeyboard;
import com.branevia.components.swipe.SwipeMenu;
import com.branevia.components.swipe.SwipeMenuCreator;
import com.branevia.components.swipe.SwipeMenuItem;
import com.branevia.components.swipe.SwipeMenuListView;
import com.branevia.conference.phone.R;

import java.lang.reflect.Method;
import java.util.List;

public class HomeCallActivity extends BaseActivity implements View.OnTouchListener, AbsListView.OnScrollListener,
        TextWatcher, CallRecordAdapter.OnRecordClickListener, MyKeyboard.OnMyKeyNumberListener,
        AddressAdapter2.OnAddressClickListener {

    /**
     * Set to this in initData; AddressMenuCreator and the intents that launch
     * HomeAddressAddActivity read it, so it is null until initData runs.
     */
    private Context context;
    private static final int TAB_CALL = 0;
    private static final int TAB_ADDRESS = 1;
    private LinearLayout dialLayout;
    private LinearLayout addressLayout;
    private TextView callTab;
    private TextView addressTab;
    private TextView emptyButton;
    private TextView addButton;
    private EditText numberEdit;
    private ImageView clearButton;
    private MyKeyboard keyboard;
    /**
     * Decides which tab switchTab paints; onClick sets it to TAB_CALL or TAB_ADDRESS just before
     * calling switchTab.
     */
    private int tabIndex = TAB_CALL;
    /**
     * Replaced rather than changed in place on each reload, and each new list is handed to the
     * adapter through setRecords.
     */
    private List<DialTarget> callRecords;
    private CallRecordAdapter callRecordAdapter;
    /**
     * Swipe-menu positions index into this list, so it must be the same list the adapter last
     * received; every reload reassigns both together.
     */
    private List<Participant> addresses;
    private AddressAdapter2 addressAdapter;

    /**
     * Adds no items, so rows in the call record list get an empty swipe menu.
     */
    public static class CallRecordMenuCreator implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu, int viewType) {}

    }

    /**
     * Adds two 90dp items to each row in a fixed order: index 0 is edit and index 1 is delete, the
     * indices onMenuItemClick switches on. It is an inner class because it reads the outer
     * context.
     */
    public class AddressMenuCreator implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu, int viewType) {
            SwipeMenuItem editItem = new SwipeMenuItem(context);
            editItem.setBackground(new ColorDrawable(Color.GRAY));
            editItem.setWidth(SystemUtils.dpToPx(context, 90.0F));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(16);
            editItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(editItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(context);
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            deleteItem.setWidth(SystemUtils.dpToPx(context, 90.0F));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_home_call;
    }

    /**
     * The call tab starts selected, so the clear-records button shows and the add button is
     * hidden, as switchTab sets them for TAB_CALL.
     */
    @Override
    public void initView() {
        // container is inherited; tapping it finishes the activity through onClick.
        container = this.findViewById(R.id.itc_tab_ll_back);
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(this);
        LinearLayout tvTitle = findViewById(R.id.tab_head_ll_call);
        tvTitle.setVisibility(View.VISIBLE);
        callTab = this.findViewById(R.id.tab_head_tv_call);
        callTab.setOnClickListener(this);
        addressTab = this.findViewById(R.id.tab_head_tv_address);
        addressTab.setOnClickListener(this);
        emptyButton = this.findViewById(R.id.itc_tab_empty);
        emptyButton.setVisibility(View.VISIBLE);
        emptyButton.setOnClickListener(this);
        addButton = this.findViewById(R.id.itc_tab_add);
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(this);
    }

    /**
     * Wires the keypad, the record list and the number field. The same activity serves as the
     * listener for each of them, so every callback below lands in this class.
     */
    private void initCallView() {
        dialLayout = this.findViewById(R.id.home_call_ll_dail);
        addressLayout = this.findViewById(R.id.home_call_ll_address);
        keyboard = this.findViewById(R.id.home_call_keyboard);
        keyboard.setOnMyKeyNumberListener(this);
        clearButton = this.findViewById(R.id.call_iv_clear);
        clearButton.setOnClickListener(this);
        LinearLayout recordRoot = this.findViewById(R.id.call_dail_ll_records);
        recordRoot.setOnClickListener(this);
        // The list handed to the adapter here is later replaced by both clearCallRecords and
        // onResume.
        callRecords = sdkManager.getCallRecords();
        SwipeMenuListView recordList = this.findViewById(R.id.call_dail_sv_records);
        recordList.setOnScrollListener(this);
        recordList.setMenuCreator(new CallRecordMenuCreator());
        callRecordAdapter = new CallRecordAdapter(this, callRecords);
        callRecordAdapter.setClickListener(this);
        recordList.setAdapter(callRecordAdapter);
        numberEdit = this.findViewById(R.id.call_dail_et_number);
        // Restores the call number held in the inherited meetingInfo. The text is set before the
        // TextWatcher is added, so the clear icon is set here by hand, shown only when the number
        // is non-empty.
        String number = meetingInfo.getUserInput().getCallNumber();
        SystemUtils.setTextSafe(numberEdit, number);
        if (!SystemUtils.isEmpty(number)) {
            clearButton.setVisibility(View.VISIBLE);
        }
        // The touch listener opens the keypad, and the watcher keeps the clear icon in step with
        // the text.
        numberEdit.setOnTouchListener(this);
        numberEdit.addTextChangedListener(this);
        // Keep the system soft keyboard from opening; the custom keypad is used instead.
        try {
            // The method is found by reflection; if the lookup or the call throws, the empty catch
            // swallows it and the field keeps its default behaviour.
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(numberEdit, false);
        } catch (Exception e) {}
    }

    /**
     * An empty query loads the address list; deleteAddress and onResume reload it with the same
     * call.
     */
    private void initAddressList() {
        addresses = sdkManager.searchAddresses("");
        SwipeMenuListView list = this.findViewById(R.id.dial_local_rb);
        list.setMenuCreator(new AddressMenuCreator());
        list.setOnMenuItemClickListener((position, menu, index) -> onMenuItemClick(position, menu, index));
        addressAdapter = new AddressAdapter2(this, addresses);
        addressAdapter.setClickListener(this);
        list.setAdapter(addressAdapter);
    }

    /**
     * Index 0 opens HomeAddressAddActivity with the entry's key as the "id" extra; index 1 asks
     * before deleting. For example, swiping row 2 and tapping delete passes addresses.get(2) to
     * showDeleteDialog. It returns false in every case.
     */
    private boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        Participant target = addresses.get(position);
        int id = target.getKey();
        switch (index) {
            case 0:
                Intent intent = new Intent(context, HomeAddressAddActivity.class);
                intent.putExtra("id", id);
                context.startActivity(intent);
                break;
            case 1:
                showDeleteDialog(target);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The entry is removed only on the positive button; the negative button runs a handler that
     * does nothing, and the dialog closes after either button.
     */
    private void showDeleteDialog(Participant target) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.label_remove_confim);
        builder.setPositiveButton(R.string.determine, (dialog, which) -> deleteAddress(target, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreDeleteDialog(dialog, which));
        AlertDialog dlg =  builder.create();
        dlg.show();
    }

    /**
     * Removes the entry by key, then reloads the whole list instead of dropping one row, so
     * positions used by onMenuItemClick match the adapter again.
     */
    private void deleteAddress(Participant target,  DialogInterface dialog, int which) {
        int id = target.getKey();
        sdkManager.removeAddress(id);
        addresses = sdkManager.searchAddresses("");
        addressAdapter.setAddresses(addresses);
    }

    private static void ignoreDeleteDialog(DialogInterface dialog, int which) {}

    /**
     * Repaints both tab labels and swaps the layouts according to tabIndex; any value other than
     * TAB_CALL is painted as the address tab. Moving to the address tab also hides the keypad.
     * Moving back to the call tab leaves it hidden until numberEdit is touched.
     */
    private void switchTab() {
        if (tabIndex == TAB_CALL) {
            callTab.setBackground(ContextCompat.getDrawable(this, R.drawable.tabbar_left_blue));
            callTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            addressTab.setBackground(ContextCompat.getDrawable(this, R.drawable.tabbar_right_white));
            addressTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
            dialLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
        } else {
            callTab.setBackground(ContextCompat.getDrawable(this, R.drawable.tabbar_left_white));
            callTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
            addressTab.setBackground(ContextCompat.getDrawable(this, R.drawable.tabbar_right_blue));
            addressTab.setTextColor(ContextCompat.getColor(this, R.color.white));
            dialLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            keyboard.setVisibility(View.GONE);
        }
    }

    private void showClearDialog() {
        // With no records there is nothing to confirm, so no dialog opens.
        if (callRecords.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.label_empty_confim);
        builder.setPositiveButton(R.string.determine, (dialog, which) -> clearCallRecords(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> ignoreClearDialog(dialog, which));
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    private static void ignoreClearDialog(DialogInterface dialog, int which) {}

    /**
     * Clears the records for both the H323 and the VCS protocol, then reads the list back from
     * sdkManager and hands it to the adapter.
     */
    private void clearCallRecords(DialogInterface dialog, int which) {
        sdkManager.clearRecords(MeetingTypes.CallProtocol.H323, null);
        sdkManager.clearRecords(MeetingTypes.CallProtocol.VCS, null);
        callRecords = sdkManager.getCallRecords();
        if (null != callRecordAdapter) {
            callRecordAdapter.setRecords(callRecords);
        }
    }

    /**
     * context is assigned before the views are built, because code that runs later from those
     * views reads it.
     */
    @Override
    public void initData() {
        context = this;
        initCallView();
        initAddressList();
    }

    /**
     * One handler serves every view registered in initView and initCallView; they are told apart
     * by id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.itc_tab_ll_back) {
            finish();
        } else if (id == R.id.tab_head_tv_call) {
            tabIndex = TAB_CALL;
            switchTab();
        } else if (id == R.id.tab_head_tv_address) {
            tabIndex = TAB_ADDRESS;
            switchTab();
        } else if (id == R.id.itc_tab_empty) {
            showClearDialog();
        } else if (id == R.id.itc_tab_add) {
            Intent intent = new Intent(context, HomeAddressAddActivity.class);
            context.startActivity(intent);
        } else if (id == R.id.call_iv_clear) {
            numberEdit.setText("");
        } else if (id == R.id.call_dail_ll_records) {
            if (keyboard.getVisibility() == View.VISIBLE) {
                keyboard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the keypad on any touch of the number field. Returning false leaves the event
     * unconsumed, so the field still takes focus and moves its caret.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.call_dail_et_number) {
            keyboard.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Any change of scroll state on the record list hides the keypad.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * A tap while the keypad is showing only hides it, so a tap meant to dismiss the keypad never
     * places a call; the next tap dials the record.
     */
    @Override
    public void onRecordClicked(DialTarget target) {
        if (keyboard.getVisibility() == View.VISIBLE) {
            keyboard.setVisibility(View.GONE);
        } else {
            sdkManager.dial(target);
        }
    }

    /**
     * Inserts at the caret when it lies inside the text, and otherwise appends. For "123" with the
     * caret at 1, typing "9" gives "1923". With the caret at 3, index equals the length, so append
     * gives "1239". A selection start of -1 also appends.
     */
    private void insertDigits(String digits) {
        int index = numberEdit.getSelectionStart();
        String text = numberEdit.getText().toString();
        if (index >= 0 && index < text.length()) {
            Editable et = numberEdit.getEditableText();
            et.insert(index, digits);
        } else {
            numberEdit.append(digits);
        }
    }

    /**
     * Deletes the single character before the selection start. At index 0, or with no caret (-1),
     * nothing is deleted. For "123" with the caret at 2, delete(1, 2) leaves "13".
     */
    @Override
    public void onDeleteNumber() {
        int index = numberEdit.getSelectionStart();
        if (index > 0) {
            Editable et = numberEdit.getText();
            et.delete(index - 1, index);
        }
    }

    @Override
    public void onAddNumber(String digits) {
        insertDigits(digits);
    }

    /**
     * An empty field dials nothing. Otherwise the number is saved as the call number through
     * applyConfig and then dialed over H323.
     */
    @Override
    public void onCallNumber() {
        String number = numberEdit.getText().toString();
        if (SystemUtils.isEmpty(number)) {
            return;
        }
        DeviceConfig deviceConfig = new DeviceConfig();
        SignInfo signInfo = new SignInfo();
        signInfo.setCallNumber(number);
        deviceConfig.setUserInput(signInfo);
        sdkManager.applyConfig(deviceConfig);
        sdkManager.dial(MeetingTypes.CallProtocol.H323, number);
    }

    @Override
    public void onClearNumber() {
        numberEdit.setText("");
    }

    @Override
    public void onHideKeyboard() {
        keyboard.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after keypad edits and the clear actions, and shows the clear icon only while the field
     * has text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String number = numberEdit.getText().toString();
        clearButton.setVisibility(SystemUtils.isEmpty(number) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAddressClicked(Participant target) {
        sdkManager.dialParticipant(target);
    }

    /**
     * Saves the current text as the call number, even when it is empty, before the base class
     * tears down.
     */
    @Override
    public void onDestroy() {
        String number = numberEdit.getText().toString();
        DeviceConfig deviceConfig = new DeviceConfig();
        SignInfo signInfo = new SignInfo();
        signInfo.setCallNumber(number);
        deviceConfig.setUserInput(signInfo);
        sdkManager.applyConfig(deviceConfig);
        super.onDestroy();
    }

    /**
     * Reloads both lists each time the screen comes back. The adapters are updated only if
     * initData has already created them.
     */
    @Override
    public void onResume() {
        addresses = sdkManager.searchAddresses("");
        if (addressAdapter != null) {
            addressAdapter.setAddresses(addresses);
        }

        callRecords = sdkManager.getCallRecords();
        if (null != callRecordAdapter) {
            callRecordAdapter.setRecords(callRecords);
        }

        super.onResume();
    }

}
