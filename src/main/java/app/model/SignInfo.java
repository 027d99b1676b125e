/*
 * Carries one sign-in record and converts it to and from JSON text. fromJson builds an instance
 * from a JSON string. toString writes the four fields back under the same key names that fromJson
 * reads.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.constants.SystemUtils;

/**
 * @Description: 签到实体类
 */
public class SignInfo implements Serializable {


	private static final long serialVersionUID = 1L;
	/**
	 * meetingNumber and callNumber start as empty strings, while signName and signPhone stay null
	 * until set.
	 */
	private String meetingNumber = "";
	private String callNumber = "";
	private String signName;
	private String signPhone;
	/**
	 * 解析json
	 */
	public static SignInfo fromJson(String json) {
		try {
			SignInfo signInfo = new SignInfo();
			JSONObject jsonObject = new JSONObject(json);
			// Both keys are required: getString throws when either is missing, the catch prints
			// the trace and the method returns null, so callers must check for null.
			signInfo.setMeetingNumber(jsonObject.getString("meetingNumber"));
			signInfo.setCallNumber(jsonObject.getString("callNumber"));
			// signName and signPhone are optional and become "" when the key is absent.
			signInfo.setSignName( jsonObject.has("signName") ? jsonObject.getString("signName") : "");
			signInfo.setSignPhone( jsonObject.has("signPhone") ? jsonObject.getString("signPhone") : "");
			return signInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public String getCallNumber() {
		return callNumber;
	}
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	public void setMeetingNumber(String meetingNumber) {
		this.meetingNumber = meetingNumber;
	}
	public void setSignName(String signName) {
		this.signName = signName;
	}
	public String getMeetingNumber() {
		return meetingNumber;
	}
	public void setSignPhone(String signPhone) {
		this.signPhone = signPhone;
	}
	public String getSignName() {
		return signName;
	}
	public String getSignPhone() {
		return signPhone;
	}

	@Override
	public String toString(){
		JSONObject jsonObject = new JSONObject();
		SystemUtils.putJson(jsonObject,"meetingNumber",meetingNumber);
		SystemUtils.putJson(jsonObject,"callNumber",callNumber);
		SystemUtils.putJson(jsonObject,"signName",signName);
		SystemUtils.putJson(jsonObject,"signPhone",signPhone);
		return jsonObject.toString();
	}

}
