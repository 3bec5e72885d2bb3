/*
 * A value holder for one recognized word: the text and the pixel box are fixed at construction,
 * and column starts at 0 until setColumn assigns it.
 */
package com.prilanor.translate.screen.ocr;

/**
 * One OCR word with its box in pixels; the column is set later by the layout pass.
 */
public class TextBox {
    private String text;
    private int left;
    private int top;
    private int width;
    private int height;
    private int column;

    public TextBox(String text, int left, int top, int width, int height) {
        this.text = text;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public void setColumn(int column) {
        this.column = column;
    }
}
