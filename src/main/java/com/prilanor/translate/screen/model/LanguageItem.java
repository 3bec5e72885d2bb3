/*
 * An immutable pair of a display name and a drawable resource id; the constructor sets both and
 * the getters only read them.
 */
package com.prilanor.translate.screen.model;

/**
 * One spinner row: a name and the resource id of its icon.
 */
public class LanguageItem {
    private String name;
    private int iconResId;

    public LanguageItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
