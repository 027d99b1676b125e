package com.branevia.api.model;

/**
 * SIP settings. String fields default to "" rather than null.
 */
public class ITCSipParams {

  /**
   * 是否启用SIP
   */
  private boolean enable;
  /**
   * 是否启用SIP账户认证
   */
  private boolean enableReg;

  /**
   * 是否已经注册服务器
   */
  private boolean isReg;

  /**
   * 域名/登陆服务器
   */
  private String domain = "";

  /**
   * SIP用户名/号码
   */
  private String userName = "";

  /**
   * 认证用户名
   */
  private String authName = "";

  /**
   * 服务器密码
   */
  private String password = "";

  /**
   * 代理服务器
   */
  private String proxies = "";

  /**
   * 注册超时时间
   */
  private int regTimeout;

  /**
   * 选中的传输协议
   */
  private int protocol;

  public void setAuthName(String str) {
    this.authName = str;
  }

  public void setEnable(boolean z) {
    this.enable = z;
  }

  public void setProtocol(int i) {
    this.protocol = i;
  }

  public void setRegTimeout(int i) {
    this.regTimeout = i;
  }

  public String getAuthName() {
    return this.authName;
  }

  public void setDomain(String str) {
    this.domain = str;
  }

  public void setEnableReg(boolean z) {
    this.enableReg = z;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String str) {
    this.password = str;
  }

  public void setReg(boolean z) {
    this.isReg = z;
  }

  public void setUserName(String str) {
    this.userName = str;
  }

  public int getProtocol() {
    return this.protocol;
  }

  public String getProxies() {
    return this.proxies;
  }

  public int getRegTimeout() {
    return this.regTimeout;
  }

  public String getUserName() {
    return this.userName;
  }

  public boolean isEnable() {
    return this.enable;
  }

  public boolean isEnableReg() {
    return this.enableReg;
  }

  public boolean isReg() {
    return this.isReg;
  }

  public void setProxies(String str) {
    this.proxies = str;
  }

  /**
   * The output includes the password in plain text.
   */
  public String toString() {
    return "ITCSipParams{enable=" + this.enable + ", enableReg=" + this.enableReg + ", isReg=" + this.isReg + ", domain='" + this.domain + '\'' + ", userName='" + this.userName + '\'' + ", authName='" + this.authName + '\'' + ", password='" + this.password + '\'' + ", proxies='" + this.proxies + '\'' + ", regTimeout=" + this.regTimeout + ", protocol=" + this.protocol + '}';
  }
}
