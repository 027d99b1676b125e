package com.selretro.yingdai.bean;

/**
 * Uploaded file (/addons/alioss/index/upload): url is the stored path, fullurl the address to
 * show. Callers read it both as properties and through getters.
 */
public class UpImageEntity {
    /**
     * There are no setters; Gson fills both fields by reflection.
     */
    private String url;
    private String fullurl;

    public String getUrl() {
        return url;
    }

    public String getFullurl() {
        return fullurl;
    }
}
