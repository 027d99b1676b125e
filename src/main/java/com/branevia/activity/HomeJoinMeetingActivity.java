/*
 * Lets the user join a meeting, or its live session, by number, optionally against a server
 * described as JSON in the launch extras. initData either restores the last meeting number from
 * meetingInfo or parses the extras into serverConfig, preferring a listed ip equal to the device's
 * own ip. Both join buttons pass the number and serverConfig to sdkManager and then save the
 * number. onMeetingAuthResult then dials at once, or first checks a typed pin against the expected
 * password. The number is saved again on destroy.
 */
package com.branevia.activity;

import app.model.DeviceConfig;
import app.model.MeetingTypes;
import app.model.ServerConfig;
import app.model.SignInfo;
import app.constants.SystemUtils;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.conference.phone.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeJoinMeetingActivity extends BaseActivity {

	private Activity activity;
	private EditText numberEdit;
	/**
	 * Stays null when the activity starts without extras; joinMeeting and joinLive pass it on as
	 * it is.
	 */
	private ServerConfig serverConfig;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_home_join_meeting;
	}

	@Override
	public void initView() {
		container = this.findViewById(R.id.itc_tab_ll_back);
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(this);
		TextView tvTitle = this.findViewById(R.id.itc_tab_tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.home_join_meeting);
	}

	@Override
	public void initData() {
		activity = this;
		numberEdit = this.findViewById(R.id.join_et_number);
		Bundle bundle = getIntent().getExtras();
		String number = "";
		if (bundle == null) {
			number = meetingInfo.getUserInput().getMeetingNumber();
		} else {
			// The extras carry the meeting as JSON: number, scheme, port and candidate server ips.
			String summary = bundle.getString("_json");
			try {
				JSONObject json = new JSONObject(summary);
				number = json.getString("number");
				String scheme = json.getString("scheme");
				int port = json.getInt("port");
				JSONArray ips = json.getJSONArray("ips");
				String lanIp = sdkManager.getNetworkInfo().getIp();
				String ip = "";
				// For ips [A, B] with local ip B, ip becomes B and the local-server flag is set to
				// true. With local ip C nothing matches, so A is used and the flag is set to
				// false.
				for (int i = 0; i < ips.length(); i++) {
					String address = ips.getJSONObject(i).getString("ip");
					if (address.equals(lanIp)) {
						ip = address;
						break;
					}
				}
				// No match with the local address: fall back to the first ip.
				if (SystemUtils.isEmpty(ip)) {
					// An empty ips array makes getJSONObject(0) throw, as does any missing key
					// above, and both cases land in the catch.
					ip = ips.getJSONObject(0).getString("ip");
					sdkManager.setLocalServer(false);
				} else {
					sdkManager.setLocalServer(true);
				}
				serverConfig = new ServerConfig();
				serverConfig.setHost(ip);
				serverConfig.setScheme(scheme);
				serverConfig.setPort(port);
			} catch (Exception e) {
				ToastUtil.showToast(activity, R.string.scan_error_analysis);
				finish();
			}
		}
		SystemUtils.setTextSafe(numberEdit, number);
		Button joinButton = this.findViewById(R.id.join_btn_join_meeting);
		joinButton.setOnClickListener(this);
		Button liveButton = this.findViewById(R.id.join_btn_join_live);
		liveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.itc_tab_ll_back) {
			finish();
		} else if (id == R.id.join_btn_join_meeting) {
			joinMeeting();
		} else if (id == R.id.join_btn_join_live){
			joinLive();
		}
	}

	/**
	 * A result of 0 means the meeting was authorized. An empty password dials at once; otherwise a
	 * pin dialog opens. Any other result shows the error message for that code. SUCCESS is
	 * returned on every path.
	 */
	@Override
	public MeetingTypes.OperationResult onMeetingAuthResult(int result, String password, String hint, String number) {
		if (result == 0) {
			if (SystemUtils.isEmpty(password)) {
				sdkManager.dialAddress(number, "", MeetingTypes.DialType.MEETING);
			} else {
				EditText pin = new EditText(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.meeting_password_hint);
				builder.setView(pin);
				builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
				builder.setPositiveButton(R.string.determine, (dialog, which) -> joinWithPassword(pin, password, number,
						dialog, which));
				builder.show();
			}
		} else {
			ToastUtil.showToast(this, ToastUtil.getErrorMessage(result));
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	/**
	 * Compares the SystemUtils.md5 of the typed pin with password, so password must arrive in that
	 * same form. A mismatch shows a toast and does not dial.
	 */
	private void joinWithPassword(EditText pin, String password, String number, DialogInterface dialog, int which) {
		String encrypt = SystemUtils.md5(pin.getText().toString());
		if (password.equals(encrypt)) {
			sdkManager.dialAddress(number, "", MeetingTypes.DialType.MEETING);
		} else {
			ToastUtil.showToast(activity, R.string.meeting_password_error);
		}
	}

	/**
	 * An empty number stops with a hint toast. Otherwise the preset action is sent, and only then
	 * is the number saved.
	 */
	private void joinMeeting() {
		String number = numberEdit.getText().toString();
		if (SystemUtils.isEmpty(number)) {
			ToastUtil.showToast(this, R.string.home_join_number_hint);
			return;
		}
		sdkManager.sendPresetAction(number, serverConfig, true);
		recordCall();
	}

	private void joinLive() {
		String number = numberEdit.getText().toString();
		if (SystemUtils.isEmpty(number)) {
			ToastUtil.showToast(this, R.string.home_join_number_hint);
			return;
		}
		sdkManager.sendInviteResult(number, "", serverConfig, true);
		recordCall();
	}

	/**
	 * Saves the field text as the meeting number through applyConfig.
	 */
	private void recordCall() {
		String number = numberEdit.getText().toString();
		DeviceConfig deviceConfig = new DeviceConfig();
		SignInfo signInfo = new SignInfo();
		signInfo.setMeetingNumber(number);
		deviceConfig.setUserInput(signInfo);
		sdkManager.applyConfig(deviceConfig);
	}

	/**
	 * Saves the number even if no join was attempted.
	 */
	@Override
	public void onDestroy() {
		recordCall();
		super.onDestroy();
	}
}
