/*
 * Plain holder for an item with an id, status, theme, validity in hours and seconds, creator,
 * creation and expiry times kept as strings, sign and forever flags, a QR URL and a list of
 * RecordInfo entries. Status can be set either as a ConductStatus or as its ordinal. toJsonObject
 * exports the scalar fields to a Gson JsonObject under snake_case and camelCase keys; it leaves
 * out the entries list, and it leaves out status when status is null.
 */
package app.model;

import java.util.List;

import app.model.MeetingTypes.ConductStatus;

public class License {
    private int id;
    private ConductStatus status;
    private String theme;
    private int validityHours;
    private int validitySeconds;
    private String creator;
    private String createTime;
    private String expireTime;
    private boolean sign;
    private boolean forever;
    private String qrUrl;
    /**
     * Holds the caller's list reference, not a copy, and is null until setEntries is called.
     */
    private List<RecordInfo> entries;

    public String getCreateTime() {
        return createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Overloaded with setStatus(int); this version accepts null, which toJsonObject then skips.
     */
    public void setStatus(ConductStatus status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEntries(List<RecordInfo> entries) {
        this.entries = entries;
    }

    public void setForever(boolean forever) {
        this.forever = forever;
    }

    public String getCreator() {
        return creator;
    }

    public void setStatus(int status) {
        // The int is a ConductStatus ordinal; out-of-range values throw
        // ArrayIndexOutOfBoundsException.
        this.status = ConductStatus.values()[status];
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setValidityHours(int validityHours) {
        this.validityHours = validityHours;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public int getId() {
        return id;
    }

    public void setValiditySeconds(int validitySeconds) {
        this.validitySeconds = validitySeconds;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public List<RecordInfo> getEntries() {
        return entries;
    }

    public ConductStatus getStatus() {
        return status;
    }

    public String getTheme() {
        return theme;
    }

    public int getValidityHours() {
        return validityHours;
    }

    public int getValiditySeconds() {
        return validitySeconds;
    }

    public boolean isForever() {
        return forever;
    }

    public boolean isSign() {
        return sign;
    }

    /**
     * The key strings are the JSON format that consumers read, so they must change together with
     * those readers. Gson writes a null String field as JSON null, and both validity fields are
     * written even when they are 0.
     */
    public com.google.gson.JsonObject toJsonObject() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("id", id);
        if (status != null)
            json.addProperty("status", status.toString());
        json.addProperty("theme", theme);
        json.addProperty("validity_hour", validityHours);
        json.addProperty("validity_second", validitySeconds);
        json.addProperty("creator", creator);
        json.addProperty("create_time", createTime);
        json.addProperty("expire_time", expireTime);
        json.addProperty("isSign", sign);
        json.addProperty("isForver", forever);
        json.addProperty("qrUrl", qrUrl);
        return json;
    }
}
