// Stand-in for Firebase ML Vision's com.google.firebase.ml.vision.common.FirebaseVisionImage:
// holds the bitmap that the stand-in recognizers read.
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

public class FirebaseVisionImage {
    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    /** The stand-in's own accessor for its recognizers. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
