/*
 * Only the text key is mapped; it is null when the entry lacks it.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a Microsoft Translator v3 "translations" list: the translated "text".
 */
public class MicrosoftTranslation {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
