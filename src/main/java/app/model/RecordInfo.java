package app.model;

/**
 * Audit data for one record: numeric id, creator id and name, and the creation time kept as text.
 */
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
     * Builds a JSON object with snake_case keys; createTime is written as stored, with no date
     * formatting.
     */
    public a.a.a.o toJson() {
        a.a.a.o json = new a.a.a.o();
        json.a("id", id);
        json.a("create_id", createId);
        json.a("creator", creator);
        json.a("create_time", createTime);
        return json;
    }
}
