/*
 * Checks the swap button on the main screen, which exchanges the source and target languages and
 * saves the new pair to the language tables, MainApplication.languageCode and the use counter. It
 * covers a swap of Latin languages picked in the dialogs and a swap from the saved pair once the
 * in-memory choice is cleared. It also covers each refusal (same language, auto-detect source, a
 * target that cannot be a source, missing data, no uses left), each of which leaves the source at
 * English, and the swap into downloaded and paid languages. The state is set by assigning
 * ScreenUtils.selectedSourceLanguage and selectedTargetLanguage directly, then clicking through
 * swap().
 */
package com.prilanor.translate.screen;

import static com.prilanor.translate.screen.LanguageDialogsTest.names;
import static com.prilanor.translate.screen.LanguageDialogsTest.search;
import static com.prilanor.translate.screen.LanguageDialogsTest.sourceRow;
import static com.prilanor.translate.screen.LanguageDialogsTest.targetStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.DisplayItem;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.translate.onscreen.transphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The main screen's swap button (LanguageSwitcher.switchLanguages). */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitcherTest {
    private MainActivity activity;
    private TextView source, target;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Every test starts from a fresh main screen, which on first start seeds English as both
        // source and target.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        source = activity.findViewById(R.id.main_tv_language_source);
        target = activity.findViewById(R.id.main_tv_language_target);
    }

    @Test
    public void swapsLatinLanguagesChosenInTheDialogs() throws Exception {
        target.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose_target);
        // The target dialog is filtered so that French is its only row, which the next assertion
        // confirms before the click.
        search(dialog, "fre");
        assertEquals(List.of("French"), names(list));
        list.getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_close_dialog_target).performClick();
        // The condition never holds, so this is a fixed 50 ms pause that lets the dialog close and
        // the target label update.
        TestSupport.waitFor(() -> false, 50);

        activity.findViewById(R.id.main_img_swap).performClick();
        assertEquals("French", source.getText().toString());
        assertEquals("English", target.getText().toString());
        // sourceRow and targetStatus read the saved language tables; after the swap French is
        // marked as the chosen source and English is marked as the chosen target, while the old
        // marks are cleared.
        assertEquals(1, sourceRow(activity, "French", 3));
        assertEquals(0, sourceRow(activity, "English", 3));
        assertEquals(1, targetStatus(activity, "English"));
        assertEquals(0, targetStatus(activity, "French"));
        // The Tesseract code of the new source becomes the app-wide code, which is "fra" for
        // French.
        assertEquals("fra", MainApplication.languageCode);

        // with no language held in memory, as right after a start, the saved pair is swapped
        ScreenUtils.selectedSourceLanguage = null;
        ScreenUtils.selectedTargetLanguage = null;
        // With both static fields null, the swap must read the pair back from storage (French to
        // English) and reverse it again.
        activity.findViewById(R.id.main_img_swap).performClick();
        assertEquals("English", source.getText().toString());
        assertEquals("French", target.getText().toString());
    }

    @Test
    public void refusesAutoTargetSameLanguagesUnsupportedSourceMissingDataAndNoUses() throws Exception {
        // English -> English as the first start seeds it
        swap();
        // Right after start both sides are English, so the first swap is refused with the
        // same-language toast.
        assertEquals(activity.getString(R.string.same_source_target), ShadowToast.getTextOfLatestToast());

        ScreenUtils.selectedSourceLanguage = new DisplayItem("Auto (Latin Characters)", 0, 1);
        ScreenUtils.selectedTargetLanguage = new TargetLanguage("French", 1);
        swap();
        // An auto-detect source cannot become a target, so the swap is refused before any other
        // check.
        assertEquals(activity.getString(R.string.target_no_support_auto_detect), ShadowToast.getTextOfLatestToast());

        ScreenUtils.selectedSourceLanguage = new DisplayItem("English", 0, 1);
        ScreenUtils.selectedTargetLanguage = new TargetLanguage("Amharic", 1);
        swap();
        // Amharic is refused as a source, and the toast appends the language name to the message.
        assertEquals(activity.getString(R.string.source_no_support) + " Amharic", ShadowToast.getTextOfLatestToast());

        ScreenUtils.selectedTargetLanguage = new TargetLanguage("Russian", 1);
        swap();
        // Russian can be a source but its data is not on the device, so the toast tells the user
        // to download it first.
        assertEquals(activity.getString(R.string.you_need_download_language) + " Russian "
                + activity.getString(R.string.in_the_source_language), ShadowToast.getTextOfLatestToast());

        // With 0 uses left, a swap into Arabic is refused through a dialog, not a toast; the toast
        // reset just before it lets the count of 0 prove that no toast was shown.
        ScreenUtils.getPreferences(activity).putInt("use", 0);
        ScreenUtils.selectedTargetLanguage = new TargetLanguage("Arabic", 1);
        ShadowToast.reset();
        swap();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.have_0_use), shadowOf(prompt).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // After all five refusals the source label, the saved row and the in-memory source are
        // still English.
        assertEquals("English", source.getText().toString());
        assertEquals(1, sourceRow(activity, "English", 3));
        assertEquals("English", ScreenUtils.selectedSourceLanguage.getText());
    }

    @Test
    public void swapsIntoDownloadedCyrillicAndPaidLanguages() throws Exception {
        // Russian's data was downloaded: the download marks its row status 0
        new DatabaseHelper(activity, "source.sqlite", null, 1).execute("UPDATE source SET status = 0 WHERE languageName = 'Russian'");
        ScreenUtils.selectedTargetLanguage = new TargetLanguage("Russian", 1);
        // Russian now counts as downloaded, so the swap goes through with English moving to the
        // target side.
        swap();
        assertEquals("Russian", source.getText().toString());
        assertEquals("English", target.getText().toString());
        assertEquals(1, sourceRow(activity, "Russian", 3));
        assertEquals("rus", MainApplication.languageCode);
        // A swap into a non-Latin source rebuilds the shared recognizer in the background; the
        // test waits up to 5 s for it to be set.
        assertTrue(TestSupport.waitFor(() -> ScreenUtils.textRecognizer != null, 5000));

        ScreenUtils.selectedTargetLanguage = new TargetLanguage("Japanese", 1);
        // Japanese is treated as a special language here: the swap goes through, a toast reports
        // the uses left, and the counter stays at the seed of 10.
        swap();
        assertEquals("Japanese", source.getText().toString());
        assertEquals("Russian", target.getText().toString());
        assertEquals(1, targetStatus(activity, "Russian"));
        assertEquals(activity.getString(R.string.you_have) + " 10 " + activity.getString(R.string.times_to_use_special_languages),
                ShadowToast.getTextOfLatestToast());
        assertEquals(10, ScreenUtils.getPreferences(activity).getInt("use"));
    }

    private void swap() throws InterruptedException {
        activity.findViewById(R.id.main_img_swap).performClick();
        // A fixed 20 ms pause after the click lets the toast or dialog from the swap appear before
        // the caller checks it.
        TestSupport.waitFor(() -> false, 20);
    }
}
