/*
 * Reads and changes the device's Ethernet settings by one of two routes, chosen from
 * AppConstants.ServerConfig.deviceType. For the MT03 and MT03B types it sends broadcasts to an
 * outside service, and a receiver kept in the static resultReceiver turns the reply into a
 * ServerStatus on MeetingMsgQueue. For every other type it builds hidden android.net objects by
 * reflection and calls EthernetManager directly. Queries on that route gather IP, mask, gateway,
 * DNS and MAC from shell commands, system properties and NetworkInterface, then enqueue a mode 143
 * status holding the NetworkConfig, while broadcast apply results arrive later as mode 144
 * statuses holding true or false.
 */
package com.branevia.api.engine;

import app.constants.AppConstants;
import app.constants.SystemUtils;
import app.audio.MeetingMsgQueue;
import app.model.MeetingTypes;
import app.model.NetworkConfig;
import app.model.ServerStatus;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 以太网设置工具。
 *
 * <p>本类无需编译时依赖设备私有 SDK（android.net.EthernetManager、
 * android.net.StaticIpConfiguration 等均为 {@code @hide} 类），
 * 在运行时通过反射访问这些类。
 */
public class EthernetEngine {

  /**
   * Reply action carrying the current settings as extras; the receiver turns it into a mode 143
   * status.
   */
  private static final String RETURN_ETHERNET_ACTION = "com.ethernetservice.RETURN_ETHERNET";
  /**
   * Reply action for a failed apply; the receiver turns it into a mode 144 status holding false.
   */
  private static final String RETURN_ERROR_ACTION = "com.ethernetservice.RETURN_ERROR";
  /**
   * Reply action for a successful apply; the receiver turns it into a mode 144 status holding
   * true.
   */
  private static final String RETURN_SUCC_ACTION = "com.ethernetservice.RETURN_SUCC";

  /**
   * Set by each registerResultReceiver call, which replaces the previous value, so an earlier
   * receiver stays registered until it gets its own reply but can no longer be reached through
   * getResultReceiver.
   */
  private static BroadcastReceiver resultReceiver;

  // ---------- internal helpers ----------

  /**
   * 将点分十进制子网掩码转换为 CIDR 前缀长度

   */
  private static int prefixLengthFromMask(String mask) {
    int bits = 0;
    String[] octets = mask.split("\\.");
    for (String o : octets) {
      // The mask 0xFF keeps only the low eight bits of each parsed octet; a non-numeric octet
      // throws NumberFormatException up to the caller.
      bits += Integer.bitCount(Integer.parseInt(o) & 0xFF);
    }
    return bits;
  }

  /**
   * 通过反射构建一个 {@code android.net.IpConfiguration} 实例，
   * 由提供的 {@code android.net.StaticIpConfiguration} 进行初始化。
   */
  private static Object buildIpConfiguration(Object staticIpConfig) throws Exception {
    // The class is looked up at run time, so its absence throws ClassNotFoundException, which
    // setStaticConfiguration catches and reports as false.
    Class<?> ipCfgClass = Class.forName("android.net.IpConfiguration");
    Object ipCfg = ipCfgClass.newInstance();

    // assign static IP config
    Field staticIpField = ipCfgClass.getField("staticIpConfiguration");
    staticIpField.set(ipCfg, staticIpConfig);

    // set IpAssignment.STATIC by reflection of enum
    Field ipAssignField = ipCfgClass.getField("ipAssignment");
    // Keys have the form "NestedEnum.CONSTANT" as built by buildEnumConstantMap; a key that is
    // absent yields null, and that null is then written into the field.
    Map<String, Object> enumMap = buildEnumConstantMap(ipCfgClass);
    Object staticAssign = enumMap.get("IpAssignment.STATIC");
    ipAssignField.set(ipCfg, staticAssign);

    // set ProxySettings.UNASSIGNED by reflection of enum
    Field proxyField = ipCfgClass.getField("proxySettings");
    // The static route uses ProxySettings.UNASSIGNED, whereas enableDhcp sets ProxySettings.NONE.
    Object proxyUnassign = enumMap.get("ProxySettings.UNASSIGNED");
    proxyField.set(ipCfg, proxyUnassign);

    return ipCfg;
  }

