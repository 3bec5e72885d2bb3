// Stand-in for esafirm image-picker's com.esafirm.imagepicker.features.ImagePickerComponentHolder:
// only the init(context) call the app makes at start.
package com.esafirm.imagepicker.features;

import android.content.Context;

public class ImagePickerComponentHolder {
    private static ImagePickerComponentHolder instance;

    private Context context;

    public static synchronized ImagePickerComponentHolder getInstance() {
        if (instance == null) {
            instance = new ImagePickerComponentHolder();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
