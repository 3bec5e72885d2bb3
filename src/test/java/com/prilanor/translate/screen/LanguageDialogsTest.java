/*
 * Robolectric tests that open the language dialogs from MainActivity and drive them through the
 * search box, row clicks and buttons. Results are checked in toasts, row visibility, the
 * downloaded data file, and the rows of source.sqlite and target.sqlite read back through
 * DatabaseHelper. Each test starts from TestSupport.reset and a newly built activity, so no choice
 * carries over from another test.
 */
package com.prilanor.translate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.StringHolder;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The source and target language dialogs opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDialogsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void sourceDialogDownloadsPicksAndRefreshesMainScreen() throws Exception {
        // The download writes a file, so this test grants the storage permission; the other tests
        // do not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.main_tv_language_source).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose);

        search(dialog, "rus");
        // "rus" narrows the list to one row. Clicking a language that is not downloaded only shows
        // a toast and leaves the download icon visible.
        assertEquals(List.of("Russian"), names(list));
        View row = list.getChildAt(0);
        row.performClick();
        assertEquals(activity.getString(R.string.please_download_this_language), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_download).getVisibility());

        row.findViewById(R.id.img_download).performClick();
        // A ProgressDialog opens as soon as the download starts. The test then waits up to 20 s
        // for the success toast.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A file over 1,000,000 bytes shows that real data arrived, not an empty file.
        assertTrue(new File(MainApplication.instance.getDataDirectory(), "tessdata/rus.traineddata").length() > 1000000);
        // After the download the status column reads 0. The row is then read from the list again
        // and shows no download icon.
        assertEquals(0, sourceRow(activity, "Russian", 2));
        row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.img_download).getVisibility());

        row.performClick();
        // The second click selects the language: isChecked moves from English to Russian,
        // languageCode becomes "rus", and a recognizer appears within 5 s.
        assertEquals(1, sourceRow(activity, "Russian", 3));
        assertEquals(0, sourceRow(activity, "English", 3));
        assertEquals("rus", MainApplication.languageCode);
        assertTrue(TestSupport.waitFor(() -> ScreenUtils.textRecognizer != null, 5000));

        // Closing the dialog updates the main-screen label; the short wait lets the posted work
        // run first.
        dialog.findViewById(R.id.tv_close_dialog_source).performClick();
        TestSupport.waitFor(() -> false, 50);
        assertEquals("Russian", ((TextView) activity.findViewById(R.id.main_tv_language_source)).getText().toString());
    }

    @Test
    public void sourceDialogSearchPaidRowAndPurchase() throws Exception {
        activity.findViewById(R.id.main_tv_language_source).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose);

        // prefix search: names merely containing the key don't match
        search(dialog, "ian");
        // Search matches by prefix and ignores case: "ian" finds nothing, while "AUTO" finds the
        // two Auto rows.
        assertEquals(0, names(list).size());
        search(dialog, "AUTO");
        assertEquals(List.of("Auto (All Languages)", "Auto (Latin Characters)"), names(list));
        search(dialog, "");
        // The adapter count is used here because an unfiltered list has more rows than are laid
        // out as children.
        assertEquals(87, list.getAdapter().getItemCount());

        search(dialog, "ara");
        View row = list.getChildAt(0);
        // Arabic is a paid row. The first click selects it and reports 10 remaining uses; after
        // unlimitedUse is set to 1, the same click shows the unlimited message.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_purchase).getVisibility());
        row.performClick();
        assertEquals(activity.getString(R.string.you_have) + " 10 " + activity.getString(R.string.times_to_use_special_languages),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, sourceRow(activity, "Arabic", 3));
        assertEquals("Arabic", ScreenUtils.selectedSourceLanguage.getText());
        // under another search the earlier choice shows no tick
        search(dialog, "e");
        assertEquals("English", names(list).get(0));
        // The source list hides the tick with INVISIBLE, while the target list uses GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.custom_lv_img_checked).getVisibility());
        search(dialog, "ara");
        row = list.getChildAt(0);
        ScreenUtils.getPreferences(activity).putInt("unlimitedUse", 1);
        row.performClick();
        assertEquals(activity.getString(R.string.you_can_use_all_language_unlimited), ShadowToast.getTextOfLatestToast());

        // The purchase button opens MainActivity with openPurchase = 1.
        row.findViewById(R.id.btn_purchase).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("openPurchase", 0));

        // closed with back, the dialog no longer takes a finished download
        dialog.onBackPressed();
        TestSupport.waitFor(() -> false, 50);
        EventBus.getDefault().post(new StringHolder("Bulgarian"));
        // Bulgarian's status still reads -1, which shows that the closed dialog ignored the posted
        // StringHolder.
        assertEquals(-1, sourceRow(activity, "Bulgarian", 2));
    }

    @Test
    public void targetDialogSearchesAndPicks() throws Exception {
        activity.findViewById(R.id.main_tv_language_target).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose_target);

        search(dialog, "ese");
        // As in the source dialog, "ese" matches no name by prefix, while "Vie" matches
        // Vietnamese.
        assertEquals(0, names(list).size());
        search(dialog, "Vie");
        assertEquals(List.of("Vietnamese"), names(list));
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.custom_lv_img_checked).getVisibility());
        // A pick sets the new row's status to 1 and English's to 0, so only one target language is
        // marked.
        assertEquals(1, targetStatus(activity, "Vietnamese"));
        assertEquals(0, targetStatus(activity, "English"));
        search(dialog, "e");
        assertEquals("English", names(list).get(0));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.custom_lv_img_checked).getVisibility());

        dialog.findViewById(R.id.tv_close_dialog_target).performClick();
        TestSupport.waitFor(() -> false, 50);
        assertEquals("Vietnamese", ((TextView) activity.findViewById(R.id.main_tv_language_target)).getText().toString());
    }

    /** Types into the dialog's search box and lets the list lay out. */
    static void search(Dialog dialog, String text) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.edt_search)).setText(text);
        // A condition that is never true makes this a plain 50 ms wait for the filter and the
        // layout.
        TestSupport.waitFor(() -> false, 50);
    }

    /**
     * Only laid-out children are read, so the result lists the rows a user would see, not every
     * row of the adapter.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.custom_lv_tv_language)).getText().toString());
        }
        return names;
    }

    /** Column 2 (status) or 3 (isChecked) of the named row of source.sqlite. */
    static int sourceRow(Context context, String name, int column) {
        // SELECT * makes the column index follow the table's column order. moveToFirst is
        // asserted, so a missing name fails the test instead of returning a value. The cursor
        // closes when the try block ends.
        try (Cursor c = new DatabaseHelper(context, "source.sqlite", null, 1).getReadableDatabase()
                .rawQuery("SELECT * FROM source WHERE languageName = ?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            return c.getInt(column);
        }
    }

    static int targetStatus(Context context, String name) {
        // Selects only status, so index 0 is that column; the row must exist, or the assertion
        // fails.
        try (Cursor c = new DatabaseHelper(context, "target.sqlite", null, 1).getReadableDatabase()
                .rawQuery("SELECT status FROM target WHERE languageName = ?", new String[]{name})) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }
}
