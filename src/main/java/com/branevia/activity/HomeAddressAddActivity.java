/*
 * Creates or edits one address-book entry. The intent's "id" extra chooses between a blank
 * Participant and a stored one loaded through sdkManager, and a stored one prefills the name, IP
 * and number fields. Saving checks the form and copies it into that same Participant. It then adds
 * or updates the entry depending on whether it already has a key, and closes the screen only on
 * success.
 */
package com.branevia.activity;

import app.constants.SystemUtils;
import app.model.MeetingTypes.CallProtocol;
import app.model.MeetingTypes.OperationResult;
import app.model.Participant;
import app.prefs.ToastUtil;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevia.conference.phone.R;

/**
 * 新增地址簿
 */
public class HomeAddressAddActivity extends BaseActivity {

	private EditText nameEdit;
	
	private EditText ipEdit;
	
	private EditText numberEdit;
	
	private Participant address;
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_home_call_address_add;
	}

	@Override
	public void initListeners() {		
		// -1 is the default when no id extra is passed and means a new entry. This method fills
		// the edit fields, so initData must already have bound them.
		int id = getIntent().getIntExtra("id", -1);
		if (id == -1) {
			address = new Participant();
		} else {
			address = sdkManager.getAddress(id);
			if (address != null) {
				nameEdit.setText(address.getName());
				ipEdit.setText(address.getIp());
				numberEdit.setText(address.getE164());
			}
		}
	}

	@Override
	public void initView() {
		container = this.findViewById(R.id.itc_tab_ll_back);
		container.setVisibility(View.VISIBLE);
		container.setOnClickListener(this);
		
		TextView titleTextView = this
				.findViewById(R.id.itc_tab_tv_title);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.home_address_add);
	}

	@Override
	public void initData() {
		nameEdit = this.findViewById(R.id.address_add_name);
		ipEdit = this.findViewById(R.id.address_add_et_ip);
		numberEdit = this.findViewById(R.id.address_add_et_number);
		this.findViewById(R.id.address_add_btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.itc_tab_ll_back) {
			this.finish();
		} else if (id == R.id.address_add_btn_save) {	// 保存联系人
			saveAddress();
		}
	}
	
	private void saveAddress() {
		CallProtocol protocol = CallProtocol.H323;
		address.setType(0);
		String name = nameEdit.getText().toString();
		if (SystemUtils.isEmpty(name)) {
			ToastUtil.showToast(this, R.string.address_name_hint);
			return;
		} 
		address.setName(name);
		
		String ip = ipEdit.getText().toString();
		String number = numberEdit.getText().toString();
		// Either the IP or the number is enough, and only both empty is rejected. An empty one is
		// still stored as an empty string.
		if (SystemUtils.isEmpty(ip) && SystemUtils.isEmpty(number)) {
			ToastUtil.showToast(this, R.string.address_ip_e164_error);
			return;
		}
		address.setIp(ip);
		address.setE164(number);
		
		OperationResult result;
		// A Participant without a key has not been stored yet, so it is added; a loaded one is
		// updated in place.
		if (address.getKey() == null) {
			result = sdkManager.addAddress(address);
		} else {
			result = sdkManager.updateAddress(address);
		}
		
		if (result == OperationResult.SUCCESS) {
			finish();
		} else {
			ToastUtil.showToast(this, R.string.address_name_error);
		} 
	}
	
	
}
