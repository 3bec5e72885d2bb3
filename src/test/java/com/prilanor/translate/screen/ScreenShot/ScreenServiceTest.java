/*
 * Robolectric tests that drive the screen-capture overlay service through its whole flow:
 * MainActivity's start row with the overlay and capture permission steps, the floating icon,
 * region selection, a picture being read and translated into the result panel, the "ads" counter
 * and the limit on uses of a paid language. Each test starts from TestSupport.reset, so
 * ScreenUtils' static flags, the preferences singleton and the default EventBus begin empty, and
 * the app talks to the local servers. There is no real screen, so pictures reach the service as
 * BitmapHolder posts on EventBus, and waitFor runs the main looper until the panel fills. Touches
 * are built by touch and tap, and language choices are written into the language databases by
 * selectLanguage.
 */
package com.prilanor.translate.screen.ScreenShot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainActivity;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TestSupport;
import com.prilanor.translate.screen.TranslateWord.WordTranslateScrollActivity;
import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.BitmapHolder;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {
    /**
     * The Robolectric application, used for string resources and for its shadow, which records the
     * services and activities that were started or stopped.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity or service is built, because it clears static state by
        // reflection; otherwise a flag such as ScreenUtils.isProcessing left true by an earlier
        // test would carry over.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Start button -> overlay prompt -> capture permission 105 -> floating icon; stop clears it. */
    @Test
    public void startButtonRunsServiceAndStopClearsIt() {
        // setup runs create, start and resume, so the views are inflated and their click listeners
        // are attached before they are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView imgStart = activity.findViewById(R.id.main_img_start);
        View start = activity.findViewById(R.id.main_ll_start);
        ShadowActivity shadowActivity = shadowOf(activity);

        // Overlay drawing is not allowed yet, so this first click has to end in the permission
        // dialog; the later assertNull checks that no service starts before permission is granted.
        start.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission), shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the positive button run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowActivity.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // With the overlay allowed, one click both starts the service and asks for capture
        // permission; the two are read back in that order.
        start.performClick();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenShotService.class.getName(), serviceIntent.getComponent().getClassName());
        ShadowActivity.IntentForResult capture = shadowActivity.getNextStartedActivityForResult();
        assertEquals(105, capture.requestCode);
        // Answering the capture request with RESULT_OK is what makes the activity keep the data
        // intent in ScreenUtils.projectionIntent.
        shadowActivity.receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(ScreenUtils.projectionIntent);

        // The shadow only records the start, so the service is built by hand from the same intent;
        // create runs onCreate, which the asserts show sets isProcessing and attaches the floating
        // icon to the window.
        ServiceController<ScreenShotService> service = Robolectric.buildService(ScreenShotService.class, serviceIntent).create();
        assertTrue(ScreenUtils.isProcessing);
        View icon = service.get().floatingView;
        assertTrue(icon.isAttachedToWindow());
        // The image changed with no further click, so the main screen follows the service's state
        // rather than its own button.
        assertImage(R.mipmap.start, imgStart);

        // A click while the service is running stops it instead of starting it again.
        start.performClick();
        assertEquals(ScreenShotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertImage(R.mipmap.starta, imgStart);
        // Stopping is only recorded, so destroy is called by hand; onDestroy must clear
        // isProcessing and detach the icon, or the next start would find a stale flag.
        service.destroy();
        assertFalse(ScreenUtils.isProcessing);
        assertFalse(icon.isAttachedToWindow());

        // started and stopped from elsewhere (the interstitial's close): the posted Boolean sets the image
        service = Robolectric.buildService(ScreenShotService.class, serviceIntent).create();
        assertImage(R.mipmap.start, imgStart);
        service.destroy();
        // Only destroy runs here, no click, so this checks that the image is driven by the
        // service's life cycle alone.
        assertImage(R.mipmap.starta, imgStart);
    }

    /** Select a region, its picture is read and translated, the panel shows it; a word opens the word screen. */
    @Test
    public void selectedRegionIsReadTranslatedAndShown() throws Exception {
        // The target table marks its choice in the "status" column. With Vietnamese set here, the
        // word lookup later reports Vietnamese as the source and English as the target.
        selectLanguage(app, "target", "status", "Vietnamese");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without an intent or projection, which is enough here because the picture is
        // posted directly and not captured.
        ScreenShotService service = Robolectric.buildService(ScreenShotService.class).create().get();
        service.floatingView.findViewById(R.id.floating_icon_img).performClick();
        SelectionView selection = service.selectionView;
        // The tap attaches the selection overlay through posted work, so the looper must idle
        // before the attach check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selection.isAttachedToWindow());
        // The drag goes from (200,140) up and left to (30,60). The asserts show the corners are
        // sorted, so left is the smaller x (30) and bottom the larger y (140) whatever the
        // direction of the drag.
        touch(selection, MotionEvent.ACTION_DOWN, 200, 140);
        touch(selection, MotionEvent.ACTION_MOVE, 30, 60);
        assertEquals(30f, selection.left, 0);
        assertEquals(140f, selection.bottom, 0);
        // Releasing detaches the selection, copies its rectangle into the service's select fields
        // and leaves a ScreenCapture ready.
        touch(selection, MotionEvent.ACTION_UP, 30, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selection.isAttachedToWindow());
        assertEquals(30, service.selectLeft);
        assertEquals(140, service.selectBottom);
        assertNotNull(service.screenCapture);
        // built without a window manager, a capture fails with a message instead of a crash
        new ScreenCapture(app, null).setCropRegion(30, 60, 200, 140);
        assertEquals(app.getString(R.string.failed_please_try_again), ShadowToast.getTextOfLatestToast());

        // no screen to capture here: the picture is posted as ScreenCapture posts it
        EventBus.getDefault().post(new BitmapHolder(TestSupport.textBitmap("HELLO WORLD")));
        // Reading and translating finish off the main thread against the local server.
        // tvTranslation can be null until the panel exists, so the check guards it, and waitFor
        // idles the looper for up to 20 seconds.
        assertTrue(TestSupport.waitFor(() -> service.tvTranslation != null && service.tvTranslation.length() > 0, 20000));
        assertEquals("HELLO WORLD", service.tvSourceText.getText().toString());
        assertEquals("XIN CHÀO THẾ GIỚI", service.tvTranslation.getText().toString());
        AppPreferences preferences = ScreenUtils.getPreferences(app);
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        // textSize is kept in sp, so the pixel size is the stored value times scaledDensity; for
        // example, 16 at a scaledDensity of 1.5 gives 24 px.
        assertEquals(preferences.getInt("textSize") * sp, service.tvTranslation.getTextSize(), 0.01);
        assertEquals(preferences.getInt("textColor"), service.tvTranslation.getCurrentTextColor());
        // resultWidth is kept in tens of dp: a stored 30 becomes 300 dp, which is turned into
        // pixels and cut to an int to match the layout width.
        assertEquals((int) ScreenUtils.dpToPixels(preferences.getInt("resultWidth") * 10, app),
                service.resultView.findViewById(R.id.result_ll_panel).getLayoutParams().width);
        // In the no-text test a fresh count stays at 15, so 14 here means this one translation was
        // counted.
        assertEquals(14, preferences.getInt("ads"));
        // a setting changed on the main screen reaches the shown panel
        activity.findViewById(R.id.main_img_insrease_textsize).performClick();
        assertEquals(preferences.getInt("textSize") * sp, service.tvTranslation.getTextSize(), 0.01);

        // Range 0 to 3 covers "XIN", the first word of the translation; its ClickableSpan is
        // invoked directly instead of through a touch.
        ClickableSpan[] words = ((Spanned) service.tvTranslation.getText()).getSpans(0, 3, ClickableSpan.class);
        words[0].onClick(service.tvTranslation);
        Intent wordScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(WordTranslateScrollActivity.class.getName(), wordScreen.getComponent().getClassName());
        // Building the word screen from the captured intent is what fills the lookup statics
        // checked next, and by then the result panel has been closed.
        Robolectric.buildActivity(WordTranslateScrollActivity.class, wordScreen).setup();
        assertEquals("XIN", ScreenUtils.lookupWord);
        assertEquals("Vietnamese", ScreenUtils.lookupSourceLanguage);
        assertEquals("English", ScreenUtils.lookupTargetLanguage);
        assertNull(service.resultView);
    }

    /** Without removeAds each translation takes one from "ads"; at 0 MainActivity opens the interstitial. */
    @Test
    public void adsCounterReachingZeroOpensTheInterstitial() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppPreferences preferences = ScreenUtils.getPreferences(app);
        // Starting at 1 means a single counted result brings the counter to exactly 0.
        preferences.putInt("ads", 1);
        ScreenShotService service = Robolectric.buildService(ScreenShotService.class).create().get();
        // onResult is called directly with a translated text and an engine name, which skips
        // capture and text recognition.
        service.onResult("XIN CHÀO", "Google");
        assertEquals(0, preferences.getInt("ads"));
        assertTrue(preferences.getBoolean("isOpenAds"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The counter reaching 0 opens MainActivity with openAds set to 1, and isOpenAds stays
        // true until that screen has handled it.
        assertEquals(1, open.getIntExtra("openAds", 0));

        // the ad stops the overlay and starts it again once closed
        Robolectric.buildActivity(MainActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, the flag is cleared and the service has been stopped and then
        // started again, read in that order.
        assertFalse(preferences.getBoolean("isOpenAds"));
        assertEquals(ScreenShotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ScreenShotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // with removeAds nothing is counted and no ad opens
        shadowOf(app).clearNextStartedActivities();
        // With removeAds at 1 and the count already at 0, a counted translation would change "ads"
        // or open an ad; the asserts show neither happens.
        preferences.putInt("removeAds", 1);
        preferences.putInt("ads", 0);
        service.onResult("XIN CHÀO", "Google");
        assertEquals(0, preferences.getInt("ads"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A picture without text, and a paid source language with no uses left, end in their message. */
    @Test
    public void noTextAndNoUsesLeftShowTheirMessage() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppPreferences preferences = ScreenUtils.getPreferences(app);
        ScreenShotService service = Robolectric.buildService(ScreenShotService.class).create().get();
        // A 300x100 picture filled with white has nothing for the recognizer to read.
        Bitmap blank = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        EventBus.getDefault().post(new BitmapHolder(blank));
        assertTrue(TestSupport.waitFor(() -> service.tvTranslation != null && service.tvTranslation.length() > 0, 20000));
        assertEquals(app.getString(R.string.no_text), service.tvTranslation.getText().toString());
        // The count is still untouched at 15, so a picture without text is not counted toward an
        // ad.
        assertEquals(15, preferences.getInt("ads"));

        // With no uses left and Japanese chosen as source, the next picture has to stop at the
        // message; the source table marks its choice in "isChecked".
        preferences.putInt("use", 0);
        selectLanguage(app, "source", "isChecked", "Japanese");
        // The no-text panel is closed first, so the next post builds its own panel.
        service.closeResult();
        EventBus.getDefault().post(new BitmapHolder(TestSupport.textBitmap("HELLO WORLD")));
        // No wait is needed: the message is already set when post returns, so this case makes no
        // translation request.
        assertEquals(app.getString(R.string.have_0_times_to_use), service.tvTranslation.getText().toString());
        Intent purchase = shadowOf(app).getNextStartedActivity();
        // openPurchase 2 tells MainActivity to take the purchase path, which ends in the
        // have_0_use dialog.
        assertEquals(2, purchase.getIntExtra("openPurchase", 0));
        Robolectric.buildActivity(MainActivity.class, purchase).setup();
        assertEquals(app.getString(R.string.have_0_use), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A drag moves the icon; a tap still reaches it and starts a selection, with cbDoubleTap only a second tap. */
    @Test
    public void iconDragsAndTapsStartTheSelection() {
        ScreenShotService service = Robolectric.buildService(ScreenShotService.class).create().get();
        // The icon is added through posted work, so the looper idles before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        View icon = service.floatingView;
        // The icon follows the last point of the drag, centred on it, so x = 100 − width/2 and y =
        // 150 − height/2.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 80);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 150);
        touch(icon, MotionEvent.ACTION_UP, 100, 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100 - icon.getWidth() / 2, service.floatingParams.x);
        assertEquals(150 - icon.getHeight() / 2, service.floatingParams.y);
        // The movement makes this a drag and not a tap, so releasing opens no selection.
        assertNull(service.selectionView);

        tap(icon);
        assertNotNull(service.selectionView);
        // Released without a move, so the rectangle is empty, which the asserts show closes the
        // selection and builds no ScreenCapture.
        touch(service.selectionView, MotionEvent.ACTION_UP, 0, 0);  // an empty selection captures nothing
        assertNull(service.selectionView);
        assertNull(service.screenCapture);

        // With cbDoubleTap set, the first tap only arms the icon and the second tap, sent at once,
        // opens the selection.
        ScreenUtils.getPreferences(app).putBoolean("cbDoubleTap", true);
        tap(icon);
        assertNull(service.selectionView);
        tap(icon);
        assertNotNull(service.selectionView);
    }

    /**
     * DOWN and UP at the same point with no MOVE, then idle so any click posted by the view runs
     * before the caller checks.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are the same and the meta state is 0. Dispatching through the view
     * reaches its touch listener, and the event is recycled only after dispatch returns.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertImage(int resId, ImageView view) {
        // Compares the resource id the drawable was created from, so it only works for images set
        // from a resource.
        assertEquals(resId, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /** Saves the choice as the language dialogs' row clicks do, and reads it back as the app does. */
    public static void selectLanguage(Context context, String table, String column, String language) {
        // The language list for the table is loaded first, before the UPDATEs touch the table.
        if (table.equals("source")) ScreenUtils.getSourceLanguages(context);
        else ScreenUtils.getTargetLanguages(context);
        // The database file is the table name plus ".sqlite", at version 1.
        DatabaseHelper db = new DatabaseHelper(context, table + ".sqlite", null, 1);
        // The first UPDATE clears the column on every row and the second sets it on the named row,
        // with the name bound as a parameter; a name with no row leaves nothing selected. Table
        // and column are joined into the SQL text, so they must be fixed names.
        db.execute("UPDATE " + table + " SET " + column + " = 0");
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET " + column + " = 1 WHERE languageName = ?", new Object[]{language});
        // Both selected languages are read again whichever table changed.
        ScreenUtils.getSelectedSourceLanguage(context);
        ScreenUtils.getSelectedTargetLanguage(context);
    }
}
