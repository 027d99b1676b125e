/*
 * Describes a call target. setRawAddress normalises the raw dial string to upper case and picks
 * the protocol from its prefix. buildAddress combines that raw string with a domain into the
 * address that is dialled and a display address. The other fields are plain values held for the
 * call record. buildAddress relies on setRawAddress having run first, since its exact-match tests
 * expect upper-case prefixes.
 */
package app.model;

import app.constants.SystemUtils;

import java.util.Locale;

public class DialTarget {
    private String address;         // 呼叫地址
    private String rawAddress;      // 原始呼叫地址
    private String displayAddress;  // 展示地址
    private String alias;           // 别名
    private String uri;

    private int port;
    private int priority;           // 优先级
    private MeetingTypes.CallProtocol protocol;
    private MeetingTypes.CallDirection mode;
    private MeetingTypes.OperationResult policy;
    private String extraSuffix;
    private String id;              // 呼叫记录ID
    private String number;          // E.164号码
    private int duration;           // 通话时长

    public String getAddress() {
        return address;
    }

    public void setMode(int mode) {
        this.mode = MeetingTypes.CallDirection.values()[mode];
    }

    /**
     * Only a string that begins with "H323:" gives H323, and any other string gives VCS. A null
     * argument throws NullPointerException.
     */
    public void setRawAddress(String rawAddress) {
        this.rawAddress = rawAddress.toUpperCase(Locale.ENGLISH);
        if (this.rawAddress.indexOf("H323:") == 0) {
            this.protocol = MeetingTypes.CallProtocol.H323;
        } else {
            this.protocol = MeetingTypes.CallProtocol.VCS;
        }
    }

    public void buildAddress(String host, String domain) {
        // 根据原始地址的协议前缀组装呼叫地址
        String addr;
        if (!SystemUtils.isEmpty(rawAddress) && ("H323:".equals(rawAddress) || "VCS:".equals(rawAddress))) {
            // The display address is the domain only when the raw address is exactly a bare
            // protocol prefix; otherwise it is the host.
            displayAddress = domain;
        } else {
            displayAddress = host;
        }
        address = addr = domain;
        if (SystemUtils.isEmpty(rawAddress))
            return;

        // This local suffix is taken from a third ':'-separated field and is separate from the
        // extraSuffix field, which this method leaves unchanged.
        String extraSuffix = "";
        String[] tempList = rawAddress.split(":");
        if (tempList.length == 3) {
            extraSuffix = tempList[2];
        }

        if (this.rawAddress.indexOf("@") > 0) {
            tempList = this.rawAddress.split("@");
            this.rawAddress = tempList[0];
            if (this.rawAddress.indexOf(":") > 0) {
                this.address = this.rawAddress + "@" + addr;
            }
        } else {
            // When a suffix exists, it is cut off here so that it can be appended again after the
            // domain.
            String prefix = SystemUtils.isEmpty(extraSuffix) ? this.rawAddress
                    : this.rawAddress.substring(0, this.rawAddress.lastIndexOf(":"));
            if (this.rawAddress.indexOf(":") > 0) {
                if (!this.rawAddress.equals("H323:") && !this.rawAddress.equals("VCS:")) {
                    prefix += "@";
                }
            }
            this.address = prefix + addr;
        }
        if (!SystemUtils.isEmpty(extraSuffix)) {
            this.address += (":" + extraSuffix);
        }
    }

    public MeetingTypes.CallDirection getMode() {
        return mode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPriority() {
        return priority;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    public String getRawAddress() {
        return rawAddress;
    }

    public void setPolicy(int policy) {
        this.policy = MeetingTypes.OperationResult.values()[policy];
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAlias() {
        return alias;
    }

    public void setExtraSuffix(String extraSuffix) {
        this.extraSuffix = extraSuffix;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public int getPort() {
        return port;
    }

    public String getUri() {
        return uri;
    }

    public MeetingTypes.OperationResult getPolicy() {
        return policy;
    }

    public String getExtraSuffix() {
        return extraSuffix;
    }

    public MeetingTypes.CallProtocol getProtocol() {
        return protocol;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
