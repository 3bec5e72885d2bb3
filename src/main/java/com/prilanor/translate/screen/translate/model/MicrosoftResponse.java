/*
 * Gson fills the list from the translations key; getTranslations returns null when the answer
 * lacks that key.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One element of the Microsoft Translator v3 answer: {"translations": [{"text", "to"}]}.
 */
public class MicrosoftResponse {
    @SerializedName("translations")
    private List<MicrosoftTranslation> translations;

    public List<MicrosoftTranslation> getTranslations() {
        return translations;
    }
}
