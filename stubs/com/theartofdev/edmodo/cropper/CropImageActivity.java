// Stand-in for Android Image Cropper's com.theartofdev.edmodo.cropper.CropImageActivity: a plain
// activity with no crop UI that returns RESULT_OK with the given image's uri as the result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, uri);
        setResult(RESULT_OK, result);
        finish();
    }
}
