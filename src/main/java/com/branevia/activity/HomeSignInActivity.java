/*
 * Collects a name and a phone number and submits a sign-in through sdkManager, with both fields
 * prefilled from the user input stored in meetingInfo. The "id" and "url" launch extras supply the
 * mode and number passed to signIn. onSignInResult closes the screen on result 0 and otherwise
 * shows the error message for the code.
 */
package com.branevia.activity;

import app.model.MeetingTypes;
import app.model.SignInfo;
import app.constants.SystemUtils;
import app.prefs.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.conference.phone.R;

public class HomeSignInActivity extends BaseActivity {

	private EditText nameEdit;
	private EditText phoneEdit;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_home_sign_in;
	}

	@Override
	public void initView() {
		container = this.findViewById(R.id.itc_tab_ll_back);
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(this);
		TextView tvTitle = this.findViewById(R.id.itc_tab_tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.home_sign_in);
	}

	@Override
	public void initData() {
		SignInfo signInfo = meetingInfo.getUserInput();
		nameEdit = this.findViewById(R.id.sign_in_et_name);
		nameEdit.setText(signInfo.getSignName());
		phoneEdit = this.findViewById(R.id.sign_in_et_phone);
		phoneEdit.setText(signInfo.getSignPhone());
		Button signButton = this.findViewById(R.id.sign_in_btn_sign);
		signButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.itc_tab_ll_back) {
			finish();
		} else if (id == R.id.sign_in_btn_sign) {
			submitSignIn();
		}
	}

	/**
	 * Returns SUCCESS in either branch.
	 */
	@Override
	public MeetingTypes.OperationResult onSignInResult(int result) {
		if (result == 0) {
			ToastUtil.showToast(this, R.string.sign_in_success);
			finish();
		} else {
			ToastUtil.showToast(this, ToastUtil.getErrorMessage(result));
		}
		return MeetingTypes.OperationResult.SUCCESS;
	}

	/**
	 * Both fields must be non-empty, and the name is checked first, so a form with both fields
	 * empty shows only the name hint.
	 */
	private void submitSignIn() {
		String name = nameEdit.getText().toString();
		if (SystemUtils.isEmpty(name)) {
			ToastUtil.showToast(this, R.string.sign_in_name_hint);
			return;
		}
		String phone = phoneEdit.getText().toString();
		if (SystemUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, R.string.sign_in_phone_hint);
			return;
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras are read only after validation passes; mode falls back to 0 if the "id" extra
		// is absent.
		int mode = bundle.getInt("id");
		String number = bundle.getString("url");
		sdkManager.signIn(number, mode, name, phone);
	}

}
