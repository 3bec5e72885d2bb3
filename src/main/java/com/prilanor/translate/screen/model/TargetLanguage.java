/*
 * A row model: the name is fixed at construction and returned by both getName and getLanguageName,
 * while setStatus can change the status after the row is built.
 */
package com.prilanor.translate.screen.model;

/**
 * One row of the target table: a language name and its status (1 = selected).
 */
public class TargetLanguage {
    private String name;
    private int status;

    public TargetLanguage(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getLanguageName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
