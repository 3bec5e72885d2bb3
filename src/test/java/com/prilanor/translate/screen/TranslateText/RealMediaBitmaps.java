/*
 * Robolectric shadow for MediaStore.Images.Media, in effect only for test classes that list it in
 * @Config(shadows); its getBitmap forwards to the framework's own method through a reflector.
 */
package com.prilanor.translate.screen.TranslateText;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

/**
 * Robolectric's own MediaStore.Images.Media shadow answers getBitmap with a blank 100x100 picture
 * without reading the uri; this one runs Android's real getBitmap, which decodes the uri's stream.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaBitmaps {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // @Direct calls the framework code and skips every shadow, including this one, so the call
        // does not loop back into this method.
        return reflector(MediaReflector.class).getBitmap(resolver, uri);
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
    }
}
