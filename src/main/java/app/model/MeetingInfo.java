/*
 * Keeps the current meeting's state for this client: identifiers, address and account, passwords,
 * lock and mute flags, and the chair control mode. The two chairman flags are derived, not set:
 * setChairmanId compares the new id with localId, so setLocalId must run first or isChairman is
 * computed against the old local id. A new instance starts with no chairman (id -1) in FREE mode.
 */
package app.model;

import app.model.MeetingTypes.ChairControlMode;

public class MeetingInfo {
    private long localId;
    /**
     * -1 means there is no chairman; hasChairman is false only for that value.
     */
    private long chairmanId;
    private String mtId;
    private String address;
    private String account;
    private String number;
    private String password;
    private String chairmanPassword;
    private boolean locked;
    private boolean muted;
    private boolean hasChairman;
    /**
     * True when chairmanId equalled localId at the moment setChairmanId ran. A later setLocalId
     * does not recompute it.
     */
    private boolean chairman;
    private ChairControlMode mode;

    public MeetingInfo() {
        localId = 0;
        chairmanId = -1;
        hasChairman = false;
        chairman = false;
        mode = ChairControlMode.FREE;
    }

    public String getAccount() {
        return account;
    }

    public void setChairmanId(long chairmanId) {
        this.chairmanId = chairmanId;
        // With the default localId of 0, calling setChairmanId(0) marks this client as chairman,
        // so the local id should be set first.
        chairman = chairmanId == localId;
        hasChairman = chairmanId != -1;
    }

    public void setMode(ChairControlMode mode) {
        this.mode = mode;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getChairmanId() {
        return chairmanId;
    }

    public void setChairmanPassword(String chairmanPassword) {
        this.chairmanPassword = chairmanPassword;
    }

    public String getChairmanPassword() {
        return chairmanPassword;
    }

    public void setMtId(String mtId) {
        this.mtId = mtId;
    }

    public long getLocalId() {
        return localId;
    }

    // A 9-digit number is stored grouped as "xxx xxx xxx".
    public void setNumber(String number) {
        this.number = number;
        // Only an exact length of 9 is grouped, so "123456789" becomes "123 456 789" and other
        // lengths are kept as given. A null number throws here.
        if (number.length() == 9) {
            this.number = number.substring(0, 3)
                    + " "
                    + number.substring(3, 6)
                    + " "
                    + number.substring(6, 9);
        }
    }

    public ChairControlMode getMode() {
        return mode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMtId() {
        return mtId;
    }

    public String getNumber() {
        return number;
    }

    public String getPassword() {
        return password;
    }

    public boolean isChairman() {
        return chairman;
    }

    public boolean hasChairman() {
        return hasChairman;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public String toString() {
        // Joins the fields as key=value pairs, each followed by ";;". The number and the locked
        // and muted flags are not included.
        return new StringBuffer()
                .append("mt_id=" + mtId + ";;")
                .append("address=" + address + ";;")
                .append("account=" + account + ";;")
                .append("local_id=" + localId + ";;")
                .append("chairman_id=" + chairmanId + ";;")
                .append("hasChairman=" + hasChairman + ";;")
                .append("isChairman=" + chairman + ";;")
                .append("password=" + password + ";;")
                .append("chairman_password=" + chairmanPassword + ";;")
                .append("mode=" + mode + ";;")
                .toString();
    }
}
