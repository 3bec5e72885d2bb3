/*
 * Gson model for the OCR API reply, mapping the "ParsedResults" array to ParsedResult objects.
 */
package com.prilanor.translate.screen.ocr;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OcrResponse {
    @SerializedName("ParsedResults")
    private List<ParsedResult> parsedResults;

    public List<ParsedResult> getParsedResults() {
        return parsedResults;
    }
}
