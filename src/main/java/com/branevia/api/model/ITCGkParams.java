/*
 * Carries Gk settings: enabled and registered flags, IP, e164, name, password and a local flag.
 * Values are stored as given, and the strings stay null until set. toString builds a JSON object
 * through SystemUtils.putJson, so the text form is a JSON document rather than a field dump.
 */
package com.branevia.api.model;

import app.constants.SystemUtils;

import org.json.JSONObject;

public class ITCGkParams {

    private boolean enable;

    private boolean registered;

    private String ip;

    private String e164;

    private String name;

    private String password;

    private boolean local;

    public String getE164() {
        return e164;
    }

    public String getIp() {
        return ip;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setE164(String e164) {
        this.e164 = e164;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegistered(boolean gkRegistered) {
        this.registered = gkRegistered;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        SystemUtils.putJson(json, "enable", enable);
        SystemUtils.putJson(json, "registered", registered);
        SystemUtils.putJson(json, "ip", ip);
        SystemUtils.putJson(json, "e164", e164);
        SystemUtils.putJson(json, "name", name);
        SystemUtils.putJson(json, "password", password);
        SystemUtils.putJson(json, "isLocal", local);
        return json.toString();
    }
}
