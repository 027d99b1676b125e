/*
 * Holds one member record: numeric id, name, phone or email, avatar, account, and enterprise name
 * and id. Every setter stores its value unchanged, with nothing derived or validated. Strings stay
 * null and ints 0 until set.
 */
package com.branevia.api.model;

public class ITCMeetingMember {

    private int id;
    private String name;
    private String phoneEmail;
    private String avatar;
    private String account;//会议地址
    private String enterpriseName;//企业名称
    private int enterpriseId;//企业id

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneEmail() {
        return phoneEmail;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEnterpriseId(int enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneEmail(String phoneEmail) {
        this.phoneEmail = phoneEmail;
    }
}
