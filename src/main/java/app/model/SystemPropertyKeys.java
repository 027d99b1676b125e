/*
 * Groups string constants used as system property key names, among them audio keys and position
 * keys, where PROP_X and PROP_Y each pair with a matching _MAX key.
 */
package app.model;

public class SystemPropertyKeys {

    public static final String PROP_AUDIO_MIC_FORCE = "vhd.audio.micin.force";
    public static final String EMPTY_G = "";
    public static final String EMPTY_H = "";
    public static final String PROP_AUDIO_3A_VALUE = "persist.vhd.audio.3a.value";

    public static final String PROP_X = "vhd.eptz.x";
    public static final String PROP_X_MAX = "vhd.eptz.x.max";
    public static final String PROP_Y = "vhd.eptz.y";
    public static final String PROP_Y_MAX = "vhd.eptz.y.max";
    public static final String EMPTY_I = "";
    public static final String EMPTY_J = "";
    public static final String EMPTY_K = "";
    public static final String EMPTY_L = "";

}
