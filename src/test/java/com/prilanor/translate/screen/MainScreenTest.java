/*
 * Covers the main screen: the first-start copy of English Tesseract data and the default labels,
 * saving and restoring the counters through a file on external storage, and the translation-engine
 * spinner. It also covers the overlay settings, which are saved to AppPreferences and post a
 * Placeholder event on the EventBus after every change, the overflow menu and UI-language restart,
 * and the suggested-apps list and dialog fetched from the app.server address. The static helpers
 * start, idle, text, click and pickMenuItem are shared with PurchaseAndAdsTest. They build an
 * activity and then run the main looper for 50 ms of simulated time, so posted UI work has run
 * before the checks.
 */
package com.prilanor.translate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilanor.translate.screen.dialog.language.MultiLanguageDialog;
import com.prilanor.translate.screen.model.LanguageItem;
import com.prilanor.translate.screen.model.Marker;
import com.prilanor.translate.screen.model.Placeholder;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and resumes a fresh MainActivity each time, so a second call simulates a new start
     * against the same saved preferences.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the main looper's clock by 50 ms and runs everything that falls due, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void startCopiesTessdataAndShowsLanguagesCountersAndSettings() throws Exception {
        MainActivity activity = start();
        // First start copies the bundled eng.traineddata into the app folder on external storage;
        // the wait ends once the copy is the same size as the asset.
        File tess = new File(Environment.getExternalStorageDirectory(), "ScreenTranslate1102/tessdata/eng.traineddata");
        long assetSize = app.getAssets().open("eng.traineddata").available();
        assertTrue(TestSupport.waitFor(() -> tess.length() == assetSize, 5000));

        assertEquals("English", text(activity, R.id.main_tv_language_source));
        assertEquals("English", text(activity, R.id.main_tv_language_target));
        assertEquals("You have 15 uses left without ads", text(activity, R.id.countTimeAds));
        assertEquals("You have 10 uses left for special languages", text(activity, R.id.countTimeUse));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_contain_settings).getVisibility());
        // The settings block starts hidden and is shown by the "more settings" control, with the
        // defaults 14 for text size and 31 for result width.
        click(activity, R.id.tv_more_settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_contain_settings).getVisibility());
        assertEquals("14", text(activity, R.id.main_tv_textsize));
        assertEquals("31", text(activity, R.id.main_tv_result_width));
        // The other-apps section becomes visible only after its list has been fetched in the
        // background, hence the 5 s wait.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.activity_main_ll_contain_other_apps).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void countersAreSavedAndRestoredOnAFreshInstallOnlyWithStoragePermission() throws Exception {
        // A paused executor holds AsyncTask work until runAll(), so the test decides when the
        // backup file is written and when it is read.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity first = start();
        // The reward adds between 10 and 15 to the seed of 15, so the saved ads count lies between
        // 25 and 30.
        first.rewardedAd.deliverRewardForTest(15);
        AppPreferences prefs = ScreenUtils.getPreferences(app);
        int ads = prefs.getInt("ads");
        assertTrue(ads >= 25 && ads <= 30);
        // Running the queued tasks writes the counters to Data.txt on external storage.
        tasks.runAll();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ScreenTranslate1102/Data/Data.txt").isFile());
        // Reinstall: the preferences are gone, the saved file on external storage stays.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        tasks.runAll();
        idle();
        // The restore reads Data.txt; the restored counters are 4 higher than the saved ads count
        // and 1 higher than the saved use count of 10.
        assertEquals(ads + 4, prefs.getInt("ads"));
        assertEquals(10 + 1, prefs.getInt("use"));
        // The labels are filled on resume, so pause and resume make them show the restored count.
        second.pause().resume();
        assertEquals("You have " + (ads + 4) + " uses left without ads", text(second.get(), R.id.countTimeAds));
        // Without the storage permission nothing is restored: the seeds stay.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, the start cannot read the file, keeps the seeds of 15 and
        // 10, and shows the permission warning toast.
        start();
        tasks.runAll();
        idle();
        assertEquals(15, prefs.getInt("ads"));
        assertEquals(10, prefs.getInt("use"));
        assertEquals(app.getString(R.string.warning_permisstion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translationEngineChoiceIsSavedAndRestored() {
        MainActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spn_translation);
        assertEquals(6, spinner.getAdapter().getCount());
        // The spinner lists six engines, and position 3 is the one asserted by name.
        assertEquals("Microsoft (Bing)", ((LanguageItem) spinner.getAdapter().getItem(3)).getName());
        spinner.performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(3);
        idle();
        assertEquals(3, ScreenUtils.getPreferences(app).getInt("translation"));
        // A new start selects the saved position, so the choice survives a restart.
        Spinner restored = start().findViewById(R.id.spn_translation);
        assertEquals(3, restored.getSelectedItemPosition());
        // The offline Google app asks to move the floating icon to the top.
        restored.performClick();
        // Position 1 is the offline engine; choosing it saves 1 and shows the toast about moving
        // the icon to the top.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        idle();
        assertEquals(1, ScreenUtils.getPreferences(app).getInt("translation"));
        assertEquals(app.getString(R.string.move_icon_to_top), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the Placeholder events posted on the default EventBus; each one tells the overlay to
     * reload its settings.
     */
    public static class PlaceholderCounter {
        int count;

        @Subscribe
        public void on(Placeholder event) {
            count++;
        }
    }

    @Test
    public void overlaySettingsAreSavedAndNotifyTheOverlay() {
        MainActivity activity = start();
        PlaceholderCounter posted = new PlaceholderCounter();
        EventBus.getDefault().register(posted);
        // Opening the settings title posts nothing; only the changes that follow do.
        click(activity, R.id.ll_title_settings);
        click(activity, R.id.main_img_insrease_textsize);
        click(activity, R.id.main_img_insrease_textsize);
        click(activity, R.id.main_img_reduce_textsize);
        click(activity, R.id.main_img_reduce_result_width);
        // Text size goes 14 to 16 and back to 15, and width goes 31 to 30; three size clicks and
        // one width click make the 4 events counted below.
        assertEquals("15", text(activity, R.id.main_tv_textsize));
        assertEquals("30", text(activity, R.id.main_tv_result_width));
        AppPreferences prefs = ScreenUtils.getPreferences(app);
        assertEquals(15, prefs.getInt("textSize"));
        assertEquals(30, prefs.getInt("resultWidth"));
        assertEquals(4, posted.count);
        // Text colour: the colour picker, a touch on its hue bar, OK.
        click(activity, R.id.main_view_text_color);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(app.getResources().getIdentifier("ambilwarna_viewHue", "id", app.getPackageName()));
        // A touch halfway down the hue bar picks a colour different from the default, which is
        // checked after OK.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getHeight() / 2f, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int color = ((ColorDrawable) activity.findViewById(R.id.main_view_text_color).getBackground()).getColor();
        assertTrue(color != app.getColor(R.color.textnhat_result));
        assertEquals(color, prefs.getInt("textColor"));
        // Accepting the colour saves it and posts the fifth event.
        assertEquals(5, posted.count);
        // The seven check boxes.
        int[] boxes = {R.id.cb_position_result, R.id.cb_one_line, R.id.cb_lowercase, R.id.cb_vertical_text, R.id.cb_hide_icon, R.id.cb_hide_source_text, R.id.cb_doubletap};
        String[] keys = {"cbPositionResult", "cbOneLine", "cbLowerCase", "cbVerticalText", "cbHideIcon", "cbHideSourceText", "cbDoubleTap"};
        // Each box starts unchecked, so one click turns each on and saves true; the seven clicks
        // raise the event count from 5 to 12.
        for (int id : boxes) click(activity, id);
        for (String key : keys) assertTrue(key, prefs.getBoolean(key));
        assertEquals(12, posted.count);
        // A new start shows what was saved.
        MainActivity again = start();
        assertEquals("15", text(again, R.id.main_tv_textsize));
        assertEquals("30", text(again, R.id.main_tv_result_width));
        for (int id : boxes) assertTrue(((CheckBox) again.findViewById(id)).isChecked());
        // Neither size goes below 1, however often it is reduced.
        for (int i = 0; i < 40; i++) {
            again.findViewById(R.id.main_img_reduce_textsize).performClick();
            again.findViewById(R.id.main_img_reduce_result_width).performClick();
        }
        assertEquals(1, prefs.getInt("textSize"));
        assertEquals(1, prefs.getInt("resultWidth"));
    }

    static void pickMenuItem(MainActivity activity, int itemId) {
        click(activity, R.id.img_menu);
        // The overflow menu is a popup window whose list may sit deep in its content view, so
        // findList searches for it.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by menu id, not by position, so a change in menu order does not
            // break the helper.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) list.performItemClick(null, i, 0);
        }
        idle();
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null when there is
     * none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        // Leaf views fail the instanceof check at once, so the loop runs only for view groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void menuChangesUiLanguageAndOpensStoreMailVideoAndShare() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        pickMenuItem(activity, R.id.mn_rate_app);
        assertEquals("market://details?id=com.translate.onscreen.transphotos", shadow.getNextStartedActivity().getDataString());
        pickMenuItem(activity, R.id.mn_send_feedback);
        // Mail and share go through a chooser, so the real intent is the EXTRA_INTENT inside the
        // started one.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@translate-app.example", mail.getData().getSchemeSpecificPart());
        pickMenuItem(activity, R.id.mn_instruction);
        assertEquals("vnd.youtube:e2Id9-3YZOg", shadow.getNextStartedActivity().getDataString());
        pickMenuItem(activity, R.id.mn_share);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.translate.onscreen.transphotos"));
        // UI language: pick French, the main screen restarts in French.
        pickMenuItem(activity, R.id.mn_language);
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_language_source_lv_choose);
        idle();
        // The list is built from googleTranslateLanguageNames in the same order, so French's index
        // in that comma-separated string is its adapter position.
        int french = Arrays.asList(ScreenUtils.googleTranslateLanguageNames.split(", ")).indexOf("French");
        languages.findViewHolderForAdapterPosition(french).itemView.performClick();
        idle();
        assertEquals("French", ScreenUtils.getPreferences(app).getString("multiLanguage"));
        // Choosing a UI language saves it and restarts MainActivity, finishing the old one;
        // building the restart intent shows the French locale applied.
        Intent restart = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Cebuano has a code of its own, not Catalan's.
        assertEquals("ceb", ScreenUtils.languageNameToCode("Cebuano"));
        // Shown twice, one dialog still lists each language once.
        MultiLanguageDialog twice = new MultiLanguageDialog(restarted, language -> { });
        // Showing the same dialog twice must not add the names a second time, so the item count
        // still equals the number of names.
        twice.show();
        twice.show();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_language_source_lv_choose);
        assertEquals(ScreenUtils.googleTranslateLanguageNames.split(", ").length, list.getAdapter().getItemCount());
    }

    @Test
    public void suggestedAppsMatchTheLanguagesAndOpenTheStore() throws Exception {
        MainActivity activity = start();
        RecyclerView apps = activity.findViewById(R.id.activity_main_rcv_other_apps);
        // The fetched list holds 2 apps for the English pair, and position 1 is the dictionary
        // app.
        assertTrue(TestSupport.waitFor(() -> apps.getAdapter().getItemCount() == 2, 5000));
        idle();
        assertEquals("English Dictionary Offline", ((TextView) apps.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_other_apps_tv_app_name)).getText().toString());
        apps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_other_apps_ll_root).performClick();
        assertEquals("market://details?id=com.example.englishdictionary", shadowOf(activity).getNextStartedActivity().getDataString());
        // A tap on a list item opens the store page directly, with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // A Vietnamese target adds the Vietnamese keyboard.
        ScreenUtils.selectedTargetLanguage = new TargetLanguage("Vietnamese", 1);
        // A Marker event makes the list rebuild for the current languages; a Vietnamese target
        // adds one more app, for 3.
        EventBus.getDefault().post(new Marker());
        assertEquals(3, apps.getAdapter().getItemCount());
        // The third fetch is the turn of the app with countShowDialog 3.
        ScreenUtils.getPreferences(app).putInt("countShowDialogSuggestApp", 2);
        MainActivity third = start();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog suggest = ShadowDialog.getLatestDialog();
        assertEquals("Camera Text Translator", ((TextView) suggest.findViewById(R.id.dialog_suggest_app_tv_app_name)).getText().toString());
        suggest.findViewById(R.id.dialog_suggest_app_tv_install).performClick();
        assertEquals("market://details?id=com.example.cameratexttranslator", shadowOf(third).getNextStartedActivity().getDataString());
        // Install opens the store page and closes the dialog.
        assertFalse(suggest.isShowing());
        // Not offered once installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.cameratexttranslator";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ScreenUtils.getPreferences(app).putInt("countShowDialogSuggestApp", 5);
        ShadowDialog.reset();
        start();
        // From 5 the counter reaches 6 after the fetch; the app whose turn it might be is now
        // installed, so no dialog appears.
        TestSupport.waitFor(() -> ScreenUtils.getPreferences(app).getInt("countShowDialogSuggestApp") == 6, 5000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableAppsListLeavesTheSectionHidden() throws Exception {
        // Port 1 on loopback gives no list, so the fetch fails.
        System.setProperty("app.server", "http://127.0.0.1:1");
        try {
            MainActivity activity = start();
            // A fixed 1 s pause gives the failed fetch time to finish before the section is
            // checked.
            TestSupport.waitFor(() -> false, 1000);
            assertEquals(View.GONE, activity.findViewById(R.id.activity_main_ll_contain_other_apps).getVisibility());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.activity_main_rcv_other_apps)).getAdapter().getItemCount());
        } finally {
            TestSupport.reset();
        }
    }
}
