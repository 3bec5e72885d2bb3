/*
 * Shared setup for the Robolectric tests. reset starts the local servers once per JVM, writes
 * their URL into the "app.server" system property and clears the app's static state by reflection,
 * so each test begins alike. waitFor idles the main looper while background work finishes, and
 * textBitmap draws text on a white picture.
 */
package com.prilanor.translate.screen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localstubs.server.LocalServers;

/** Shared test plumbing: the local servers, a clean static state per test, waiting and pictures. */
public final class TestSupport {
    /**
     * Static, so the servers survive between tests and only the first reset starts them.
     */
    private static LocalServers servers;

    private TestSupport() {
    }

    /** Starts the local servers once, points the app at them and clears the app's static state. */
    public static void reset() throws Exception {
        if (servers == null) servers = LocalServers.start();
        // Set on every reset, so a test that changes "app.server" does not affect the next one.
        System.setProperty("app.server", servers.url());
        setStatic(ScreenUtils.class, "preferences", null);
        // With defaultInstance null, the next EventBus.getDefault builds a new bus without the
        // subscribers of earlier tests.
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ScreenUtils.isProcessing = false;
        ScreenUtils.projectionIntent = null;
        ScreenUtils.textRecognizer = null;
        ScreenUtils.lookupTargetLanguage = ScreenUtils.lookupWord = ScreenUtils.lookupSourceLanguage = null;
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField only finds fields declared on that class itself, and the null target in
        // set limits this to static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for up to the given milliseconds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time. Each round idles the looper, checks, then sleeps 20 ms
        // so background threads can work; one last idle and check after the deadline counts a
        // result that arrived during the final sleep. A timeout returns false instead of throwing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** A white picture with the lines printed in black, as a screenshot or photo of text. */
    public static Bitmap textBitmap(String... lines) {
        // Each line takes 70 px plus 30 px of margin, with baselines at 60 + 70·i and x = 20; one
        // empty line gives a blank 640x100 picture.
        Bitmap bitmap = Bitmap.createBitmap(640, 70 * lines.length + 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 20, 60 + 70 * i, paint);
        return bitmap;
    }
}
