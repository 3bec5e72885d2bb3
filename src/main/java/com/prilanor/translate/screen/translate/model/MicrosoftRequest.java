/*
 * There is no getter; the text exists only to be written out by Gson under the key Text.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the Microsoft Translator v3 request body: [{"Text": "..."}].
 */
public class MicrosoftRequest {
    @SerializedName("Text")
    private String text;

    public MicrosoftRequest(String text) {
        this.text = text;
    }
}