  /**
   * 构建一个 {@code android.net.LinkAddress} 并以点分十进制字符串（IP 和子网掩码）初始化。
   */
  private static Object createLinkAddress(String ipAddr, String netmask) throws Exception {
    Class<?> linkCls = Class.forName("android.net.LinkAddress");
    // The (InetAddress, int) constructor needs a prefix length, so the dotted mask is reduced
    // first by prefixLengthFromMask.
    Constructor<?> cons = linkCls.getDeclaredConstructor(InetAddress.class, int.class);
    // A literal address is parsed without a name lookup; a text that is neither a literal nor a
    // resolvable host throws UnknownHostException.
    InetAddress ipInet = InetAddress.getByName(ipAddr);
    int prefix = prefixLengthFromMask(netmask);
    return cons.newInstance(ipInet, prefix);
  }

  /**
   * 构建 {@code android.net.StaticIpConfiguration} 实例。
   */
  private static Object createStaticIpConfiguration(String ip, String gw, String mask, String dns1, String dns2) throws Exception {
    // Filled through its public fields; the result must then be wrapped by buildIpConfiguration
    // before EthernetManager can accept it.
    Class<?> staticCfgClass = Class.forName("android.net.StaticIpConfiguration");
    Object staticCfg = staticCfgClass.newInstance();

    Field ipAddressField = staticCfgClass.getField("ipAddress");
    Field gatewayField = staticCfgClass.getField("gateway");
    Field domainsField = staticCfgClass.getField("domains");
    Field dnsListField = staticCfgClass.getField("dnsServers");

    // LinkAddress
    Object linkAddr = createLinkAddress(ip, mask);
    ipAddressField.set(staticCfg, linkAddr);

    // default gateway
    gatewayField.set(staticCfg, InetAddress.getByName(gw));

    // domains receives the mask string
    domainsField.set(staticCfg, mask);

    // dns list ArrayList<InetAddress>
    ArrayList<InetAddress> dnsList = (ArrayList<InetAddress>) dnsListField.get(staticCfg);
    dnsList.add(InetAddress.getByName(dns1));
    dnsList.add(InetAddress.getByName(dns2));

    return staticCfg;
  }

  /**
   * 公共辅助函数，调用私有实现，以便外部可重用 MAC 地址。
   */
  public static String getMacAddress() {
    return readMacAddress();
  }

  /**
   * 构建 enum 常量变量名（简单名称）-> 值 的映射，包括
   * 本类所有嵌套枚举的。
   */
  private static Map<String, Object> buildEnumConstantMap(Class<?> clazz) {
    Map<String, Object> map = new HashMap<>();
    // Each nested class is checked; classes that are not enums return null from getEnumConstants
    // and are skipped. A nested enum IpAssignment with constant DHCP gives the key
    // "IpAssignment.DHCP".
    for (Class<?> nested : clazz.getDeclaredClasses()) {
      Object[] constants = nested.getEnumConstants();
      if (constants != null) {
        for (Object c : constants) {
          map.put(nested.getSimpleName() + "." + c.toString(), c);
        }
      }
    }
    return map;
  }

  /**
   * 根据提供的配置数据向 EthernetService 发送广播 {@code SET_ETHERNET}
   */
  private static void sendSetEthernetBroadcast(Context context, NetworkConfig data) {
    // All settings travel as extras; the outcome comes back later to the receiver that
    // applyConfiguration registered just before this call.
    Intent intent = new Intent("com.ethernetservice.SET_ETHERNET");
    intent.putExtra("dhcp", data.isDhcp());
    intent.putExtra("ip", data.getIp());
    intent.putExtra("gateway", data.getGateway());
    intent.putExtra("netmask", data.getMask());
    intent.putExtra("dns1", data.getDns1());
    intent.putExtra("dns2", data.getDns2());
    context.sendBroadcast(intent);
  }

  /**
   * 在设置中持久化静态 IP 配置。
   */
  private static void saveStaticSettings(Context context, String ip, String mask, String gw, String dns1, String dns2) {
    ContentResolver cr = context.getContentResolver();
    // Written before EthernetManager.setConfiguration is invoked, so these values stay stored even
    // if that invocation throws and the caller gets false.
    Settings.Global.putString(cr, "ethernet_static_ip", ip);
    Settings.Global.putString(cr, "ethernet_static_mask", mask);
    Settings.Global.putString(cr, "ethernet_static_gateway", gw);
    Settings.Global.putString(cr, "ethernet_static_dns1", dns1);
    Settings.Global.putString(cr, "ethernet_static_dns2", dns2);
  }

  // ---------- public helper API ----------

  /**
   * 公开的辅助函数，使 WiFi 连接性可从外部接收，无需
   * 访问私有实现方法。
   *
   * @param context 用于系统服务查找的上下文
   * @return 如果当前活动接口是 Wi-Fi，则返回 true
   */
  public static boolean isWifiConnected(Context context) {
    return isWifiActive(context);
  }

