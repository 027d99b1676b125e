/*
 * Holds one record entry (id, creator id and name, creation time) and writes it as a Gson
 * JsonObject with snake_case keys.
 */
package app.model;

public class RecordInfo {
    private int id;
    private int createId;
    private String creator;
    private String createTime;

    public int getCreateId() {
        return createId;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreator() {
        return creator;
    }

    public int getId() {
        return id;
    }

    /**
     * Keys are id, create_id, creator and create_time. Gson's addProperty stores a null creator or
     * createTime as JSON null.
     */
    public com.google.gson.JsonObject toJson() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("id", id);
        json.addProperty("create_id", createId);
        json.addProperty("creator", creator);
        json.addProperty("create_time", createTime);
        return json;
    }
}
