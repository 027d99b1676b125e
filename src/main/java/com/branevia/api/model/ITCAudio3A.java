/*
 * Holds three independent audio-processing switches as plain booleans, all false until set; the
 * class applies none of them itself.
 */
package com.branevia.api.model;

public class ITCAudio3A {

    private boolean aec;//消除回声
    private boolean agc;//自动增益
    private boolean ns;//噪音抑制

    public boolean isAec() {
        return aec;
    }

    public boolean isAgc() {
        return agc;
    }

    public boolean isNs() {
        return ns;
    }

    public void setAec(boolean aec) {
        this.aec = aec;
    }

    public void setAgc(boolean agc) {
        this.agc = agc;
    }

    public void setNs(boolean ns) {
        this.ns = ns;
    }

}
