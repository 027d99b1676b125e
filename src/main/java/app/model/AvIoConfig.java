/*
 * Holds audio and video I/O settings: four output switches, an audio input type and two input
 * gains. toString writes them as JSON, and fromJson reads the same keys back. The input type is
 * stored by enum ordinal, so reordering MeetingTypes.AudioInput changes what saved values mean.
 */
package app.model;

import app.constants.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AvIoConfig implements Serializable {
    private static final long serialVersionUID = -8724632229614129704L;

    /**
     * Every output starts enabled, with MIC as the input, mic gain 5 and line gain 2.
     */
    private boolean hdmi1 = true;
    private boolean hdmi2 = true;
    private boolean usb = true;
    private boolean line = true;

    private MeetingTypes.AudioInput inType = MeetingTypes.AudioInput.MIC;
    private int micGain = 5;
    private int lineGain = 2;

    public void setLineGain(int lineGain) {
        this.lineGain = lineGain;
    }

    public void setInType(MeetingTypes.AudioInput inType) {
        this.inType = inType;
    }

    public int getLineGain() {
        return lineGain;
    }

    public void setMicGain(int micGain) {
        this.micGain = micGain;
    }

    public void setHdmi1(boolean hdmi1) {
        this.hdmi1 = hdmi1;
    }

    /**
     * type is an ordinal into AudioInput.values(); a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setInType(int type) {
        this.inType = MeetingTypes.AudioInput.values()[type];
    }

    public void setHdmi2(boolean hdmi2) {
        this.hdmi2 = hdmi2;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public void setUsb(boolean usb) {
        this.usb = usb;
    }

    public int getMicGain() {
        return micGain;
    }

    public MeetingTypes.AudioInput getInType() {
        return inType;
    }

    public boolean isHdmi1() {
        return hdmi1;
    }

    public boolean isHdmi2() {
        return hdmi2;
    }

    public boolean isLine() {
        return line;
    }

    public boolean isUsb() {
        return usb;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        SystemUtils.putJson(jsonObject, "out_hdmi1", hdmi1);
        SystemUtils.putJson(jsonObject, "out_hdmi2", hdmi2);
        SystemUtils.putJson(jsonObject, "out_usb", usb);
        SystemUtils.putJson(jsonObject, "out_line", line);
        SystemUtils.putJson(jsonObject, "in_type", inType.ordinal());
        SystemUtils.putJson(jsonObject, "in_gain_mic", micGain);
        SystemUtils.putJson(jsonObject, "in_gain_line", lineGain);
        return jsonObject.toString();
    }

    /**
     * Each key must be present with the right type, because getBoolean and getInt throw on a
     * missing key. Any failure, including a bad ordinal, is caught and gives null rather than a
     * partially filled object.
     */
    public static AvIoConfig fromJson(String data) {
        try {
            AvIoConfig params = new AvIoConfig();

            JSONObject jsonObject = new JSONObject(data);
            params.setHdmi1(jsonObject.getBoolean("out_hdmi1"));
            params.setHdmi2(jsonObject.getBoolean("out_hdmi2"));
            params.setUsb(jsonObject.getBoolean("out_usb"));
            params.setLine(jsonObject.getBoolean("out_line"));

            int type = jsonObject.getInt("in_type");
            params.setInType(MeetingTypes.AudioInput.values()[type]);

            params.setMicGain(jsonObject.getInt("in_gain_mic"));
            params.setLineGain(jsonObject.getInt("in_gain_line"));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
