/*
 * Settings for an embedded web server: an enable flag, port, account and password. fromJson reads
 * them from a JSON string with the keys enable, port_view, account and password, and toString
 * writes the same keys back, so toString's output is in the form fromJson reads.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.constants.SystemUtils;

public class WebServerConfig implements Serializable {

    /**
     * Part of the Serializable form; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -4189062404644267245L;
    private boolean enabled;
    private String account;
    private String password;
    private int port;

    /**
     * These defaults last only for a config built directly, because fromJson overwrites all four
     * values from the JSON.
     */
    public WebServerConfig() {
        this.enabled = true;
        this.port = 18080;
        this.account = "admin";
        this.password = "admin";
    }

    /**
     * All four keys are required. Any missing key or malformed text prints the error and returns
     * null rather than a partly filled config, so callers must check for null.
     */
    public static WebServerConfig fromJson(String content) {
        try {
            WebServerConfig config = new WebServerConfig();
            JSONObject json = new JSONObject(content);
            config.setEnabled(json.getBoolean("enable"));
            config.setPort(json.getInt("port_view"));
            config.setAccount(json.getString("account"));
            config.setPassword(json.getString("password"));
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAccount() {
        return this.account;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPort() {
        return this.port;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public String toString() {
        // Writes the same four keys that fromJson reads, with the port under "port_view".
        JSONObject obj = new JSONObject();
        SystemUtils.putJson(obj, "enable", this.enabled);
        SystemUtils.putJson(obj, "port_view", this.port);
        SystemUtils.putJson(obj, "account", this.account);
        SystemUtils.putJson(obj, "password", this.password);
        return obj.toString();
    }
}
