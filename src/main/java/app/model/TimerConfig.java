/*
 * Holds a timer switch, off by default, and a timeout interval that starts at MIN_1. toString
 * writes them as JSON keys "enable" and "time", and fromJson reads them back. The interval is
 * stored by ordinal, so reordering TimeoutOption changes what saved values mean.
 */
package app.model;

import app.constants.SystemUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TimerConfig implements Serializable {
    private static final long serialVersionUID = -696106425534422675L;

    private boolean enabled = false;
    private MeetingTypes.TimeoutOption interval = MeetingTypes.TimeoutOption.MIN_1;

    /**
     * An ordinal outside the range of TimeoutOption.values() throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setInterval(int interval) {
        this.interval = MeetingTypes.TimeoutOption.values()[interval];
    }

    public MeetingTypes.TimeoutOption getInterval() {
        return interval;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        SystemUtils.putJson(jsonObject, "enable", enabled);
        SystemUtils.putJson(jsonObject, "time", interval.ordinal());
        return jsonObject.toString();
    }

    /**
     * Both keys are required; a missing key, bad JSON or a bad ordinal is logged and gives null.
     */
    public static TimerConfig fromJson(String data) {
        try {
            TimerConfig params = new TimerConfig();
            JSONObject jsonObject = new JSONObject(data);
            params.setEnabled(jsonObject.getBoolean("enable"));
            params.setInterval(jsonObject.getInt("time"));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
