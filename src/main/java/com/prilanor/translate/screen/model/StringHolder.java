/*
 * Wraps one String, fixed at construction and read back through getValue.
 */
package com.prilanor.translate.screen.model;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
