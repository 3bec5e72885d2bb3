/*
 * Static helpers and shared static state for a screen-translation app. They cover touch listeners
 * for views, mapping language display names to codes, seeding and reading two SQLite tables of
 * source and target languages, turning an OCR response into text, banner ad loading and switching
 * the app locale. getSelectedSourceLanguage and getSelectedTargetLanguage read their table through
 * getSourceLanguages or getTargetLanguages; when a read throws, those seed the table with
 * initSourceDatabase or initTargetDatabase and read again. The public static fields are plain
 * shared state that any caller can read or overwrite, and getPreferences keeps a single cached
 * AppPreferences.
 */
package com.prilanor.translate.screen;

import retrofit2.Response;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.DisplayItem;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.prilanor.translate.screen.ocr.OcrResponse;
import com.prilanor.translate.screen.ocr.OcrWord;
import com.prilanor.translate.screen.ocr.TextBox;
import com.prilanor.translate.screen.ocr.WordsResponse;
import com.neovisionaries.i18n.LanguageCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ScreenUtils {
    /**
     * Overwritten on every call to getSelectedSourceLanguage with the row it picks, or with the
     * English default.
     */
    public static DisplayItem selectedSourceLanguage;
    /**
     * Overwritten on every call to getSelectedTargetLanguage with the row it picks, or with the
     * English default.
     */
    public static TargetLanguage selectedTargetLanguage;
    public static boolean isProcessing;
    public static int pagerHeight;
    public static int pagerWidth;
    public static MediaProjectionManager projectionManager;
    public static Intent projectionIntent;
    public static int resultCode;
    public static TextRecognizer textRecognizer;
    /**
     * Created lazily by getPreferences; only the Context passed on the first call is used to build
     * it.
     */
    private static AppPreferences preferences;
    public static String lookupTargetLanguage, lookupWord, lookupSourceLanguage;

    /**
     * Walks the whole view tree depth first. Every view that is not an EditText, containers
     * included, gets a listener that hides the soft keyboard when touched. A view holds only one
     * touch listener, so for a clickable leaf the press-alpha listener set below replaces this
     * keyboard hider.
     */
    public static void attachKeyboardHider(View view, Context context) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ScreenUtils.hideKeyboard(v, context);

                    // Returning false leaves the event unconsumed, so the view's own click and
                    // focus handling still runs.
                    return false;
                }

            });
        }
        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                ScreenUtils.attachKeyboardHider(((ViewGroup) view).getChildAt(i), context);
            }
            // Containers stop here, so a clickable ViewGroup never gets the press-alpha listener.
            return;
        }
        if (view.isClickable()) {
            ScreenUtils.attachPressAlphaListener(view);
        }
    }

    /**
     * A null view is ignored; otherwise the keyboard tied to the view's window token is hidden
     * with no flags.
     */
    public static void hideKeyboard(View v, Context context) {
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Dims the view to half opacity while a finger is down and restores full opacity on up or
     * cancel. Handling cancel matters because a parent can take over the gesture, and without it
     * the view would stay dimmed. EditText views are left untouched.
     */
    public static void attachPressAlphaListener(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(.5f);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setAlpha(1f);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setAlpha(1f);
                            view.invalidate();
                            break;
                    }
                    // Not consuming the event lets click listeners on the view still fire after
                    // the alpha change.
                    return false;
                }
            });
        }
    }

    /**
     * Name checks use contains and run in order; the first special case whose text appears
     * anywhere in the name wins. Anything else falls back to the first entry of LanguageCode.findByName(name).
     * Returns "" when nothing matches.
     */
    public static String languageNameToCode(String name) {
        // Order matters because matching uses contains. "Scots Gaelic" stops at the "Scots" check
        // and gives "gd", and both "Auto (Latin Characters)" and "Auto (All Languages)" reach the
        // "Auto" check and give "auto". Every special case is tested before the library lookup, so
        // it overrides whatever the lookup would return.
        if (name.contains("Chinese - Simplified")) {
            return "zh";
        }
        if (name.contains("Chinese - Traditional")) {
            return "zh-TW";
        }
        if (name.contains("Greek")) {
            return "el";
        }
        if (name.contains("Hawaiian")) {
            return "haw";
        }
        if (name.contains("Khmer")) {
            return "km";
        }
        if (name.contains("Kyrgyz")) {
            return "ky";
        }
        if (name.contains("Maori")) {
            return "mi";
        }
        if (name.contains("Pashto")) {
            return "ps";
        }
        if (name.contains("Scots")) {
            return "gd";
        }
        if (name.contains("Slovenian")) {
            return "sl";
        }
        if (name.contains("Haitian Creole")) {
            return "ht";
        }
        if (name.contains("Filipino")) {
            return "fil";
        }
        if (name.contains("Cebuano")) {
            return "ceb";
        }
        if (name.contains("Frisian")) {
            return "fy";
        }
        if (name.contains("Hmong")) {
            return "hmn";
        }
        if (name.contains("Javanese")) {
            return "jw";
        }
        if (name.contains("Myanmar")) {
            return "my";
        }
        if (name.contains("Punjabi")) {
            return "pa";
        }
        if (name.contains("Sesotho")) {
            return "st";
        }
        if (name.contains("Auto")) {
            return "auto";
        }

        // findByName can return several codes; only the first one is used, turned into a Locale
        // and then its string form.
        List<LanguageCode> code = LanguageCode.findByName(name);
        if (code.size() != 0) {
            return code.get(0).toLocale().toString();
        }
        return "";
    }

    /**
     * Same matching as languageNameToCode, but the fallback uses getAlpha3() of the first entry.
     * initTargetDatabase compares this result with Locale.getISO3Language().
     */
    public static  String languageNameToTesseractCode(String name) {
        // Only six names are special-cased here. Every other name, Hawaiian and Maori included,
        // goes to the library's three-letter code, or to "" when nothing matches.
        if (name.contains("Chinese - Simplified")) {
            return "chi_sim";
        }
        if (name.contains("Chinese - Traditional")) {
            return "chi_tra";
        }
        if (name.contains("Greek")) {
            return "ell";
        }
        if (name.contains("Khmer")) {
            return "khm";
        }
        if (name.contains("Kyrgyz")) {
            return "kir";
        }
        if (name.contains("Pashto")) {
            return "pus";
        }
        // getAlpha3() gives the three-letter code object; its string form is what gets compared
        // with Locale.getISO3Language() in initTargetDatabase.
        List<LanguageCode> code = LanguageCode.findByName(name);
        if (code.size() != 0) {
            return code.get(0).getAlpha3().toString();
        }
        return "";
    }

    /**
     * Dividing the constant 3 by zero throws ArithmeticException on every call, so the catch block
     * always runs. It records msg as a Crashlytics log line and then reports a non-fatal
     * RuntimeException whose message, here "SpaceOcr", groups the reports. The other log methods
     * below follow the same pattern and differ only in that message.
     */
    public static  void logSpaceOcrError(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("SpaceOcr"));
        }
    }

    /**
     * Same pattern as logSpaceOcrError; reports are grouped under "GoogleCloudOcr".
     */
    public static  void logGoogleCloudOcrError(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("GoogleCloudOcr"));
        }
    }

    /**
     * Same pattern as logSpaceOcrError, but used for successes; these are reported as non-fatal
     * exceptions tagged "success".
     */
    public static  void logSuccess(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("success"));
        }
    }

    /**
     * Same pattern as logSpaceOcrError, grouped under "TranslateWord".
     */
    public static  void logTranslateWordError(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("TranslateWord"));
        }
    }

    /**
     * Same pattern as logSpaceOcrError, grouped under "fakeAutoNosupport".
     */
    public static  void logFakeAutoError(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("fakeAutoNosupport"));
        }
    }

    /**
     * Same pattern as logSpaceOcrError, grouped under "Time out Space Ocr".
     */
    public static  void logOcrTimeout(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("Time out Space Ocr"));
        }
    }

    /**
     * Same pattern as logSpaceOcrError, grouped under "null window manager in Screenshot".
     */
    public static  void logNullWindowManager(String msg) {
        try {
            int i = 3 / 0;
        } catch (Exception e) {
            Crashlytics.log(msg);
            Crashlytics.logException(new RuntimeException("null window manager in Screenshot"));
        }
    }

    /**
     * Scans every source row, and the last one with isChecked == 1 wins. If no row is checked, a
     * new English item with status 0 and checked 1 is returned, which is the same row
     * initSourceDatabase puts first. The result is also stored in selectedSourceLanguage.
     */
    public static  DisplayItem getSelectedSourceLanguage(Context context) {

        ArrayList<DisplayItem> sourceLanguages = getSourceLanguages(context);

        DisplayItem defaultItem = new DisplayItem("English", 0, 1);
        for (int i = 0; i < sourceLanguages.size(); i++) {
            if (sourceLanguages.get(i).getChecked() == 1) {
                defaultItem = sourceLanguages.get(i);
            }
        }
        selectedSourceLanguage = defaultItem;
        return defaultItem;
    }

    /**
     * Works like getSelectedSourceLanguage, but selection is read from status == 1. The last such
     * row wins, and the fallback is an English item with status 1.
     */
    public static  TargetLanguage getSelectedTargetLanguage(Context context) {

        ArrayList<TargetLanguage> targetLanguages = getTargetLanguages(context);
        TargetLanguage defaultItem = new TargetLanguage("English", 1);
        for (int i = 0; i < targetLanguages.size(); i++) {
            if (targetLanguages.get(i).getStatus() == 1) {
                defaultItem = targetLanguages.get(i);
            }
        }
        selectedTargetLanguage = defaultItem;
        return defaultItem;
    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive and orders by character code.
     * For example, "Auto (All Languages)" sorts before "Auto (Latin Characters)". A null name
     * would throw.
     */
    public static  void sortLanguagesByName(ArrayList<DisplayItem> sourceLanguages) {
        Collections.sort(sourceLanguages, new Comparator<DisplayItem>() {
            public int compare(DisplayItem one, DisplayItem other) {
                return one.getName().compareTo(other.getName());
            }
        });
    }

    /**
     * Converts using density dpi over the 160 dpi baseline. At 480 dpi, 10 dp gives 10 * (480 /
     * 160) = 30 px.
     */
    public static  float dpToPixels(float dp, Context context) {
        // densityDpi is stored as a float so the division below is not integer division. At 240
        // dpi, int division would give 1 instead of 1.5.
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Each list is split on ", " when it is used, so a language name may not itself contain ", ".
     * Names are also written into SQL as quoted literals, so they must not contain an apostrophe.
     */
    public static String latinLanguageNames = "English, Afrikaans, Albanian, Auto (Latin Characters), Azerbaijani, Basque, Bosnian, Catalan, Cebuano, Croatian, Czech, Danish, Dutch, Esperanto, Estonian, Filipino, Finnish, French, Galician, German, Haitian Creole, Hausa, Hungarian, Indonesian, Irish, Italian, Javanese, Kurdish, Latin, Latvian, Lithuanian, Luxembourgish, Malagasy, Malay, Maltese, Maori, Norwegian, Polish, Portuguese, Romanian, Samoan, Scots Gaelic, Shona, Slovak, Slovenian, Somali, Spanish, Swahili, Swedish, Turkish, Uzbek, Welsh, Xhosa, Zulu";
    /**
     * Same as latinLanguageNames minus English. initSourceDatabase inserts English on its own at
     * the front, so listing it here would create a second English row.
     */
    public static String latinSourceNames = "Afrikaans, Albanian, Auto (Latin Characters), Azerbaijani, Basque, Bosnian, Catalan, Cebuano, Croatian, Czech, Danish, Dutch, Esperanto, Estonian, Filipino, Finnish, French, Galician, German, Haitian Creole, Hausa, Hungarian, Indonesian, Irish, Italian, Javanese, Kurdish, Latin, Latvian, Lithuanian, Luxembourgish, Malagasy, Malay, Maltese, Maori, Norwegian, Polish, Portuguese, Romanian, Samoan, Scots Gaelic, Shona, Slovak, Slovenian, Somali, Spanish, Swahili, Swedish, Turkish, Uzbek, Welsh, Xhosa, Zulu";
    /**
     * Seeded into the source table with status -1.
     */
    public static String cyrillicLanguageNames = "Bulgarian, Georgian, Greek, Gujarati, Hebrew, Icelandic, Kannada, Kazakh, Khmer, Kyrgyz, Lao, Macedonian, Pashto, Russian, Serbian, Sinhala, Tajik, Telugu, Ukrainian, Vietnamese, Yiddish";
    /**
     * Seeded into the source table with status 1; the latin group gets 0.
     */
    public static String otherScriptLanguageNames = "Auto (All Languages), Arabic, Bengali, Chinese - Simplified, Chinese - Traditional, Hindi, Japanese, Korean, Nepali, Persian, Tamil, Thai";
    public static String ocrCjkLanguageNames = "Arabic, Chinese - Simplified, Chinese - Traditional, Japanese, Korean";
    public static String ocrIndicLanguageNames = "Auto (All Languages), Bengali, Hindi, Nepali, Persian, Tamil, Thai";
    /**
     * Drives the target table. Its first entry, Afrikaans, becomes the selected target when the
     * device language matches no entry.
     */
    public static String allLanguageNames = "Afrikaans, Albanian, Amharic, Arabic, Armenian, Azerbaijani, Basque, Belarusian, Bengali, Bosnian, Bulgarian, Catalan, Cebuano, Chinese - Simplified, Chinese - Traditional, Corsican, Croatian, Czech, Danish, Dutch, English, Esperanto, Estonian, Filipino, Finnish, French, Frisian, Galician, Georgian, German, Greek, Gujarati, Haitian Creole, Hausa, Hawaiian, Hebrew, Hindi, Hmong, Hungarian, Icelandic, Igbo, Indonesian, Irish, Italian, Japanese, Javanese, Kannada, Kazakh, Khmer, Korean, Kurdish, Kyrgyz, Lao, Latin, Latvian, Lithuanian, Luxembourgish, Macedonian, Malagasy, Malay, Malayalam, Maltese, Maori, Marathi, Mongolian, Myanmar, Nepali, Norwegian, Nyanja, Pashto, Persian, Polish, Portuguese, Punjabi, Romanian, Russian, Samoan, Scots Gaelic, Serbian, Sesotho, Shona, Sindhi, Sinhala, Slovak, Slovenian, Somali, Spanish, Sundanese, Swahili, Swedish, Tagalog, Tajik, Tamil, Telugu, Thai, Turkish, Ukrainian, Urdu, Uzbek, Vietnamese, Welsh, Xhosa, Yiddish, Yoruba, Zulu";
    public static String ocrSpecialLanguageNames = "Kannada, Khmer, Lao, Pashto, Sinhala, Telugu";
    public static String tesseractUnsupportedNames = "Chinese - Simplified, Chinese - Traditional, Hindi, Indonesian, Urdu, Bengali, Japanese, Vietnamese, Turkish, Persian, Thai, Myanmar, Korean, Uzbek, Malay, Nepali, Azerbaijani, Lao, Kyrgyz, Filipino";
    public static String googleTranslateLanguageNames = "English, Afrikaans, Amharic, Arabic, Bengali, Chinese, French, German, Gujarati, Hindi, Indonesian, Italian, Japanese, Javanese, Korean, Malay, Marathi, Myanmar, Persian, Polish, Portuguese, Russian, Spanish, Swahili, Tamil, Telugu, Thai, Turkish, Ukrainian, Urdu, Vietnamese";

    /**
     * Seeds the source table. Latin names get status 0, the -1 group and the status 1 group
     * follow, and every entry starts unchecked. After sorting by name, English is put first with
     * isChecked 1, so it is the first row and the default selection. No rows are deleted first, so
     * running this on a table that already has rows appends a second full set.
     */
    public static void initSourceDatabase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "source.sqlite", null, 1);
        databaseHelper.execute("CREATE TABLE IF NOT EXISTS source(id INTEGER PRIMARY KEY AUTOINCREMENT, languageName VARCHAR(40), status INTEGER, isChecked INTEGER)");
        ArrayList<DisplayItem> sourceLanguages = new ArrayList<DisplayItem>();

        String[] latinLanguages = latinSourceNames.split(", ");
        for (int i = 0 ; i < latinLanguages.length ; i++) {
            sourceLanguages.add(new DisplayItem(latinLanguages[i], 0, 0));
        }

        String[] cyrillicLanguages = cyrillicLanguageNames.split(", ");
        for (int i = 0 ; i < cyrillicLanguages.length ; i++) {
            sourceLanguages.add(new DisplayItem(cyrillicLanguages[i], -1, 0));
        }

        String[] otherScriptLanguages = otherScriptLanguageNames.split(", ");
        for (int i = 0 ; i < otherScriptLanguages.length ; i++) {
            sourceLanguages.add(new DisplayItem(otherScriptLanguages[i], 1, 0));
        }

        sortLanguagesByName(sourceLanguages);

        sourceLanguages.add(0, new DisplayItem("English", 0, 1));
        for (int i = 0; i < sourceLanguages.size(); i++) {
            // Status and checked values are written as quoted text. SQLite's INTEGER column
            // affinity stores '0' as the integer 0, which is why loadSourceLanguages can read them
            // with getInt.
            String sql = "INSERT INTO source VALUES(null,'" + sourceLanguages.get(i).getName() + "','" + sourceLanguages.get(i).getStatus() + "','" + sourceLanguages.get(i).getChecked() + "')";
            databaseHelper.execute(sql);
        }
    }

    /**
     * Reads every row of the source table. It relies on the column order from the CREATE
     * statement: id, languageName, status, isChecked. The cursor and the helper are both closed
     * before returning.
     */
    public static  ArrayList<DisplayItem> loadSourceLanguages(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "source.sqlite", null, 1);
        ArrayList<DisplayItem> languagesList = new ArrayList<DisplayItem>();
        Cursor cursor = databaseHelper.query("SELECT * FROM source");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            int status = cursor.getInt(2);
            int isChecked = cursor.getInt(3);
            DisplayItem displayItem = new DisplayItem(name, status, isChecked);
            languagesList.add(displayItem);
        }
        cursor.close();
        databaseHelper.close();
        return languagesList;
    }

    /**
     * Returns the first row whose name matches exactly, or null when none does. The cursor and
     * helper are closed on both paths.
     */
    public static  DisplayItem findSourceLanguage(Context context, String languageName) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "source.sqlite", null, 1);
        // Quotes are doubled so the name stays a single SQL string literal
        Cursor cursor = databaseHelper.query("SELECT * FROM source WHERE languageName = '" + languageName.replace("'", "''") + "'");
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            int status = cursor.getInt(2);
            int isChecked = cursor.getInt(3);
            DisplayItem displayItem = new DisplayItem(name, status, isChecked);
            cursor.close();
            databaseHelper.close();
            return displayItem;
        } else {
            cursor.close();
            databaseHelper.close();
            return null;
        }
    }

    /**
     * If the first read throws, the table is seeded and read once more. An exception from that
     * second read propagates to the caller.
     */
    public static  ArrayList<DisplayItem> getSourceLanguages(Context context) {
        ArrayList<DisplayItem> list = new ArrayList<DisplayItem>();
        try {
            list = loadSourceLanguages(context);

        } catch (Exception e) {
            Log.e("error", "error....." + e.getMessage());
            initSourceDatabase(context);
            list = loadSourceLanguages(context);
        }
        return list;
    }

    /**
     * Seeds the target table with every name in allLanguageNames and status 0. Each name whose
     * three-letter code equals the device's ISO3 language gets status 1. As with the source table,
     * existing rows are kept, so a second run appends duplicates.
     */
    public static  void initTargetDatabase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "target.sqlite", null, 1);
        databaseHelper.execute("CREATE TABLE IF NOT EXISTS target(id INTEGER PRIMARY KEY AUTOINCREMENT, languageName VARCHAR(40), status INTEGER)");
        ArrayList<TargetLanguage> targetLanguages = new ArrayList<TargetLanguage>();

        if (targetLanguages.size() == 0) {

            String[] languages = allLanguageNames.split(", ");
            boolean isDeviceLangSupported = false;
            for (int i = 0 ; i < languages.length ; i++) {
                // Example: with a Greek device locale, getISO3Language() returns "ell", and
                // languageNameToTesseractCode("Greek") also returns "ell", so Greek is inserted
                // with status 1. More than one name can match, and getSelectedTargetLanguage then
                // keeps the last one.
                if (Locale.getDefault().getISO3Language().equals(ScreenUtils.languageNameToTesseractCode(languages[i]))) {
                    targetLanguages.add(new TargetLanguage(languages[i], 1));
                    isDeviceLangSupported = true;
                } else {
                    targetLanguages.add(new TargetLanguage(languages[i], 0));
                }

            }
            // When no name matches the device language, the first entry, Afrikaans, is marked
            // instead, so exactly one row is selected.
            if (!isDeviceLangSupported) {
                targetLanguages.get(0).setStatus(1);
            }
        }

        for (int i = 0; i < targetLanguages.size(); i++) {
            String sql = "INSERT INTO target VALUES(null,'" + targetLanguages.get(i).getName() + "','" + targetLanguages.get(i).getStatus() + "')";
            databaseHelper.execute(sql);
        }
    }

    /**
     * Reads every target row by column position (id, languageName, status) and closes the cursor
     * and helper before returning.
     */
    public static  ArrayList<TargetLanguage> loadTargetLanguages(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, "target.sqlite", null, 1);
        ArrayList<TargetLanguage> languagesList = new ArrayList<TargetLanguage>();
        Cursor cursor = databaseHelper.query("SELECT * FROM target");
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            int status = cursor.getInt(2);
            languagesList.add(new TargetLanguage(name, status));
        }
        cursor.close();
        databaseHelper.close();
        return languagesList;
    }

    /**
     * Same recovery as getSourceLanguages: the table is seeded and read again when the first read
     * throws, and a second failure propagates.
     */
    public static  ArrayList<TargetLanguage> getTargetLanguages(Context context) {
        ArrayList<TargetLanguage> list = new ArrayList<TargetLanguage>();
        try {
            list = loadTargetLanguages(context);

        } catch (Exception e) {
            Log.e("error", "error....." + e.getMessage());
            initTargetDatabase(context);
            list = loadTargetLanguages(context);

        }
        return list;
    }

    /**
     * A null active network, for example with no connection at all, gives false; a network that is
     * still connecting counts as available.
     */
    public static  boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
            isAvailable = true;
        return isAvailable;
    }

    /**
     * Lazily creates one shared instance. Contexts passed after the first call are ignored.
     */
    public static  AppPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new AppPreferences(context);
        }
        return preferences;
    }

    // Method to make one line string
    public static  String mergeOcrLines(Context context, String ocrtext) {

        // Joins OCR lines into one string. Each non-empty line after the first is joined with a
        // space, unless it starts with an uppercase ASCII letter, in which case the newline is
        // kept. For example, "Hello\nworld\nNext" becomes "Hello world\nNext". When "cbOneLine" is
        // set, upLetter is empty, and "".contains of any one-character string is false, so every
        // line is joined with a space.
        String upLetter = "QWERTYUIOPASDFGHJKLZXCVBNM";
        if (ScreenUtils.getPreferences(context).getBoolean("cbOneLine")) {
            upLetter = "";
        }

        // The preference is read before this check, so a null text still needs a usable Context
        // and returns "".
        if (ocrtext == null) {
            return "";
        }
        String[] lines = ocrtext.split("\n");
        String lineMerge = "";
        if (lines.length > 0) {
            lineMerge = lines[0];
        }
        if (lines.length > 1) {
            for (int i = 1; i < lines.length; i++) {
                // Empty lines are skipped entirely, which also keeps substring(0, 1) from throwing
                // on them.
                if (lines[i].length() > 0) {
                    if (upLetter.contains(String.valueOf(lines[i]).substring(0, 1))) {
                        lineMerge += "\n" + lines[i];
                    } else {
                        lineMerge += " " + lines[i];
                    }
                }
            }
        }
        return lineMerge;
    }

    // Method to get ArrayList of all languages
    public static  ArrayList<String> getAllLanguageNames() {
        // Builds a fresh list on each call: "English" and "Auto" first, then the remaining names
        // in alphabetical order.
        ArrayList<String> list = new ArrayList<String>();

        String[] languages = "English\nAuto\nAfrikaans\nAlbanian\nAmharic\nArabic\nArmenian\nAzerbaijani\nBasque\nBelarusian\nBengali\nBosnian\nBulgarian\nCatalan\nCebuano\nChinese - Simplified\nChinese - Traditional\nCorsican\nCroatian\nCzech\nDanish\nDutch\nEsperanto\nEstonian\nFilipino\nFinnish\nFrench\nFrisian\nGalician\nGeorgian\nGerman\nGreek\nGujarati\nHaitian Creole\nHausa\nHawaiian\nHebrew\nHindi\nHmong\nHungarian\nIcelandic\nIgbo\nIndonesian\nIrish\nItalian\nJapanese\nJavanese\nKannada\nKazakh\nKhmer\nKorean\nKurdish\nKyrgyz\nLao\nLatin\nLatvian\nLithuanian\nLuxembourgish\nMacedonian\nMalagasy\nMalay\nMalayalam\nMaltese\nMaori\nMarathi\nMongolian\nMyanmar\nNepali\nNorwegian\nNyanja\nPashto\nPersian\nPolish\nPortuguese\nPunjabi\nRomanian\nRussian\nSamoan\nScots Gaelic\nSerbian\nSesotho\nShona\nSindhi\nSinhala\nSlovak\nSlovenian\nSomali\nSpanish\nSundanese\nSwahili\nSwedish\nTagalog\nTajik\nTamil\nTelugu\nThai\nTurkish\nUkrainian\nUrdu\nUzbek\nVietnamese\nWelsh\nXhosa\nYiddish\nYoruba\nZulu".split("\n");
        for (int i = 0; i < languages.length; i++) {
            list.add(languages[i]);
        }
        return list;
    }

    /**
     * Scales the view by zoom on press and back to 1 on release or cancel, around the view's
     * pivot. The event is never consumed, so clicks still work. EditText views are skipped.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static  void attachScaleTouchListener(View view, float zoom) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setScaleX(zoom);
                            view.setScaleY(zoom);
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setScaleX(1f);
                            view.setScaleY(1f);
                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setScaleX(1f);
                            view.setScaleY(1f);
                            view.invalidate();
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Turns an OCR response into plain text. The caller must pass a response whose body has at
     * least one parsed result, and whose word coordinates are numeric strings, since they go
     * through Float.parseFloat and are truncated to int. The words of the first line alone decide
     * the path: fewer than two words falls back to the flat parsed text, and two or more pick a
     * layout from their positions.
     */
    public static  String parseOcrResult(Context context, Response<OcrResponse> resultResponse) {
        List<List<TextBox>> characters = new ArrayList<>();
        List<WordsResponse> wordsResponses = resultResponse.body().getParsedResults().get(0).getTextOverlay().getLines();
        List<TextBox> boxes = new ArrayList<>();
        List<TextBox> allboxes = new ArrayList<>();
        // boxes holds only the first line's words. They are used to choose the vertical or
        // horizontal path and, on the horizontal path, as column anchors.
        if (wordsResponses.size() > 0) {
            List<OcrWord> ocrWords = wordsResponses.get(0).getWords();
            for (int j = 0; j < ocrWords.size(); j++) {
                boxes.add(new TextBox(ocrWords.get(j).getWordText(), (int) Float.parseFloat(ocrWords.get(j).getLeft()), (int) Float.parseFloat(ocrWords.get(j).getTop()), (int) Float.parseFloat(ocrWords.get(j).getWidth()), (int) Float.parseFloat(ocrWords.get(j).getHeight())));
            }
        }
        if (boxes.size() > 1) {
            // Decides layout from the first two words. Lefts of 100 and 110 with a first width of
            // 40 differ by 10 < 40, so the words are stacked in one column and the text counts as
            // vertical. Lefts of 100 and 160 differ by 60, which is not < 40, so it counts as
            // horizontal.
            boolean isVertical = ScreenUtils.isWithinRange(boxes.get(0).getLeft(), boxes.get(1).getLeft(), boxes.get(0).getWidth());
            for (int i = 0; i < wordsResponses.size(); i++) {
                List<OcrWord> ocrWords = wordsResponses.get(i).getWords();
                List<TextBox> tempBoxes = new ArrayList<>();
                for (int j = 0; j < ocrWords.size(); j++) {
                    TextBox tempBox = new TextBox(ocrWords.get(j).getWordText(), (int) Float.parseFloat(ocrWords.get(j).getLeft()), (int) Float.parseFloat(ocrWords.get(j).getTop()), (int) Float.parseFloat(ocrWords.get(j).getWidth()), (int) Float.parseFloat(ocrWords.get(j).getHeight()));
                    tempBoxes.add(tempBox);
                    // allboxes collects every word of every line, whatever the layout. On the
                    // vertical path it is filled but only characters is read later.
                    allboxes.add(tempBox);
                }

                // Sort words by top position, then by left position
                if (isVertical) {
                    Collections.sort(tempBoxes, new Comparator<TextBox>() {
                        public int compare(TextBox one, TextBox other) {
                            if (one.getTop() == other.getTop()) {
                                return one.getLeft() < other.getLeft() ? -1 : 1;
                            }
                            return one.getTop() < other.getTop() ? -1 : 1;
                        }
                    });
                    characters.add(tempBoxes);
                }
            }
            String result = "";

            // Horizontal path. Each word whose left is within the first word's width of an anchor
            // in boxes gets that anchor's index as its column, and a later anchor overwrites an
            // earlier one. All words are then ordered by left edge, rightmost first, with ties
            // broken top to bottom, and joined with no separator.
            if (!isVertical) {
                for (int i = 0; i < boxes.size(); i++) {
                    for (int j = 0; j < allboxes.size(); j++) {
                        if (ScreenUtils.isWithinRange(boxes.get(i).getLeft(), allboxes.get(j).getLeft(), boxes.get(0).getWidth())) {
                            allboxes.get(j).setColumn(i);
                        }
                    }
                }
                Collections.sort(allboxes, new Comparator<TextBox>() {
                    public int compare(TextBox one, TextBox other) {
                        if (one.getLeft() == other.getLeft()) {
                            return one.getTop() < other.getTop() ? -1 : 1;
                        }
                        return one.getLeft() > other.getLeft() ? -1 : 1;
                    }
                });
                for (int i = 0; i < allboxes.size(); i++) {
                    result += (allboxes.get(i).getText());
                }
            } else {
                // Vertical path. Each line was already sorted top to bottom; here the lines are
                // ordered by their first word's left edge, rightmost first, so columns are read
                // right to left. Word texts are joined with no separator.
                Collections.sort(characters, new Comparator<List<TextBox>>() {
                    public int compare(List<TextBox> one, List<TextBox> other) {
                        if (one.get(0).getLeft() == other.get(0).getLeft()) {
                            return one.get(0).getTop() < other.get(0).getTop() ? -1 : 1;
                        }
                        return one.get(0).getLeft() > other.get(0).getLeft() ? -1 : 1;
                    }
                });
                result = "";
                for (int j = 0; j < characters.size(); j++) {
                    List<TextBox> temp = characters.get(j);
                    for (int k = 0; k < temp.size(); k++) {
                        result += temp.get(k).getText();
                    }
                }
            }
            Log.e("word", result);
            return result;
        } else {
            // After every CR and LF is stripped there is only one line left, so mergeOcrLines
            // returns the text as is. For example, "ab\r\ncd" comes back as "abcd".
            return ScreenUtils.mergeOcrLines(context, resultResponse.body().getParsedResults().get(0).getParsedText().replace("\r", "").replace("\n", ""));
        }
    }

    /**
     * True when the two values differ by strictly less than range. A range of zero or less always
     * gives false.
     */
    private static boolean isWithinRange(int a, int b, int range) {
        // Example: (100, 130, 40) differ by 30 < 40, giving true; (100, 140, 40) differ by 40,
        // which is not < 40, giving false.
        boolean result = false;
        if (a > b) {
            if (a - b < range) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (b - a < range) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * The ad view starts hidden and becomes visible only from the listener's onAdLoaded()
     * callback. When "removeAds" is 1, no request is made and the view stays hidden.
     */
    public static  void loadBannerAd(Context context, final AdView adView) {
        // Hidden before the preference check, so with ads removed the view stays GONE for good.
        adView.setVisibility(View.GONE);
        AppPreferences appPreferences = ScreenUtils.getPreferences(context);
        if (appPreferences.getInt("removeAds") == 1) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the view simply stays GONE; errorCode is only passed on to the
                // superclass.
                Log.e("abc", "loadAd failed,");
            }
        });
    }

    /**
     * Same flow as loadBannerAd, but the container is hidden and revealed together with the ad, so
     * no empty container shows while loading or after a failure.
     */
    public static  void loadBannerAdWithContainer(Context context, final AdView adView, final FrameLayout containerView) {
        adView.setVisibility(View.GONE);
        containerView.setVisibility(View.GONE);
        AppPreferences appPreferences = ScreenUtils.getPreferences(context);
        if (appPreferences.getInt("removeAds") == 1) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                containerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("abc", "loadAd failed,");
            }
        });
    }

    /**
     * Sets a new WebChromeClient on the WebView and mirrors load progress (0 to 100) into the bar.
     * At 100 the bar becomes INVISIBLE, which keeps its layout space, unlike GONE. Nothing here
     * shows the bar again, so a caller that starts a new load must make it visible itself.
     */
    public static  void setupWebProgressBar(WebView webView, final ProgressBar progressBar) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    // Method to set app localize
    public static  Context setAppLanguage(Context context, String languageName) {
        // Names shorter than two characters, the empty string included, leave the context
        // unchanged.
        if (languageName.length() < 2) {
            return context;
        }

        Log.e("multi", "languageName:"+languageName+"code:"+languageNameToCode(languageName));

        // A name that languageNameToCode cannot map gives "", so the Locale built below has no
        // language.
        String languageToLoad = languageNameToCode(languageName);
        if (languageName.equals("Javanese")) {
            // Exact-match override: languageNameToCode returns "jw" for Javanese, but the locale
            // uses "jv".
            languageToLoad = "jv";
        }

        if (languageName.equals("Indonesian")) {
            // "in" is the code Java's Locale has long used for Indonesian, in place of "id".
            languageToLoad = "in";
        }
        Locale locale = new Locale(languageToLoad);
        // Changes the default locale for the whole process. That affects later formatting, and
        // also the getISO3Language() check in initTargetDatabase if that runs afterwards.
        Locale.setDefault(locale);
        // API 24 and later get a new configuration context; older versions update the existing
        // Resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocalizedContext(context, locale);
        }

        return updateLegacyLocale(context, locale);
    }

    /**
     * Sets the locale on the configuration and builds a context from it. Callers must use the
     * returned context, since resources resolved through it follow desiredLocale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static  Context createLocalizedContext(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext;
    }

    /**
     * Before API 24: sets the deprecated locale field and pushes the configuration into the
     * context's Resources, keeping the current display metrics. The same context is returned so
     * both paths of setAppLanguage share one return type.
     */
    @SuppressWarnings("deprecation")
    public static  Context updateLegacyLocale(Context context, Locale locale) {
        //pre N
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
