package com.prilanor.translate.screen.model;

/**
 * Mutable holder: fields are public and have setters, so text, index and count can change after
 * construction.
 */
public class DisplayItem {
    public String text;
    public int index;
    public int count;

    public DisplayItem(String text, int index, int count) {
        this.text = text;
        this.index = index;
        this.count = count;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // The same fields under the source table's column names: languageName, status, isChecked.
    public String getName() { return text; }
    public int getStatus() { return index; }
    public int getChecked() { return count; }
}
