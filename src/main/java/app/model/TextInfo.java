/*
 * Plain holder for seven text fields that a user often enters: label, subtitle, author, code,
 * description, summary and footer. Every field is null until set, and the setters store values
 * without checking them.
 */
package app.model;

/**
 * 用户经常输入的
 */
public class TextInfo {
    private String label;
    private String subtitle;
    private String author; //发表人
    /**
     * Stored as text, so leading zeros in the code are kept.
     */
    private String code; //验证码
    private String description;
    private String summary;
    /**
     * Independent of the other fields; no method combines or formats them.
     */
    private String footer;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
