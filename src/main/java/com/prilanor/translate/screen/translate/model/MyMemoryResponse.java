/*
 * A two-level Gson model: the outer object holds a ResponseData, whose translatedText is the
 * result. Either getter returns null when its key is missing, so callers go through both levels.
 */
package com.prilanor.translate.screen.translate.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a MyMemory /get answer: {"responseData": {"translatedText": "..."}, ...}.
 */
public class MyMemoryResponse {
    @SerializedName("responseData")
    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * Static, so Gson can create it without an enclosing MyMemoryResponse instance.
     */
    public static class ResponseData {
        @SerializedName("translatedText")
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
