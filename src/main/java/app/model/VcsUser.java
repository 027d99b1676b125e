/*
 * Holds one user account's details along with an avatar bitmap and a file. It has only plain
 * getters and setters, plus a toString that prints every field.
 */
package app.model;

import android.graphics.Bitmap;

import java.io.File;

public class VcsUser{

	/**
	 * -1 until setUserId is called. Because the field is an Integer, setUserId(null) stores null,
	 * and unboxing getUserId() into an int would then throw NullPointerException.
	 */
	private Integer userId = -1;              //User ID
	private String loginName;       //登录账号
	private String phoneOrEmail;              //电话或邮箱
	private String nickname;
	private int enterprise;                   //企业ID
	private String account;
	private String password;
	private String avatar;
	private Bitmap bitmap;
	private File file;

	public String getAccount() {
		return account;
	}
	public void setEnterprise(int enterprise) {
		this.enterprise = enterprise;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getEnterprise() {
		return enterprise;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public File getFile() {
		return file;
	}
	public void setPhoneOrEmail(String phoneOrEmail) {
		this.phoneOrEmail = phoneOrEmail;
	}
	public Integer getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPassword() {
		return password;
	}
	public String getPhoneOrEmail() {
		return phoneOrEmail;
	}
	@Override
	public String toString() {
		// Lists all ten fields in declaration order, password included. bitmap and file are
		// printed through their own toString.
		return "ITCVcsUser{" +
				"id=" + userId +
				", account_phone_email_name='" + loginName + '\'' +
				", phone_email='" + phoneOrEmail + '\'' +
				", nickname='" + nickname + '\'' +
				", enterprise=" + enterprise +
				", account='" + account + '\'' +
				", password='" + password + '\'' +
				", avatar='" + avatar + '\'' +
				", bitmap=" + bitmap +
				", file=" + file +
				'}';
	}
}
