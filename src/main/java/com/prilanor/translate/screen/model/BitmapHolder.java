/*
 * Wraps one Bitmap, set once in the constructor and read back through getBitmap.
 */
package com.prilanor.translate.screen.model;

import android.graphics.Bitmap;

public class BitmapHolder {
    private Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
