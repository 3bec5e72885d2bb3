/*
 * Gson fills only the translations list from trans_result; other keys are ignored, and
 * getTranslations returns null when the key is absent.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a Baidu general translation answer: {"from", "to", "trans_result": [{"src", "dst"}]},
 * one trans_result entry per line of the query.
 */
public class BaiduResponse {
    @SerializedName("trans_result")
    private List<BaiduTranslation> translations;

    public List<BaiduTranslation> getTranslations() {
        return translations;
    }
}
