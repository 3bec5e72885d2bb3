/*
 * An immutable value: both getters return exactly what the constructor received, null included,
 * with no parsing or splitting.
 */
package com.prilanor.translate.screen.translate.model;

/**
 * One dictionary meaning of a word: its type (part of speech) and the meanings joined by "; ".
 */
public class DictionaryEntry {
    private String type;
    private String mean;

    public DictionaryEntry(String type, String mean) {
        this.type = type;
        this.mean = mean;
    }

    public String getType() {
        return type;
    }

    public String getMean() {
        return mean;
    }
}
