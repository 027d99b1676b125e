package com.selretro.yingdai.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Entrusted case with its progress entries (/api/index/entrust_sel). The JSON key "case" is a
 * Java keyword, so it is read as getCase() / case.
 */
public class CaseDetailsBean {
    public String title;
    public String content;
    @SerializedName("case")
    private String caseText;
    /**
     * Null when the key is absent, so guard before iterating entries.
     */
    public List<CaseInfo> case_info;

    public String getCase() {
        return caseText;
    }

    public static class CaseInfo {
        public String title;
        public String content;
        public String establishtime;
    }
}
