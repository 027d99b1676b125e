/*
 * Remote connection settings: an enabled flag, an access mode from MeetingTypes.Origin, a remote
 * address and a password. fromJson builds an instance from a JSON string, and toString writes the
 * same keys back out. The mode travels as its Origin ordinal, so setMode(int) and toString are the
 * two halves of that round trip. The class is Serializable, so its fields also persist through
 * Java serialization.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONObject;

import app.constants.SystemUtils;

public class RemoteConfig implements Serializable{
    /**
     * A、所有要进行对象的持久化保存的类都需要实现Serializable接口，不然会出现java.io.NotSerializableException; 异常。
     *
     * B、申明serialVersionUID为固定值,使多次进行序列化以及反序列化的过程中能保持版本同步，而不产生错误。（序列化运行时使用此标识来保证接收方加载的类和发送方发送的类版本一致，如果接收方加载的类中的serialVersionUID值和传递过来的对象不一样，那么反序列化时就会抛出InvalidClassException异常。
     */
    private static final long serialVersionUID = -138994483178092841L;

    /**
     * 是否开启远程连接
     */
    private boolean enabled = false;


    /**
     * 接入模式
     */
    private MeetingTypes.Origin mode = MeetingTypes.Origin.LOCAL;

    /**
     * 绑定远程服务器连接地址
     */
    private String remoteAddress = "";

    /**
     * 密码
     */
    private String password = "";


    /**
     * 从JSON解析远程连接配置
     *
     * @param json JSON字符串
     * @return 远程连接配置, 解析失败返回null
     */
    public static RemoteConfig fromJson(String json) {

        // Any exception inside this block, including a malformed JSON string, makes the method
        // print the stack trace and return null instead of a partly filled object.
        try {

            RemoteConfig remoteConfig = new RemoteConfig();
            JSONObject jsonObject = new JSONObject(json);

            // "enable" and "type" are required: org.json's getBoolean and getInt throw when a key
            // is missing or has the wrong type, which lands in the catch and yields null.
            remoteConfig.setEnabled(jsonObject.getBoolean("enable"));

            remoteConfig.setMode(jsonObject.getInt("type"));

            // "remoteAddress" and "password" are optional; when absent, the field keeps its
            // empty-string default.
            if (jsonObject.has("remoteAddress")) {

                remoteConfig.setRemoteAddress(jsonObject.getString("remoteAddress"));

            }

            if (jsonObject.has("password")) {

                remoteConfig.setPassword(jsonObject.getString("password"));

            }

            return remoteConfig;

        } catch (Exception e) {

            e.printStackTrace();

            return null;

        }

    }


    public void setMode(int index) {
        // Any index of 2 or more falls back to LOCAL, and a smaller one picks the Origin constant
        // with that ordinal, so 1 gives values()[1]. A negative index throws
        // ArrayIndexOutOfBoundsException, which fromJson turns into a null result.
        this.mode = index >= 2 ? MeetingTypes.Origin.LOCAL : MeetingTypes.Origin.values()[index];
    }

    public void setMode(MeetingTypes.Origin mode) {
        this.mode = mode;
    }

    public String getPassword() {
        return password;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public MeetingTypes.Origin getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 导出成JSON格式
     *
     * @return JSON字符串
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();

        SystemUtils.putJson(jsonObject, "enable", this.enabled);

        // The ordinal, not the name, is written under "type", matching what fromJson reads back
        // through setMode(int).
        SystemUtils.putJson(jsonObject, "type", this.mode.ordinal());


        SystemUtils.putJson(jsonObject, "remoteAddress", this.remoteAddress);

        SystemUtils.putJson(jsonObject, "password", this.password);

        return jsonObject.toString();

    }
}
