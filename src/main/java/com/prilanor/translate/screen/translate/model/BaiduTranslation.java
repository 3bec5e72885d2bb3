/*
 * Only the dst value is mapped, exposed as getText; it is null when the entry lacks dst.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of Baidu's "trans_result": the source line ("src") and its translation ("dst").
 */
public class BaiduTranslation {
    @SerializedName("dst")
    private String text;

    public String getText() {
        return text;
    }
}
