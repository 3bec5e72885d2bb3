/*
 * Exercises the language-data download from two entry points, the overlay's TransparentActivity
 * and the download icon in the source-language dialog, and checks what each leaves behind: toasts,
 * dialogs, the traineddata file under the app's data directory and the saved language tables.
 * Every test starts from TestSupport.reset(). Background work is awaited with TestSupport.waitFor,
 * which takes a condition and a limit in milliseconds and returns whether the condition held. The
 * server test points downloads at a local HttpServer through the app.server system property and
 * calls TestSupport.reset again when it finishes.
 */
package com.prilanor.translate.screen;

import static com.prilanor.translate.screen.LanguageDialogsTest.search;
import static com.prilanor.translate.screen.LanguageDialogsTest.sourceRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.dialog.LanguageDownloadTask;
import com.prilanor.translate.screen.model.DisplayItem;
import com.sun.net.httpserver.HttpServer;
import com.translate.onscreen.transphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** TransparentActivity and LanguageDownloadTask. */
@RunWith(RobolectricTestRunner.class)
public class LanguageDownloadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests, including the static language fields in ScreenUtils
        // that several tests assign directly.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void missingTesseractDataIsDownloadedAndRussianTextIsRead() throws Exception {
        // The download path refuses to run without storage permission, as the second test shows,
        // so it is granted before anything starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The overlay's source language is Russian, whose data is not on the device
        ScreenUtils.selectedSourceLanguage = new DisplayItem("Russian", 0, 1);
        TextRecognizer failed = new TextRecognizer();
        // With the Russian data absent, set-up fails and the recognizer starts the overlay
        // activity instead of building its engine; that started intent is read on the next line.
        failed.initWithLanguage(app, "Russian", false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Extra value 2 selects the download prompt;
        // overlayOpensSourceOrTargetDialogAndCloseFinishes shows that 0 and 1 open the source and
        // target dialogs instead.
        assertEquals(2, intent.getIntExtra("intVariableName", -1));
        // The overlay is built from the very intent the failed recognizer started, so it sees the
        // same extra.
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Russian"));
        // The neutral button of the prompt starts the download.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The condition never holds, so this is a fixed 20 ms pause that lets the progress dialog
        // appear.
        TestSupport.waitFor(() -> false, 20);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // A successful download finishes the overlay activity, so isFinishing serves as the
        // completion signal; the 20 s limit allows for a real network fetch.
        assertTrue(TestSupport.waitFor(activity::isFinishing, 20000));
        assertEquals(app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The file name pairs the Tesseract code with the traineddata suffix, the same pattern the
        // server test builds with languageNameToTesseractCode.
        assertTrue(new File(MainApplication.instance.getDataDirectory(), "tessdata/rus.traineddata").isFile());

        // After the download ScreenUtils.textRecognizer is a working engine, which shows that the
        // download also rebuilt the shared recognizer.
        String text = ScreenUtils.textRecognizer.recognize(TestSupport.textBitmap("ПРИВЕТ МИР"), activity);
        assertTrue(text, text.contains("ПРИВЕТ"));
        // the recognizer whose set-up failed builds its engine again, from the saved source language
        text = failed.recognize(TestSupport.textBitmap("HELLO WORLD"), activity);
        assertTrue(text, text.contains("HELLO"));
    }

    @Test
    public void downloadNeedsPermissionAndReportsAMissingFile() throws Exception {
        // No storage permission is granted in this test, so the first click must be refused.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tv_language_source).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_source_lv_choose);
        // Filtering by "bul" leaves Bulgarian as the only row, so child 0 is its row.
        search(dialog, "bul");
        View download = list.getChildAt(0).findViewById(R.id.img_download);

        download.performClick();
        // A short fixed pause lets a refusal toast or a new dialog appear before the checks.
        TestSupport.waitFor(() -> false, 50);
        assertEquals(app.getString(R.string.warning_permisstion), ShadowToast.getTextOfLatestToast());
        // Without permission no progress dialog opens, so the language dialog is still the latest
        // one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        // With permission the click opens a ProgressDialog straight away, before any network
        // result.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // No Bulgarian data is served at the default address, so the task ends with the failure
        // toast; the test polls the toast text for up to 10 s.
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(progress.isShowing());
        // A failed download leaves the Bulgarian row in the source table unchanged, with no file
        // written and the download icon still visible.
        assertEquals(-1, sourceRow(activity, "Bulgarian", 2));
        assertFalse(new File(MainApplication.instance.getDataDirectory(), "tessdata/bul.traineddata").exists());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_download).getVisibility());
    }

    /** A file sent without its length (chunked), or with a length that is no multiple of 100, completes. */
    @Test
    public void downloadWithUnknownOrOddLengthSucceeds() throws Exception {
        // 5050 bytes is not a multiple of 100, which covers a final partial step of progress.
        byte[] body = new byte[5050];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // For HttpServer a length of 0 means a chunked body of unknown length, so Bulgarian
            // arrives without a length and Serbian with its exact 5050.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().endsWith("bul.traineddata") ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Port 0 at create time lets the system choose a free port, and the property passes that
        // port to the app as its download base address.
        System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (String language : new String[]{"Bulgarian", "Serbian"}) {
                // Clearing toasts first makes the following wait see only the toast from this
                // language's download.
                ShadowToast.reset();
                new LanguageDownloadTask(activity, language).execute();
                assertTrue(language, TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
                assertEquals(language, app.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
                String file = "tessdata/" + ScreenUtils.languageNameToTesseractCode(language) + ".traineddata";
                // The saved file must hold every byte sent, 5050, in both the chunked case and the
                // fixed-length case.
                assertEquals(body.length, new File(MainApplication.instance.getDataDirectory(), file).length());
            }
        } finally {
            // Stopping the server and resetting in finally keeps a failed assertion from leaving
            // the port and the property in place for later tests.
            server.stop(0);
            TestSupport.reset();
        }
    }

    @Test
    public void overlayOpensSourceOrTargetDialogAndCloseFinishes() throws Exception {
        // which takes 0 for the source dialog and 1 for the target dialog, and each kind has its
        // own list id and close button id.
        for (int which = 0; which < 2; which++) {
            Intent intent = new Intent(app, TransparentActivity.class).putExtra("intVariableName", which);
            TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog.findViewById(which == 0 ? R.id.dialog_language_source_lv_choose : R.id.dialog_language_source_lv_choose_target));
            dialog.findViewById(which == 0 ? R.id.tv_close_dialog_source : R.id.tv_close_dialog_target).performClick();
            // Closing either dialog finishes the overlay activity at once, with no pause needed.
            assertTrue(activity.isFinishing());
        }
    }
}
