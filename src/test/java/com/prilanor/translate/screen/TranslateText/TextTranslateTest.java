/*
 * Robolectric tests for TextTranslateActivity, opened the way the main screen opens it. Text is
 * typed, recognized from a camera or gallery picture after cropping, or spoken; it is translated
 * when the translate button is clicked, and the tests wait until resultText shows the expected
 * answer. Answers come from the local servers that TestSupport.reset points "app.server" at, and
 * one test points that property elsewhere to cause failures. RealMediaBitmaps lets picked pictures
 * really be decoded. The engine is chosen by the "translation" preference, and language changes,
 * swapping, copying, speaking, word taps and the request-signing digest are covered too.
 */
package com.prilanor.translate.screen.TranslateText;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilanor.translate.screen.MainActivity;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TestSupport;
import com.prilanor.translate.screen.TranslateWord.WordTranslateActivity;
import com.prilanor.translate.screen.translate.TextHasher;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.translate.onscreen.transphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Text translation screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealMediaBitmaps.class)
public class TextTranslateTest {
    /**
     * Set by open, which every test calls first.
     */
    private TextTranslateActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Opens the screen the way the main screen's camera/voice row does. */
    private void open() {
        // The main screen is built only to capture the intent it starts, so the activity gets the
        // same extras as in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_ll_start_voice_camera).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextTranslateActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(TextTranslateActivity.class, intent).setup().get();
    }

    private String result() {
        return activity.resultText.getText().toString();
    }

    /** Waits until the result shows the given text. */
    private void awaitResult(String expected) throws InterruptedException {
        // waitFor's result is ignored on purpose: the assertEquals that follows reports the text
        // actually shown when time runs out.
        TestSupport.waitFor(() -> result().equals(expected), 15000);
        assertEquals(expected, result());
    }

    private void translate(String text, String expected) throws InterruptedException {
        // Clearing first keeps a result left from an earlier call from ending the wait at once
        // when the expected text is the same.
        activity.resultText.setText("");
        activity.inputEdit.setText(text);
        activity.translateButton.performClick();
        awaitResult(expected);
    }

