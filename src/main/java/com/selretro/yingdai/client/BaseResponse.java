package com.selretro.yingdai.client;

/**
 * Envelope of every API reply: {"code": ..., "msg": ..., "data": ...}; code "1" means success,
 * as in version.APkVersion. Java getters, so callers may write both isSuccess and isSuccess().
 */
public class BaseResponse<T> {

    private String code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // The constant comes first, so a null code from a missing key gives false instead of
        // throwing.
        return "1".equals(code);
    }

    /** Never null, so it can go straight to BaseCallback.onError. */
    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public T getData() {
        // Null when the reply has no data key, even when isSuccess() is true.
        return data;
    }
}
