/*
 * Gson model that maps a JSON "Words" array onto a list of OcrWord objects.
 */
package com.prilanor.translate.screen.ocr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordsResponse {
    @SerializedName("Words")
    private List<OcrWord> words;

    public List<OcrWord> getWords() {
        return words;
    }
}
