/*
 * Holds the details of an available app version. setAppUrl also derives the file name from the
 * URL, and toString prints every field.
 */
package app.model;

public class AppVersion {
    private String versionInfo;         // 当前版本信息
    private int versionCode;            // 当前版本编号
    private String name;                // 新APP名称
    private String appUrl;              // 新APP下载地址
    private long appSize;               // 新APP文件大小
    private String describeUrl;         // 新版本描述

    public long getAppSize() {
        return appSize;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    /**
     * name is the text after the last '/', so "a/b/app.apk" gives "app.apk"; a URL without '/' is
     * used whole, and a null URL throws NullPointerException.
     */
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        this.name = appUrl.substring(
                appUrl.lastIndexOf("/") + 1, appUrl.length());
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setDescribeUrl(String describeUrl) {
        this.describeUrl = describeUrl;
    }

    public String getDescribeUrl() {
        return describeUrl;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getName() {
        return name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    @Override
    public String toString() {
        return "ITCAppVersion [version_info=" + versionInfo + ", version_code=" + versionCode + ", name=" + name
                + ", app_url=" + appUrl + ", app_size=" + appSize + ", describe_url=" + describeUrl + "]";
    }
}
