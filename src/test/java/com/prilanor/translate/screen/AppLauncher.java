/*
 * TestSupport.reset runs first, then setup() takes MainActivity through its normal start. After a
 * fixed wait, the decor view is measured at 1080 pixels wide with unbounded height and laid out.
 * printTexts walks the tree depth first, and the same tree is then drawn into an ARGB bitmap that
 * is written as a PNG.
 */
package com.prilanor.translate.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do, through the launcher activity, with the local servers up:
 * prints the visible texts of the main screen and saves a picture of it to target/main-screen.png.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        TestSupport.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is never true makes this a plain wait of the full 1500 ms, so work
        // queued during startup can finish.
        TestSupport.waitFor(() -> false, 1500);
        View root = activity.getWindow().getDecorView();
        // An UNSPECIFIED height lets the root take its full content height, so the picture shows
        // the whole screen content and not a cropped part.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The layout pass comes before draw; without it getWidth and getHeight are 0, and
        // createBitmap rejects a zero size.
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
