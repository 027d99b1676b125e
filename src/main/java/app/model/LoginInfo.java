/*
 * Carries the inputs for two login routes, account plus password or a server token, along with the
 * device's machine code and an auto-login flag. The string fields are null until set, and
 * autoLogin is a primitive, so it reads false by default.
 */
package app.model;

/**
 * token 登录和邮箱登录所需信息
 */
public class LoginInfo {
    //uid 设备号
    private String machineCode;
    //邮箱登录
    private String account;
    private String password;
    //token 登录
    private String serverToken;
    /**
     * Primitive, so unlike DeviceConfig's boxed autoLogin it cannot be null.
     */
    private boolean autoLogin; //自动登录


    public String getServerToken() {
        return serverToken;
    }

    /**
     * Stored as given; the class does not check whether the token or the account fields are
     * present.
     */
    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    //设置自动登录
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }


    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    //是否自动登陆
    public boolean isAutoLogin() {
        return autoLogin;
    }
}
