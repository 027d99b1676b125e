package app.model;

import app.constants.AppConstants;
import app.constants.SystemUtils;

public class ServerConfig {
    public static final int CODE_100 = 100;
    public static final int CODE_200 = 200;
    public static final int CODE_300 = 300;
    public static final int CODE_400 = 400;
    public static final int CODE_500 = 500;
    public static final int CODE_600 = 600;
    private String scheme = "http";
    private String host;
    /**
     * Kept apart from host; getUrl reads host only, so setting just this field does not change the
     * URL.
     */
    private String defaultHost = AppConstants.ServerConfig.host("www.server.example"); // 配置可修改
    private int port = AppConstants.ServerConfig.port(8090);
    private boolean verbose = false;
    private boolean compress = false;
    private boolean retry = false;
    /**
     * Defaults to 3 and is only stored here; isRetry and getRetryCount are read separately.
     */
    private int retryCount = 3; // 重试次数
    /**
     * Starts at 0 because nothing initializes it; the unit is not fixed by this class.
     */
    private int timeout;
    private String token;
    // 由 scheme、host 和 port 拼接的地址缓存
    private String url;


    public String getHost() {
        return host;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setHost(String host) {
        this.host = host;
        this.url = "";
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public String getToken() {
        return token;
    }

    public void setPort(int port) {
        this.port = port;
        // Clears the cached address so the new port takes effect. setHost and setScheme clear
        // it as well.
        this.url = "";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public String getDefaultHost() {
        return defaultHost;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public void setDefaultHost(String defaultHost) {
        this.defaultHost = defaultHost;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
        this.url = "";
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPort() {
        return this.port;
    }

    public String getUrl() {
        if (SystemUtils.isEmpty(this.url)) {
            url = scheme + "://" + this.host + ":" + port;
        }
        return url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isSecure() {
        // Compares case-sensitively, so "HTTPS" returns false.
        return "https".equals(scheme);
    }

    public boolean isRetry() {
        return retry;
    }

    public boolean isCompress() {
        return compress;
    }

}