  /**
   * 暴露结果接收器，以便调用者可以取消注册。
   */
  public static BroadcastReceiver getResultReceiver() {
    // Null until the first broadcast-route call, and may refer to a receiver that has already
    // unregistered itself.
    return resultReceiver;
  }

  /**
   * 调用隐藏的 {@code EthernetManager.getConfiguration()}
   * 并返回其首行冒号后的值（DHCP/静态标记）。
   */
  private static String readConfigurationValue(Context context) {
    try {
      Class<?> ethCls = Class.forName("android.net.EthernetManager");
      Object mgr = context.getSystemService("ethernet");
      Method m = ethCls.getDeclaredMethod("getConfiguration");
      Object cfg = m.invoke(mgr);
      // Takes the first line of the configuration's toString, then the text between its first and
      // second colon, trimmed; a first line "mode: DHCP" yields "DHCP". Any failure, such as a
      // missing colon, is caught and the empty string is returned.
      return cfg.toString().split("\n")[0].split(":")[1].trim();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * 统一公共入口：根据设备型号和 DHCP/静态设置，
   * 执行正确的以太网配置路径。
   * MT03/MT03B 上会异步应用配置并向 EthernetService 发送广播。
   * 在其他设备上，会同步调用反射处理程序。
   */
  public static boolean applyConfiguration(Context context, NetworkConfig data) {
    // Broadcast route: the receiver is registered before sending so the reply has somewhere to go.
    // The true returned here only means the broadcast was sent; success or failure arrives later
    // as a mode 144 status.
    if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
      registerResultReceiver(context);
      sendSetEthernetBroadcast(context, data);
      return true;
    }
    // The reflection helpers catch their own exceptions and return false, so this catch only
    // covers failures outside them, such as reading the config fields.
    try {
      if (data.isDhcp()) {
        return enableDhcp(context);
      } else {
        return setStaticConfiguration(context, data.getIp(), data.getMask(), data.getGateway(), data.getDns1(), data.getDns2());
      }
    } catch (Exception e) {
      return false;
    }
  }

  // ---------- private implementation ----------

  /**
   * 通过反射配置 {@code android.net.EthernetManager} 应用静态 IPv4 地址、网关和 DNS 配置。
   */
  private static boolean setStaticConfiguration(Context context, String ip, String mask, String gw, String dns1, String dns2) {
    try {
      Class<?> ethCls = Class.forName("android.net.EthernetManager");
      Object mgr = context.getSystemService("ethernet");

      // The static configuration must be built before it is wrapped; a bad address in any argument
      // throws here, before anything is saved or applied.
      Object staticCfg = createStaticIpConfiguration(ip, gw, mask, dns1, dns2);
      Object ipCfg = buildIpConfiguration(staticCfg);

      // getDeclaredMethod matches parameter types exactly, so the runtime class of ipCfg must be
      // the type setConfiguration declares.
      Method setCfg = ethCls.getDeclaredMethod("setConfiguration", ipCfg.getClass());
      // Persist parameters to settings
      saveStaticSettings(context, ip, mask, gw, dns1, dns2);
      setCfg.invoke(mgr, ipCfg);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 查询以太网接口状态，根据具体设备类型启动收集链式（系统属性或 ifconfig/ip 命令），
   * 并将结果作为一个变更包入队进行分发。
   *
   * @param context 用于系统服务查找的上下文
   * @return 如果网络可用则返回已填充的 {@code NetworkConfig}，
   * 否则返回未连接的配置
   */
  public static NetworkConfig queryEthernetInfo(Context context) {
    // On the broadcast route only the connected flag is filled in here; the details reach the
    // queue later through the receiver.
    NetworkConfig result = new NetworkConfig();
    // 1. 连接性检查
    boolean connected = isNetworkAvailable(context);
    result.setConnected(connected);
    if (!connected) {
      // 未连接：发送空（未变更）数据
      ServerStatus status = new ServerStatus();
      // Even when disconnected a mode 143 status is enqueued, holding the config with connected
      // set to false.
      status.setMode(143);
      status.setData(result);
      MeetingMsgQueue.getInstance().enqueue(status);
      return result;
    }

    // 2. 按型号拉取细节并发送
    if (AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03 || AppConstants.ServerConfig.deviceType == MeetingTypes.DeviceModel.MT03B) {
      // MT03/MT03B use broadcast mechanism
      registerResultReceiver(context);
      // The returned value does not carry the details on this route; the receiver enqueues them as
      // a mode 143 status when the reply arrives.
      Intent bc = new Intent("com.ethernetservice.GET_ETHERNET");
      context.sendBroadcast(bc);
    } else {
      String[] ipMask = readIpAndMask();
      String ipAddr = ipMask[0];
      String netmask = ipMask[1];
      String gatewayAddr = readDefaultGateway();
      List<String> dns = getDnsServers();
      // Missing DNS entries become empty strings rather than being left null.
      String dns1 = dns.size() > 0 ? dns.get(0) : "";
      String dns2 = dns.size() > 1 ? dns.get(1) : "";
      String macAddr = readMacAddress();
      boolean isDhcp = false;
      // 检查配置字符串是否指示 DHCP
      String cfg = readConfigurationValue(context);
      // Any configuration text containing DHCP counts as DHCP; the empty string from a failed read
      // leaves isDhcp false.
      if (!SystemUtils.isEmpty(cfg) && cfg.contains("DHCP")) {
        isDhcp = true;
      }
      // Any active network that is not Wi-Fi is labelled WLAN.
      MeetingTypes.NetworkType type = isWifiActive(context) ? MeetingTypes.NetworkType.WIFI : MeetingTypes.NetworkType.WLAN;
      result.setType(type);
      result.setDhcp(isDhcp);
      result.setIp(ipAddr);
      result.setMask(netmask);
      result.setGateway(gatewayAddr);
      result.setDns1(dns1);
      result.setDns2(dns2);
      result.setMac(macAddr);
      ServerStatus status = new ServerStatus();
      status.setMode(143);
      status.setData(result);
      MeetingMsgQueue.getInstance().enqueue(status);
    }
    return result;
  }

  /**
   * 从系统属性获取 DNS 服务器地址（跳过 ::1）。
   */
  private static List<String> getDnsServers() {
    List<String> list = new ArrayList<String>();
    try {
      String command = "getprop";
      Process process = Runtime.getRuntime().exec(command);
      InputStream inputStream = process.getInputStream();
      LineNumberReader propReader = new LineNumberReader(new InputStreamReader(inputStream));
      String line;
      while ((line = propReader.readLine()) != null) {
        int split = line.indexOf("]: [");
        if (split == -1) continue;
        String property = line.substring(1, split);
        int valueStart = split + 4;
        int valueEnd = line.length() - 1;
        String value = line.substring(valueStart, valueEnd);
        // Only names ending in .dns or .dns1 to .dns4 are kept, in getprop's output order,
        // duplicates included.
        if (property.endsWith(".dns") || property.endsWith(".dns1") || property.endsWith(".dns2") || property.endsWith(".dns3") || property.endsWith(".dns4")) {
          InetAddress ip = InetAddress.getByName(value);
          if (ip == null) continue;
          value = ip.getHostAddress();
          if (SystemUtils.isEmpty(value)) continue;
          if ("::1".equals(value)) continue;
          list.add(value);
        }
      }
    } catch (Exception ex) {
      // An exception ends the scan but keeps the addresses collected so far.
      ex.printStackTrace();
    }
    return list;
  }

  /**
   * 从 ip route 解析默认网关（索引 2）。
   */
  private static String readDefaultGateway() {
    try {
      String command = "ip route list table 0";
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();
      String[] fields = line.split("\\s+");
      return fields[2];
    } catch (Exception e) {
      e.printStackTrace();
      return "0.0.0.0";
    }
  }

  /**
   * 一次注册一个接收器来处理广播回复；该接收器
   * 根据来源构建 NetworkConfig 并入队，然后立即自取消注册。
   */
  private static void registerResultReceiver(Context context) {
    // Handles one reply of any of the three actions, then unregisters itself using the context
    // handed to onReceive.
    resultReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ServerStatus status;
        if (RETURN_ETHERNET_ACTION.equals(action)) {
          boolean dhcp = intent.getBooleanExtra("dhcp", false);
          String ip = intent.getStringExtra("ip");
          String mask = intent.getStringExtra("netmask");
          String gw = intent.getStringExtra("gateway");
          String dns1 = intent.getStringExtra("dns1");
          String dns2 = intent.getStringExtra("dns2");
          // Wi-Fi state and MAC come from this device at reply time, not from the extras.
          boolean isWifi = isWifiConnected(context);
          String mac = getMacAddress();
          NetworkConfig bodyCfg = new NetworkConfig();
          bodyCfg.setConnected(true);
          bodyCfg.setType(isWifi ? MeetingTypes.NetworkType.WIFI : MeetingTypes.NetworkType.WLAN);
          bodyCfg.setDhcp(dhcp);
          bodyCfg.setIp(ip);
          bodyCfg.setMask(mask);
          bodyCfg.setGateway(gw);
          bodyCfg.setDns1(dns1);
          bodyCfg.setDns2(dns2);
          bodyCfg.setMac(mac);
          status = new ServerStatus();
          status.setMode(143);
          status.setData(bodyCfg);
          MeetingMsgQueue.getInstance().enqueue(status);
        } else if (RETURN_SUCC_ACTION.equals(action)) {
          status = new ServerStatus();
          status.setMode(144);
          status.setData(true);
          MeetingMsgQueue.getInstance().enqueue(status);
        } else if (RETURN_ERROR_ACTION.equals(action)) {
          status = new ServerStatus();
          status.setMode(144);
          status.setData(false);
          MeetingMsgQueue.getInstance().enqueue(status);
        }
        // unregister after the first reply
        try {
          // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
          // which is ignored here.
          context.unregisterReceiver(this);
        } catch (Exception ignored) {
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(RETURN_ETHERNET_ACTION);
    filter.addAction(RETURN_ERROR_ACTION);
    filter.addAction(RETURN_SUCC_ACTION);
    context.registerReceiver(resultReceiver, filter);
  }

  /**
   * 连接性检查

   */
  private static boolean isNetworkAvailable(Context context) {
    boolean available = false;
    // A null context gives false without touching any system service.
    if (context != null) {
      try {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
          // No active network, or any exception, leaves the result false.
          available = info.isAvailable();
        }
      } catch (Exception e) {
        // ignore
      }
    }
    return available;
  }

  /**
   * 从 ifconfig eth0 检测当前 IP 地址和子网掩码。
   */
  private static String[] readIpAndMask() {
    // These defaults are returned unchanged when the command fails or prints no line mentioning
    // eth0.
    String ip = "";
    String mask = "0.0.0.0";
    try {
      String command = "ifconfig";
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.contains("eth0")) {
          String nextLine = reader.readLine();
          String[] fields = nextLine.split("\\s+");
          for (String f : fields) {
            if (f.contains("addr:")) {
              ip = f.split(":")[1].trim();
            }
            if (f.contains("Mask:")) {
              mask = f.split(":")[1].trim();
            }
          }
          break;
        }
      }
    } catch (Exception ignored) {
    }
    return new String[]{ip, mask};
  }

  /**
   * 查找以太网接口 {@code eth0} 的 MAC 地址。
   */
  private static String readMacAddress() {
    String macAddr = "";
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface nif : interfaces) {
        // Names are compared ignoring case; with no eth0 interface the empty string is returned.
        if (nif.getName().equalsIgnoreCase("eth0")) {
          byte[] mac = nif.getHardwareAddress();
          if (mac == null) {
            return "";
          }
          StringBuilder sb = new StringBuilder();
          for (byte b : mac) {
            // Each byte becomes two uppercase hex digits and a colon, and the trailing colon is
            // then removed, so six bytes give 17 characters such as "00:1A:2B:3C:4D:5E".
            sb.append(String.format("%02X:", b));
          }
          if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
          }
          macAddr = sb.toString();
          break;
        }
      }
    } catch (Exception ignored) {
    }
    return macAddr;
  }

  /**
   * 当活动连接是 Wi-Fi 时，返回 true。
   */
  private static boolean isWifiActive(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
      android.net.NetworkInfo info = cm.getActiveNetworkInfo();
      // Only TYPE_WIFI counts; no active network or any exception gives false.
      return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    } catch (Exception ignored) {
    }
    return false;
  }

  /**
   * 通过反射设置 DHCP 模式
   */
  private static boolean enableDhcp(Context context) {
    try {
      Class<?> ethCls = Class.forName("android.net.EthernetManager");
      Object mgr = context.getSystemService("ethernet");
      Class<?> ipCfgClass = Class.forName("android.net.IpConfiguration");
      // Unlike the static route, no static configuration is attached; only the assignment mode and
      // proxy setting are filled in.
      Object ipCfg = ipCfgClass.newInstance();

      // assign assignment mode by reflection enum constant
      Field assignField = ipCfgClass.getField("ipAssignment");
      Field proxyField = ipCfgClass.getField("proxySettings");

      Map<String, Object> enumMap = buildEnumConstantMap(ipCfgClass);
      Object dhcpAssign = enumMap.get("IpAssignment.DHCP");
      Object noneProxy = enumMap.get("ProxySettings.NONE");

      assignField.set(ipCfg, dhcpAssign);
      proxyField.set(ipCfg, noneProxy);

      Method setCfg = ethCls.getDeclaredMethod("setConfiguration", ipCfg.getClass());
      setCfg.invoke(mgr, ipCfg);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      // Failures are printed and also logged with the exception message before returning false.
      SystemUtils.logDebug("ee" + ",,+" + e.getMessage());
      return false;
    }
  }
}
