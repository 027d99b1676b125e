package com.selretro.yingdai.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Entrusted case in the list (/api/index/entrust). The JSON key "case" is a Java keyword, so it is
 * read as getCase() / case.
 */
public class EntrustBean {
    public String id;
    public String title;
    public String content;
    @SerializedName("case")
    private String caseText;

    public String getCase() {
        return caseText;
    }
}
