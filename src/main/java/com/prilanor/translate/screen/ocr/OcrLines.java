/*
 * Gson model whose "Lines" JSON array deserializes into a WordsResponse list returned by getLines.
 */
package com.prilanor.translate.screen.ocr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OcrLines {
    public List<WordsResponse> getLines() {
        return lines;
    }

    @SerializedName("Lines")
    private List<WordsResponse> lines;
}
