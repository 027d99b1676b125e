/*
 * Mutable holder for one network interface's state: a connected flag, a type, a DHCP flag, and the
 * IP address, mask, gateway, two DNS servers and MAC address as strings. Setters store values
 * exactly as given, with no format checks. toString dumps every field for reading or logging.
 */
package app.model;

public class NetworkConfig {

    private boolean connected;
    /**
     * Enum from MeetingTypes; null until setType is called, and toString then prints it as "null".
     */
    private MeetingTypes.NetworkType type;
    private boolean dhcp;
    private String ip;
    private String mask;
    private String gateway;
    private String dns1;
    private String dns2;
    private String mac;



    public String getDns1() {
        return dns1;
    }

    public void setType(MeetingTypes.NetworkType type) {
        this.type = type;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public MeetingTypes.NetworkType getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    @Override
    public String toString() {
        // Emits one "name=>value" line per field, each ending in a newline, in field order; the
        // connected flag is labelled isConnect, and any null string field prints as "null".
        return new StringBuffer()
                   .append("isConnect=>" + connected + "\n")
                   .append("type=>" + type + "\n")
                   .append("isDhcp=>" + dhcp + "\n")
                   .append("ip=>" + ip + "\n")
                   .append("mask=>" + mask + "\n")
                   .append("gateway=>" + gateway + "\n")
                   .append("dns1=>" + dns1 + "\n")
                   .append("dns2=>" + dns2 + "\n")
                   .append("mac=>" + mac + "\n")
                   .toString();
    }
}
