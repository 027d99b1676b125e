/*
 * Combines a list of integer status constants with a general message holder. Each constant is a
 * plain int whose name repeats its value, and nothing in the class checks a stored result or mode
 * against them. The instance fields are independent slots: three strings, ints for index, count,
 * offset, result and mode, a long timestamp, a flag and three untyped Object slots. Each slot has
 * a plain getter and setter, and there is no derived state or ordering between calls.
 */
package app.model;

public class ServerStatus {

    /**
     * Each constant equals the number in its name, so code that compares against the raw int and
     * code that compares against the constant behave the same.
     */
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_4 = 4;
    public static final int STATUS_6 = 6;
    public static final int STATUS_7 = 7;
    public static final int STATUS_10 = 10;
    public static final int STATUS_11 = 11;
    public static final int STATUS_12 = 12;
    public static final int STATUS_13 = 13;
    public static final int STATUS_15 = 15;
    public static final int STATUS_16 = 16;

    public static final int STATUS_17 = 17;
    public static final int STATUS_18 = 18;
    public static final int STATUS_19 = 19;
    public static final int STATUS_20 = 20;
    public static final int STATUS_21 = 21;
    public static final int STATUS_22 = 22;
    public static final int STATUS_23 = 23;
    public static final int STATUS_24 = 24;
    public static final int STATUS_25 = 25;
    public static final int STATUS_26 = 26;
    public static final int STATUS_27 = 27;
    public static final int STATUS_28 = 28;
    public static final int STATUS_29 = 29;
    public static final int STATUS_30 = 30;
    public static final int STATUS_31 = 31;
    public static final int STATUS_32 = 32;
    public static final int STATUS_33 = 33;
    public static final int STATUS_34 = 34;
    public static final int STATUS_35 = 35;
    public static final int STATUS_36 = 36;
    public static final int STATUS_37 = 37;
    public static final int STATUS_38 = 38;
    public static final int STATUS_39 = 39;
    public static final int STATUS_40 = 40;
    public static final int STATUS_41 = 41;
    public static final int STATUS_42 = 42;
    public static final int STATUS_43 = 43;
    public static final int STATUS_44 = 44;

    public static final int STATUS_45 = 45;
    public static final int STATUS_46 = 46;
    public static final int STATUS_47 = 47;
    public static final int STATUS_48 = 48;
    public static final int STATUS_49 = 49;
    public static final int STATUS_50 = 50;

    public static final int STATUS_51 = 51;
    public static final int STATUS_52 = 52;
    public static final int STATUS_53 = 53;
    public static final int STATUS_54 = 54;
    public static final int STATUS_55 = 55;

    /**
     * The blank lines only group the declarations visually; the values carry no extra structure in
     * this class.
     */
    public static final int STATUS_101 = 101;
    public static final int STATUS_102 = 102;
    public static final int STATUS_103 = 103;
    public static final int STATUS_104 = 104;

    public static final int STATUS_107 = 107;
    public static final int STATUS_108 = 108;
    public static final int STATUS_109 = 109;

    public static final int STATUS_110 = 110;
    public static final int STATUS_111 = 111;
    public static final int STATUS_112 = 112;
    public static final int STATUS_113 = 113;

    public static final int STATUS_114 = 114;
    public static final int STATUS_115 = 115;
    public static final int STATUS_116 = 116;
    public static final int STATUS_117 = 117;
    public static final int STATUS_118 = 118;
    public static final int STATUS_119 = 119;
    public static final int STATUS_120 = 120;
    public static final int STATUS_121 = 121;
    public static final int STATUS_122 = 122;

    public static final int STATUS_124 = 124;
    public static final int STATUS_125 = 125;
    public static final int STATUS_126 = 126;
    public static final int STATUS_127 = 127;

    public static final int STATUS_128 = 128;
    public static final int STATUS_129 = 129;
    public static final int STATUS_130 = 130;
    public static final int STATUS_131 = 131;
    public static final int STATUS_132 = 132;

    public static final int STATUS_133 = 133;
    public static final int STATUS_134 = 134;
    public static final int STATUS_135 = 135;
    public static final int STATUS_136 = 136;
    public static final int STATUS_137 = 137;

    public static final int STATUS_138 = 138;
    public static final int STATUS_139 = 139;
    public static final int STATUS_140 = 140;
    public static final int STATUS_141 = 141;
    public static final int STATUS_142 = 142;
    public static final int STATUS_143 = 143;
    public static final int STATUS_144 = 144;

    public static final int STATUS_145 = 145;
    public static final int STATUS_146 = 146;
    public static final int STATUS_147 = 147;
    public static final int STATUS_148 = 148;

    public static final int STATUS_200 = 200;
    public static final int STATUS_201 = 201;
    public static final int STATUS_202 = 202;

    public static final int STATUS_210 = 210;
    public static final int STATUS_211 = 211;
    public static final int STATUS_212 = 212;
    public static final int STATUS_213 = 213;
    public static final int STATUS_214 = 214;
    public static final int STATUS_215 = 215;
    public static final int STATUS_216 = 216;

    public static final int STATUS_220 = 220;
    public static final int STATUS_221 = 221;
    public static final int STATUS_222 = 222;
    public static final int STATUS_223 = 223;
    public static final int STATUS_224 = 224;
    public static final int STATUS_225 = 225;
    public static final int STATUS_226 = 226;

    public static final int STATUS_300 = 300;
    public static final int STATUS_301 = 301;
    public static final int STATUS_302 = 302;
    public static final int STATUS_303 = 303;
    public static final int STATUS_304 = 304;
    public static final int STATUS_305 = 305;
    public static final int STATUS_306 = 306;
    public static final int STATUS_307 = 307;
    public static final int STATUS_308 = 308;
    public static final int STATUS_309 = 309;
    public static final int STATUS_310 = 310;
    public static final int STATUS_311 = 311;
    public static final int STATUS_312 = 312;

    public static final int STATUS_400 = 400;

    public static final int STATUS_500 = 500;
    public static final int STATUS_501 = 501;
    public static final int STATUS_502 = 502;
    public static final int STATUS_503 = 503;
    public static final int STATUS_504 = 504;
    public static final int STATUS_505 = 505;

    public static final int STATUS_600 = 600;

    public static final int STATUS_700 = 700;

    private int index;
    private int count;
    /**
     * Defaults to false and is read through getEnabled rather than an is-prefixed getter.
     */
    private boolean enabled;
    private String subtitle;
    private String caption;
    private String title;
    /**
     * Any int can be stored; nothing here limits it to the STATUS_ constants.
     */
    private int result;
    private int mode;
    /**
     * The Object slots hold whatever the caller set. A reader must cast to the type the sender
     * used, or the cast fails with ClassCastException at the reader's side.
     */
    private Object extra;
    private Object data;
    private int offset;
    /**
     * Stays 0 until setTimestamp runs; nothing here fills it automatically.
     */
    private long timestamp;
    private Object payload;

    /**
     * Returns the same reference passed to setData, without copying.
     */
    public Object getData() {
        return data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getExtra() {
        return extra;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getResult() {
        return result;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMode() {
        return mode;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
