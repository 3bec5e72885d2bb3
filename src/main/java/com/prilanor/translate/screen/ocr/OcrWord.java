/*
 * Gson model for one recognized word, holding its text and its box position and size, read from
 * PascalCase JSON keys.
 */
package com.prilanor.translate.screen.ocr;

import com.google.gson.annotations.SerializedName;

public class OcrWord {
    public String getWordText() {
        return wordText;
    }
    public String getLeft() {
        return left;
    }
    public String getTop() {
        return top;
    }
    public String getHeight() {
        return height;
    }
    public String getWidth() {
        return width;
    }
    /**
     * All coordinates stay strings, so callers must parse them before doing arithmetic; a key
     * missing from the JSON leaves its field null.
     */
    @SerializedName("WordText")
    private String wordText;
    @SerializedName("Left")
    private String left;
    @SerializedName("Top")
    private String top;
    @SerializedName("Height")
    private String height;
    @SerializedName("Width")
    private String width;
}
