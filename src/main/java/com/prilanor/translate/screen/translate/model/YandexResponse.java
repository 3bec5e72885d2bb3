/*
 * Only the text list is mapped; code and lang are ignored, and getText returns null when text is
 * absent.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a Yandex Translate v1.5 translate answer: {"code": 200, "lang": "en-vi", "text": ["..."]}.
 */
public class YandexResponse {
    @SerializedName("text")
    private List<String> text;

    public List<String> getText() {
        return text;
    }
}
