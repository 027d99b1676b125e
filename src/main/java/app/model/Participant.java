/*
 * Holds one meeting participant: a key, call protocol, name, account, IP, E.164 number and a
 * selection flag, with toString writing them as JSON. The string fields start empty and the type
 * starts as H323, so only key can be null on a fresh object.
 */
package app.model;

import app.constants.SystemUtils;

import org.json.JSONObject;

public class Participant {

    private Integer key;            // 参会者key
    private MeetingTypes.CallProtocol type = MeetingTypes.CallProtocol.H323;    // 呼叫类型
    private String name = "";       // 用户名
    private String account = "";    // 帐号/别名
    private String ip = "";         // IP地址
    private String e164 = "";       // E.164号码

    private boolean selected = false;   // 是否被选中

    public String getAccount() {
        return account;
    }

    /**
     * type is an ordinal into CallProtocol.values(); a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setType(int type) {
        this.type = MeetingTypes.CallProtocol.values()[type];
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getE164() {
        return e164;
    }

    public void setE164(String e164) {
        this.e164 = e164;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MeetingTypes.CallProtocol getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        SystemUtils.putJson(jsonObject, "key", key);
        // Unlike the enum fields in the config classes, type is passed to putJson as the enum
        // itself rather than its ordinal.
        SystemUtils.putJson(jsonObject, "type", type);
        SystemUtils.putJson(jsonObject, "name", name);
        SystemUtils.putJson(jsonObject, "account", account);
        SystemUtils.putJson(jsonObject, "ip", ip);
        SystemUtils.putJson(jsonObject, "e164", e164);
        SystemUtils.putJson(jsonObject, "isSelected", selected);
        return jsonObject.toString();
    }
}
