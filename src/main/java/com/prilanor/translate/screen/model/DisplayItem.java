package com.prilanor.translate.screen.model;

/**
 * Mutable holder: fields are public and have setters, so text, status and checked can change after
 * construction.
 */
public class DisplayItem {
    public String text;
    public int status;
    public int checked;

    public DisplayItem(String text, int status, int checked) {
        this.text = text;
        this.status = status;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    // The text under the source table's column name, languageName.
    public String getName() { return text; }
}
