/*
 * Holds caption display settings: an on/off switch, a corner position, font size, font color,
 * background color and a times count. toString writes them as JSON, and fromJson reads the same
 * keys back. Each enum field is set and saved by its ordinal, so reordering the MeetingTypes enums
 * changes what saved values mean.
 */
package app.model;

import app.constants.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CaptionConfig implements Serializable {
    private static final long serialVersionUID = -8276744646680462874L;

    /**
     * Defaults are enabled, bottom-left, middle size, white text, transparent background and times
     * 1.
     */
    private boolean enabled = true;
    private MeetingTypes.CornerPosition position = MeetingTypes.CornerPosition.LEFT_BOTTOM;
    private MeetingTypes.BoxSize fontSize = MeetingTypes.BoxSize.MIDDLE;
    private MeetingTypes.PenColor fontColor = MeetingTypes.PenColor.WHITE;
    private MeetingTypes.ColorName bgColor = MeetingTypes.ColorName.TRANSPARENT;
    private int times = 1;

    /**
     * Like every int setter here, this indexes values() directly, so an out-of-range ordinal
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = MeetingTypes.ColorName.values()[bgColor];
    }

    public MeetingTypes.ColorName getBgColor() {
        return bgColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = MeetingTypes.PenColor.values()[fontColor];
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = MeetingTypes.BoxSize.values()[fontSize];
    }

    public void setPosition(int position) {
        this.position = MeetingTypes.CornerPosition.values()[position];
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public MeetingTypes.PenColor getFontColor() {
        return fontColor;
    }

    public MeetingTypes.BoxSize getFontSize() {
        return fontSize;
    }

    public MeetingTypes.CornerPosition getPosition() {
        return position;
    }

    public int getTimes() {
        return times;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        SystemUtils.putJson(jsonObject, "enable", enabled);
        SystemUtils.putJson(jsonObject, "position", position.ordinal());
        SystemUtils.putJson(jsonObject, "fontSize", fontSize.ordinal());
        SystemUtils.putJson(jsonObject, "fontColor", fontColor.ordinal());
        SystemUtils.putJson(jsonObject, "bgColor", bgColor.ordinal());
        SystemUtils.putJson(jsonObject, "times", times);
        return jsonObject.toString();
    }

    /**
     * Each of the six keys is required, because getBoolean and getInt throw when one is missing.
     * Any exception, including a bad ordinal, is logged and gives null.
     */
    public static CaptionConfig fromJson(String data) {
        try {
            CaptionConfig params = new CaptionConfig();

            JSONObject jsonObject = new JSONObject(data);
            params.setEnabled(jsonObject.getBoolean("enable"));
            params.setPosition(jsonObject.getInt("position"));
            params.setFontSize(jsonObject.getInt("fontSize"));
            params.setFontColor(jsonObject.getInt("fontColor"));
            params.setBgColor(jsonObject.getInt("bgColor"));
            params.setTimes(jsonObject.getInt("times"));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
