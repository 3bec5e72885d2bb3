/*
 * One entry of ParsedResults: ParsedText holds plain recognized text, and TextOverlay holds the
 * per-line layout as OcrLines.
 */
package com.prilanor.translate.screen.ocr;

import com.google.gson.annotations.SerializedName;

public class ParsedResult {
    @SerializedName("TextOverlay")
    private OcrLines textOverlay;


    @SerializedName("ParsedText")
    private String parsedText;


    public OcrLines getTextOverlay() {
        return textOverlay;
    }

    public String getParsedText() {
        return parsedText;
    }
}