    /** The translate button uses the engine saved as "translation"; one word lists meanings. */
    @Test
    public void translatesWithEachEngine() throws Exception {
        open();
        // With empty input neither the progress bar nor the result appears, so nothing is sent.
        activity.translateButton.performClick();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.resultContainer.getVisibility());
        // Each of these engines is expected to give the same text from the local servers; engine 1
        // is tested on its own because it hands the text to another app.
        for (int engine : new int[]{0, 2, 3, 4, 5}) {
            ScreenUtils.getPreferences(activity).putInt("translation", engine);
            translate("Hello world", "Xin chào thế giới");
        }
        // Google app: missing, then installed
        ScreenUtils.getPreferences(activity).putInt("translation", 1);
        // With no activity handling ACTION_PROCESS_TEXT, the message appears in the result.
        translate("hello", activity.getString(R.string.you_need_download_google_app));
        ComponentName app = new ComponentName("com.google.android.apps.translate", "TranslateActivity");
        PackageManager pm = activity.getPackageManager();
        // Registering an activity with a text/plain ACTION_PROCESS_TEXT filter lets the activity
        // find a handler, so the text is sent there instead of translated.
        shadowOf(pm).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PROCESS_TEXT);
        filter.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(app, filter);
        activity.inputEdit.setText("hello");
        activity.translateButton.performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(app, shared.getComponent());
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
        // a single word also lists the dictionary meanings
        ScreenUtils.getPreferences(activity).putInt("translation", 0);
        translate("hello", "xin chào");
        // The meanings list appears after the translation. idleFor gives the RecyclerView time to
        // lay out rows, and findViewHolderForAdapterPosition returns null for a row not yet laid
        // out.
        TestSupport.waitFor(() -> activity.meanDictList.getVisibility() == View.VISIBLE, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder row = activity.meanDictList.findViewHolderForAdapterPosition(0);
        assertEquals("interjection.", ((TextView) row.itemView.findViewById(R.id.item_goo_tv_type)).getText().toString());
        assertEquals("xin chào; chào; ", ((TextView) row.itemView.findViewById(R.id.item_goo_tv_mean)).getText().toString());
    }

    /** The names shown by the language dialog's list. */
    private static List<String> rows(Dialog dialog) {
        // Only children that are laid out are read, so this gives the visible rows, not every
        // adapter item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.custom_lv_tv_language)).getText().toString());
        }
        return names;
    }

    private static void pick(Dialog dialog, String name) {
        // A name that is not shown gives index -1, getChildAt returns null and the click throws,
        // failing the test.
        int row = rows(dialog).indexOf(name);
        ((RecyclerView) dialog.findViewById(R.id.dialog_language_source_lv_choose)).getChildAt(row).performClick();
    }

    /** Pick the target with prefix search, swap, and change the engine; each re-translates. */
    @Test
    public void languagesSwapAndEngineRetranslate() throws Exception {
        open();
        translate("hello", "xin chào");
        activity.targetLanguageView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_search)).setText("fr");
        // Search keeps names that begin with the typed text: "fr" matches these two, and "VIE"
        // below finds Vietnamese, so case does not matter.
        assertEquals(Arrays.asList("French", "Frisian"), rows(dialog));
        pick(dialog, "French");
        // Picking a target translates the current input again; with French the result reads
        // "hello".
        awaitResult("hello");
        assertEquals("French", activity.targetLanguageView.getText().toString());
        dialog.findViewById(R.id.tv_close_dialog_source).performClick();
        activity.targetLanguageView.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_search)).setText("VIE");
        pick(dialog, "Vietnamese");
        awaitResult("xin chào");
        // The target choice is saved under "targetText".
        assertEquals("Vietnamese", ScreenUtils.getPreferences(activity).getString("targetText"));

        // Swapping exchanges the languages shown and saved and translates again in the new
        // direction; a second swap brings the first result back.
        activity.swapButton.performClick();
        assertEquals("Vietnamese", activity.sourceLanguageView.getText().toString());
        assertEquals("English", ScreenUtils.getPreferences(activity).getString("targetText"));
        awaitResult("hello");
        activity.swapButton.performClick();
        awaitResult("xin chào");

        // Cleared so the wait below only passes on a new translation; choosing spinner position 3
        // saves it as "translation" and translates again.
        activity.resultText.setText("");
        ((Spinner) activity.findViewById(R.id.dvb_spn_translation)).setSelection(3);
        awaitResult("xin chào");
        assertEquals(3, ScreenUtils.getPreferences(activity).getInt("translation"));
    }

    /** Copy input and result, speak them, voice input, clear. */
    @Test
    public void copySpeakVoiceAndClear() throws Exception {
        open();
        translate("good morning", "tốt buổi sáng");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Both copy buttons write to the same clipboard, so each check reads the latest copy.
        activity.copyButton.performClick();
        assertEquals("good morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.copyResultButton.performClick();
        assertEquals("tốt buổi sáng", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        // Speaking uses the language of the text spoken: "en" for the input and "vi" for the
        // result.
        activity.speakButton.performClick();
        assertEquals("good morning", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals(new Locale("en"), shadowOf(activity.textToSpeech).getCurrentLanguage());
        activity.speakResultButton.performClick();
        assertEquals("tốt buổi sáng", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals(new Locale("vi"), shadowOf(activity.textToSpeech).getCurrentLanguage());

        activity.voiceButton.performClick();
        // The voice request carries the source language code. Of the two candidates returned, the
        // first fills the input and is translated without a further click.
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        assertEquals("en", voice.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("thank you", "tank you")));
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, spoken);
        assertEquals("thank you", activity.inputEdit.getText().toString());
        awaitResult("cảm ơn bạn");

        // Delete empties the input and hides the result again.
        activity.deleteButton.performClick();
        assertEquals("", activity.inputEdit.getText().toString());
        assertEquals(View.GONE, activity.resultContainer.getVisibility());
    }

    /** Runs the crop stand-in on the started crop request and hands its result back. */
    private void crop() {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code must be CropImage's own. The crop screen is built from the request
        // intent, and its result code and data are handed back to the activity.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void writePng(OutputStream out, String text) throws Exception {
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (OutputStream o = out) {
            TestSupport.textBitmap(text).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Camera photo (FileProvider uri) and gallery picture -> crop -> OCR -> translation. */
    @Test
    public void photoFromCameraAndGalleryIsReadAndTranslated() throws Exception {
        open();
        // Write permission, the camera feature and an activity with an IMAGE_CAPTURE filter are
        // all set so that the camera button starts the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);

        activity.cameraButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, capture.requestCode);
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        writePng(new FileOutputStream(activity.photoPath), "HELLO WORLD"); // as the camera app saves it
        // The camera result carries no data; the activity reads the picture from photoPath.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop();
        awaitResult("XIN CHÀO THẾ GIỚI");
        assertEquals("HELLO WORLD", activity.inputEdit.getText().toString());

        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(144, gallery.requestCode);
        // The gallery picture is written to the cache directory and returned as a file uri in the
        // result's data, and RealMediaBitmaps decodes it.
        File picture = new File(activity.getCacheDir(), "gallery.png");
        writePng(new FileOutputStream(picture), "GOOD NIGHT");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop();
        awaitResult("TỐT ĐÊM");

        // a picture without text: the input says so and the spinner stops
        writePng(new FileOutputStream(picture), "");
        activity.galleryButton.performClick();
        gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop();
        String noText = activity.getString(R.string.no_text);
        TestSupport.waitFor(() -> activity.inputEdit.getText().toString().equals(noText), 15000);
        // A condition that never holds just keeps the looper running for 300 ms, so any late
        // update would show before the final checks.
        TestSupport.waitFor(() -> false, 300);
        assertEquals(noText, activity.inputEdit.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /** A tapped word of the input or of the result opens WordTranslateActivity for it. */
    @Test
    public void tappedWordOpensWordTranslation() throws Exception {
        open();
        translate("good night", "tốt đêm");
        // This button turns the source text into word spans; tap then clicks the span that covers
        // "night".
        activity.wordTranslateButton.performClick();
        tap(activity.sourceTextView, "night");
        assertEquals(WordTranslateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A source-text word looks up source to target, and a result word below looks up with the
        // pair reversed.
        assertArrayEquals(new String[]{"night", "English", "Vietnamese"},
                new String[]{ScreenUtils.lookupWord, ScreenUtils.lookupSourceLanguage, ScreenUtils.lookupTargetLanguage});
        activity.wordTranslateResultButton.performClick();
        tap(activity.resultText, "đêm");
        assertEquals(WordTranslateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new String[]{"đêm", "Vietnamese", "English"},
                new String[]{ScreenUtils.lookupWord, ScreenUtils.lookupSourceLanguage, ScreenUtils.lookupTargetLanguage});
    }

    private static void tap(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // Uses the first occurrence of the word and requires exactly one WordClickSpan covering it
        // exactly, then calls onClick directly instead of touching.
        int start = text.toString().indexOf(word);
        TextTranslateActivity.WordClickSpan[] spans = text.getSpans(start, start + word.length(), TextTranslateActivity.WordClickSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + word.length(), text.getSpanEnd(spans[0]));
        spans[0].onClick(view);
    }

    /** Servers answering an error, an unreachable server and no network give the failure messages. */
    @Test
    public void translationServerFailures() throws Exception {
        open();
        // Kept so the failing URLs can be built from the real one; the next reset sets the
        // property again.
        String server = System.getProperty("app.server");
        String failed = activity.getString(R.string.failed_please_try_again);
        // Microsoft answering 404: the next key slot is tried once, then the failure toast
        System.setProperty("app.server", server + "/missing");
        ScreenUtils.getPreferences(activity).putInt("translation", 3);
        activity.inputEdit.setText("hello");
        activity.translateButton.performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast(failed), 10000));
        assertEquals(2, ScreenUtils.getPreferences(activity).getInt("keyMicro"));
        // nothing listening
        System.setProperty("app.server", "http://127.0.0.1:1");
        translate("hello", failed);
        // With no active network, the result shows no_internet.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        translate("hello", activity.getString(R.string.no_internet));
    }

    /** Baidu's sign: MD5 of appid + q + salt + key in lower-case hex. */
    @Test
    public void baiduSignIsLowerCaseMd5Hex() {
        // Checks TextHasher.digestHex against a known input, expecting 32 lower-case hex
        // characters, that is 16 bytes.
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", TextHasher.digestHex("The quick brown fox jumps over the lazy dog"));
    }
}
