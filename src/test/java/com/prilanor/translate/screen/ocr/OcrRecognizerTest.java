/*
 * Robolectric tests of OCR on a bitmap, where the source language chosen through
 * ScreenServiceTest.selectLanguage decides which reader runs and the "use" preference counts paid
 * cloud reads. Each test starts from 10 uses and a rendered "HELLO WORLD" bitmap. The readers
 * answer through callbacks, so each call is polled until a callback fires. The tests cover the
 * on-device, cloud and Tesseract paths, OCR.space's base_url and vertical mode, moving to the next
 * server with a refund when the app server is unreachable, and exactly one onError per reader for
 * an empty picture or a server error.
 */
package com.prilanor.translate.screen.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainApplication;
import com.prilanor.translate.screen.ScreenShot.ScreenServiceTest;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TestSupport;
import com.translate.onscreen.transphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** OCR of a screen region: the reader chosen by source language, the use counter and the OCR.space server. */
@RunWith(RobolectricTestRunner.class)
public class OcrRecognizerTest {
    private Bitmap hello;
    private Application app;
    private AppPreferences preferences;
    /**
     * Set by whichever callback fires; null means no answer yet, so it is cleared before each
     * read.
     */
    private String text;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        preferences = ScreenUtils.getPreferences(app);
        // Starting at 10 makes a paid read visible as 9.
        preferences.putInt("use", 10);
        hello = TestSupport.textBitmap("HELLO WORLD");
    }

    @Test
    public void sourceLanguageChoosesTheReader() throws Exception {
        // on-device for Latin-script names, free
        assertEquals("HELLO WORLD", recognize("English", hello));
        // The on-device read leaves the count at 10.
        assertEquals(10, preferences.getInt("use"));
        // TextTranslateActivity's Recognizer reads the same picture
        Recognizer recognizer = new Recognizer(app, new Recognizer.ResultCallback() {
            public void onResult(String result) { text = result; }
            public void onError(String error) { text = error; }
        });
        text = null;
        recognizer.recognize(hello, "English");
        assertTrue(TestSupport.waitFor(() -> text != null, 20000));
        assertEquals("HELLO WORLD", text);

        // cloud OCR for Indic names takes a use
        assertEquals("HELLO WORLD", recognize("Hindi", hello));
        // One cloud read takes one use: 10 becomes 9.
        assertEquals(9, preferences.getInt("use"));

        // Tesseract with the downloaded data for Cyrillic-script names, free
        File tessdata = new File(MainApplication.instance.getDataDirectory(), "tessdata");
        tessdata.mkdirs();
        // Tesseract reads the Russian data from the app's tessdata folder, so the system copy is
        // placed there first.
        Files.copy(Paths.get("/usr/share/tesseract-ocr/5/tessdata/rus.traineddata"), new File(tessdata, "rus.traineddata").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ScreenServiceTest.selectLanguage(app, "source", "isChecked", "Russian");
        // The Russian source is selected before a new recognizer is built and set up for Russian.
        ScreenUtils.textRecognizer = new TextRecognizer();  // as TransparentActivity rebuilds it after a download
        ScreenUtils.textRecognizer.initWithLanguage(app, "Russian", true);
        assertEquals("ПРИВЕТ МИР", recognize("Russian", TestSupport.textBitmap("ПРИВЕТ МИР")));
        // Tesseract takes no use, so the count stays at 9.
        assertEquals(9, preferences.getInt("use"));
    }

    @Test
    public void ocrSpaceServerReadsPlainAndVerticalText() throws Exception {
        assertEquals("HELLO WORLD", recognize("Japanese", hello));
        assertEquals(9, preferences.getInt("use"));
        // A read with no failure leaves the server address at apipro2.
        assertEquals("https://apipro2.ocr.space/", preferences.getString("base_url"));
        // vertical text: columns read from right to left, without spaces
        preferences.putBoolean("cbVerticalText", true);
        // In vertical mode the two words, seen as columns read right to left, give "WORLDHELLO".
        assertEquals("WORLDHELLO", recognize("Japanese", hello));
    }

    @Test
    public void unreachableOcrServerRotatesAndRefunds() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The port is bound and then closed, so nothing listens on it and a connection is
            // refused at once.
            closedPort = socket.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + closedPort);
        try {
            // the use is given back, and the cloud OCR that takes over takes one
            assertEquals("HELLO WORLD", recognize("Korean", hello));
            // After the failure the server address moves on from apipro2 to apipro3.
            assertEquals("https://apipro3.ocr.space/", preferences.getString("base_url"));
            // 9, not 8: the failed request's use is given back and only the cloud read that took
            // over is counted.
            assertEquals(9, preferences.getInt("use"));
        } finally {
            // Runs in finally so the reset happens even when an assertion fails.
            TestSupport.reset();
        }
    }

    /** No text, or an OCR server that answers with an error, ends in onError alone, on both readers. */
    @Test
    public void noTextAndServerErrorsEndInOneError() throws Exception {
        String noText = "error:" + app.getString(R.string.no_text);
        // A blank bitmap gives the no-text error once from each reader and no result.
        assertEquals(List.of(noText, noText), calls("English", TestSupport.textBitmap()));
        // A path the server does not serve makes the OCR request fail.
        preferences.putString("base_url", "https://apipro2.ocr.space/missing/");
        String failed = "error:" + app.getString(R.string.failed_please_try_again);
        assertEquals(List.of(failed, failed), calls("Japanese", hello));
    }

    /** The callbacks of OcrRecognizer and then of Recognizer for one picture. */
    private List<String> calls(String language, Bitmap bitmap) throws Exception {
        // The language is selected first, as OcrRecognizer takes no language argument and
        // Recognizer is given it directly.
        ScreenServiceTest.selectLanguage(app, "source", "isChecked", language);
        List<String> calls = new ArrayList<>();
        new OcrRecognizer(app, new OcrRecognizer.TextCallback() {
            public void onResult(String result) { calls.add("result:" + result); }
            public void onError(String message) { calls.add("error:" + message); }
        }).recognize(bitmap);
        // Recognizer starts only after OcrRecognizer has answered, so the first entry is always
        // OcrRecognizer's.
        assertTrue(TestSupport.waitFor(() -> !calls.isEmpty(), 20000));
        new Recognizer(app, new Recognizer.ResultCallback() {
            public void onResult(String result) { calls.add("result:" + result); }
            public void onError(String error) { calls.add("error:" + error); }
        }).recognize(bitmap, language);
        assertTrue(TestSupport.waitFor(() -> calls.size() > 1, 20000));
        // Waits a further 300 ms so a late second callback would be added and make the two-entry
        // comparison fail.
        TestSupport.waitFor(() -> false, 300);
        return calls;
    }

    private String recognize(String language, Bitmap bitmap) throws Exception {
        ScreenServiceTest.selectLanguage(app, "source", "isChecked", language);
        text = null;
        new OcrRecognizer(app, new OcrRecognizer.TextCallback() {
            public void onResult(String result) { text = result; }
            public void onError(String message) { text = message; }
        }).recognize(bitmap);
        assertTrue(TestSupport.waitFor(() -> text != null, 20000));
        return text;
    }

}
