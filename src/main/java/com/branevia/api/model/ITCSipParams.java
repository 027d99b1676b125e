/*
 * Holds SIP account settings: enable flags, registration state, domain, user and auth names,
 * password, proxies, a registration timeout and a protocol index. String fields start as "" rather
 * than null, so getters return a non-null string until a setter stores null. Setters store values
 * as given, with no checks.
 */
package com.branevia.api.model;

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

  public void setAuthName(String authName) {
    this.authName = authName;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public void setProtocol(int protocol) {
    this.protocol = protocol;
  }

  public void setRegTimeout(int regTimeout) {
    this.regTimeout = regTimeout;
  }

  public String getAuthName() {
    return this.authName;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setEnableReg(boolean enableReg) {
    this.enableReg = enableReg;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setReg(boolean isReg) {
    this.isReg = isReg;
  }

  public void setUserName(String userName) {
    this.userName = userName;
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

  public void setProxies(String proxies) {
    this.proxies = proxies;
  }

  /**
   * Lists every field in plain text, the password included. Strings are wrapped in single quotes,
   * so an empty value shows as '' and a null as 'null'.
   */
  public String toString() {
    return "ITCSipParams{enable=" + this.enable + ", enableReg=" + this.enableReg + ", isReg=" + this.isReg + ", domain='" + this.domain + '\'' + ", userName='" + this.userName + '\'' + ", authName='" + this.authName + '\'' + ", password='" + this.password + '\'' + ", proxies='" + this.proxies + '\'' + ", regTimeout=" + this.regTimeout + ", protocol=" + this.protocol + '}';
  }
}
