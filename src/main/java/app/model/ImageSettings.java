/*
 * Holds camera image parameters and converts them to and from a JSON string. Brightness, contrast,
 * edge, hue and saturation are Priority levels that default to MIDDLE and are set by ordinal.
 * White balance and antibanding are plain ints that default to 0 and serve as indexes into fixed
 * name tables. toString writes all seven values as ints under the key constants, and fromJson
 * reads them back through the same setters, so a string produced by toString parses into equal
 * settings.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.constants.SystemUtils;
import app.model.MeetingTypes.Priority;

/**
 * 摄像头参数
 */
public class ImageSettings implements Serializable {
    private static final long serialVersionUID = 7231519716472866981L;
    /**
     * These keys are shared by toString and fromJson; renaming one makes previously written
     * strings fail to parse.
     */
    public static final String WHITE_BALANCE_KEY = "whitebalance";
    public static final String EDGE_KEY = "edge";
    public static final String HUE_KEY = "hue";
    public static final String SATURATION_KEY = "saturation";
    public static final String BRIGHTNESS_KEY = "brightness";
    public static final String CONTRAST_KEY = "contrast";
    public static final String ANTIBANDING_KEY = "antibanding";
    // 光线模式
    private int whiteBalance = 0;

    // 清晰度
    private MeetingTypes.Priority edge = MeetingTypes.Priority.MIDDLE;

    // 饱和度
    private MeetingTypes.Priority saturation = MeetingTypes.Priority.MIDDLE;

    // 色度
    private MeetingTypes.Priority hue = MeetingTypes.Priority.MIDDLE;

    // 亮度
    private MeetingTypes.Priority brightness = MeetingTypes.Priority.MIDDLE;

    // 灯管频率
    private int antibanding = 0;

    // 对比度
    private MeetingTypes.Priority contrast = MeetingTypes.Priority.MIDDLE;

    /**
     * whiteBalance indexes this table, so the valid values are 0 to 7. For example, 0 gives "auto"
     * and 4 gives "daylight".
     */
    private static final String[] WHITE_BALANCE_NAMES = new String[]{"auto", "incandescent", "fluorescent",
            "warm-fluorescent", "daylight", "cloudy-daylight", "twilight", "shade"};

    /**
     * Indexed by Priority.ordinal(), so this list must keep the same order and length as
     * MeetingTypes.Priority.
     */
    private static final String[] LEVEL_NAMES = new String[]{"low", "middle", "high"};

    /**
     * antibanding indexes this table, so the valid values are 0 to 3. For example, 2 gives "50hz".
     */
    private static final String[] ANTIBANDING_NAMES = new String[]{"auto", "off", "50hz", "60hz"};

    // 灯管频率
    public void setAntibanding(int level) {
        // Stored without a range check; an out-of-range value only fails later, when
        // getAntibandingName throws ArrayIndexOutOfBoundsException.
        this.antibanding = level;
    }

    public int getAntibanding() {
        return this.antibanding;
    }


    public void setBrightness(int level) {
        // The int is a Priority ordinal, so 0 gives the first constant. Any value outside the enum
        // range throws ArrayIndexOutOfBoundsException.
        this.brightness = MeetingTypes.Priority.values()[level];
    }

    /**
     * setContrast, setEdge, setHue and setSaturation map an ordinal the same way setBrightness
     * does.
     */
    public void setContrast(int level) {
        this.contrast = MeetingTypes.Priority.values()[level];
    }

    public void setEdge(int level) {
        this.edge = MeetingTypes.Priority.values()[level];
    }

    public void setHue(int level) {
        this.hue = MeetingTypes.Priority.values()[level];
    }

    public void setSaturation(int level) {
        this.saturation = MeetingTypes.Priority.values()[level];
    }

    public String getAntibandingName() {
        return ANTIBANDING_NAMES[this.antibanding];
    }

    /**
     * Stored unchecked, like antibanding; a bad index surfaces only in getWhiteBalanceName.
     */
    public void setWhiteBalance(int level) {
        this.whiteBalance = level;
    }

    public Priority getBrightness() {
        return brightness;
    }

    public String getBrightnessName() {
        // Maps the level through LEVEL_NAMES by ordinal, so the default MIDDLE gives "middle".
        return LEVEL_NAMES[brightness.ordinal()];
    }

    public Priority getContrast() {
        return contrast;
    }

    public String getContrastName() {
        return LEVEL_NAMES[contrast.ordinal()];
    }

    public Priority getEdge() {
        return edge;
    }

    public String getEdgeName() {
        return LEVEL_NAMES[edge.ordinal()];
    }

    public Priority getHue() {
        return hue;
    }

    public String getHueName() {
        return LEVEL_NAMES[hue.ordinal()];
    }

    public Priority getSaturation() {
        return saturation;
    }

    public String getSaturationName() {
        return LEVEL_NAMES[saturation.ordinal()];
    }

    @Override
    public String toString() {
        // Produces JSON rather than debug text. Enum levels are written as ordinals so that
        // fromJson can pass them straight back to the int setters. Default settings write 0 for
        // whitebalance and antibanding and MIDDLE's ordinal for the five levels.
        JSONObject jsonObject = new JSONObject();
        SystemUtils.putJson(jsonObject, WHITE_BALANCE_KEY, this.whiteBalance);
        SystemUtils.putJson(jsonObject, EDGE_KEY, this.edge.ordinal());
        SystemUtils.putJson(jsonObject, HUE_KEY, this.hue.ordinal());
        SystemUtils.putJson(jsonObject, SATURATION_KEY, this.saturation.ordinal());
        SystemUtils.putJson(jsonObject, BRIGHTNESS_KEY, this.brightness.ordinal());
        SystemUtils.putJson(jsonObject, CONTRAST_KEY, this.contrast.ordinal());
        SystemUtils.putJson(jsonObject, ANTIBANDING_KEY, this.antibanding);
        return jsonObject.toString();
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public String getWhiteBalanceName() {
        return WHITE_BALANCE_NAMES[whiteBalance];
    }

    /**
     * All seven keys must be present with integer values. A malformed string, a missing key or an
     * out-of-range level ordinal is caught, its stack trace is printed and null is returned, so
     * callers must check for null. White balance and antibanding are not range-checked here.
     */
    public static ImageSettings fromJson(String jsonString) {
        try {
            ImageSettings imageSettings = new ImageSettings();
            JSONObject jsonObject = new JSONObject(jsonString);

            imageSettings.setWhiteBalance(jsonObject.getInt(ImageSettings.WHITE_BALANCE_KEY));
            imageSettings.setEdge(jsonObject.getInt(ImageSettings.EDGE_KEY));
            imageSettings.setHue(jsonObject.getInt(ImageSettings.HUE_KEY));
            imageSettings.setSaturation(jsonObject.getInt(ImageSettings.SATURATION_KEY));
            imageSettings.setBrightness(jsonObject.getInt(ImageSettings.BRIGHTNESS_KEY));
            imageSettings.setContrast(jsonObject.getInt(ImageSettings.CONTRAST_KEY));
            imageSettings.setAntibanding(jsonObject.getInt(ImageSettings.ANTIBANDING_KEY));
            return imageSettings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
