/*
 * Swaps the selected languages: the current target becomes the new source and the current source
 * becomes the new target. The names come from the cached selections in ScreenUtils, or from the
 * stored selections if either is unset. A swap is rejected when the new target is auto-detect or
 * both names match. Otherwise the new source's script group decides: Latin names always switch,
 * Cyrillic names only if a matching source entry has status 0, and other scripts only with
 * unlimited use or a positive use count. A switch updates both views, both SQLite tables,
 * MainApplication.languageCode and the cached selections.
 */
package com.prilanor.translate.screen.c;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainApplication;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.DisplayItem;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

public class LanguageSwitcher {
    Context context;
    TextView sourceView;
    TextView targetView;
    EditText messageView;
    OutOfUsageListener outOfUsageListener;


    public LanguageSwitcher(Context context, TextView sourceView, TextView targetView,
                            EditText messageView, OutOfUsageListener listener) {
        this.context = context;
        this.sourceView = sourceView;
        this.targetView = targetView;
        this.messageView = messageView;
        outOfUsageListener = listener;
    }

    /**
     * Called only when an other-script swap is refused because use is not above zero and unlimited
     * use is off.
     */
    public interface OutOfUsageListener {
        public void onOutOfUsage();
    }

    public void switchLanguages() {
        // Both helpers use version 1 with an empty onCreate, so the source and target tables must
        // already exist in these files.
        DatabaseHelper sDb = new DatabaseHelper(context, "source.sqlite", null, 1);
        DatabaseHelper tDb = new DatabaseHelper(context, "target.sqlite", null, 1);
        String sLanguage = "";
        String tLanguage = "";

        if (ScreenUtils.selectedSourceLanguage != null && ScreenUtils.selectedTargetLanguage != null) {

            // The names cross over here: the new source comes from the target's getLanguageName
            // and the new target from the source's getText.
            sLanguage = ScreenUtils.selectedTargetLanguage.getLanguageName();
            tLanguage = ScreenUtils.selectedSourceLanguage.getText();

        } else {

            sLanguage = ScreenUtils.getSelectedTargetLanguage(context).getLanguageName();
            tLanguage = ScreenUtils.getSelectedSourceLanguage(context).getText();
        }

        // Applied to the new target, which is the old source; contains matches any name with
        // "Auto" anywhere in it.
        if (tLanguage.contains("Auto")) {
            Toast.makeText(context, context.getResources().getString(R.string.target_no_support_auto_detect), Toast.LENGTH_SHORT).show();
            if (messageView != null) {
                messageView.setText(context.getResources().getString(R.string.target_no_support_auto_detect));
            }
            return;
        }

        // The comparison ignores case, so "english" and "English" count as the same language.
        if (sLanguage.equalsIgnoreCase(tLanguage)) {
            Toast.makeText(context, context.getResources().getString(R.string.same_source_target), Toast.LENGTH_SHORT).show();
            return;
        }

        // The groups are checked in order Latin, Cyrillic, other; a name in none of them falls
        // through to the unsupported message.
        if (ScreenUtils.latinLanguageNames.contains(sLanguage)) {
            targetView.setText(tLanguage);
            sourceView.setText(sLanguage);

            // Every flag is cleared before one is set, so at most one row ends up checked.
            // sqlEscapeString quotes the name so an apostrophe can't break the statement.
            sDb.execute("UPDATE source SET isChecked = 0");
            sDb.execute("UPDATE source SET isChecked = 1 WHERE languageName = " + DatabaseUtils.sqlEscapeString(sLanguage));
            // This runs after the isChecked update, so any read of the source table by
            // getSelectedSourceLanguage sees the new choice.
            MainApplication.languageCode = ScreenUtils.languageNameToTesseractCode(ScreenUtils.getSelectedSourceLanguage(context).getText());
            // The cached selections are replaced, so the next call takes the cached branch rather
            // than the stored one.
            ScreenUtils.selectedSourceLanguage = new DisplayItem(sLanguage, 0, 1);

            tDb.execute("UPDATE target SET status = 0");
            tDb.execute("UPDATE target SET status = 1 WHERE languageName = " + DatabaseUtils.sqlEscapeString(tLanguage));
            ScreenUtils.selectedTargetLanguage = new TargetLanguage(tLanguage, 1);

        } else if (ScreenUtils.cyrillicLanguageNames.contains(sLanguage)) {
            {
                ArrayList<DisplayItem> lst = ScreenUtils.getSourceLanguages(context);

                int found = 0;
                // This is a substring match with no break: any entry whose text contains sLanguage
                // and has status 0 sets found, including a longer name that contains it.
                for(int i =0;i<lst.size();i++){
                    if(lst.get(i).getText().contains(sLanguage) && lst.get(i).getStatus() == 0){
                        targetView.setText(tLanguage);
                        sourceView.setText(sLanguage);
                        found = 1;
                    }
                }
                if (found == 1) {
                    // Languages on this list still switch; the user only gets an accuracy warning.
                    if (ScreenUtils.ocrSpecialLanguageNames.contains(sLanguage)) {
                        Toast.makeText(context, context.getResources().getString(R.string.language_no_have_high_accuracy), Toast.LENGTH_SHORT).show();
                    }

                    sDb.execute("UPDATE source SET isChecked = 0");
                    sDb.execute("UPDATE source SET isChecked = 1 WHERE languageName = " + DatabaseUtils.sqlEscapeString(sLanguage));
                    MainApplication.languageCode = ScreenUtils.languageNameToTesseractCode(ScreenUtils.getSelectedSourceLanguage(context).getText());

                    // The recognizer is rebuilt on a background thread, and
                    // ScreenUtils.textRecognizer is replaced only after init returns, so the old
                    // one stays in use until then. Only the Cyrillic branch does this.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            //change text recognize to new source language
                            TextRecognizer recognizer = new TextRecognizer();
                            recognizer.init(context);
                            ScreenUtils.textRecognizer = recognizer;

                        }
                    });

                    ScreenUtils.selectedSourceLanguage = new DisplayItem(sLanguage, 0, 1);

                    tDb.execute("UPDATE target SET status = 0");
                    tDb.execute("UPDATE target SET status = 1 WHERE languageName = " + DatabaseUtils.sqlEscapeString(tLanguage));
                    ScreenUtils.selectedTargetLanguage =new TargetLanguage(tLanguage, 1);
                } else {
                    // Nothing is written to either table in this case; the user is told to
                    // download the language.
                    Toast.makeText(context, context.getResources().getString(R.string.you_need_download_language) + " " + sLanguage + " " +
                            context.getResources().getString(R.string.in_the_source_language), Toast.LENGTH_SHORT).show();
                    if (messageView != null) {
                        messageView.setText(context.getResources().getString(R.string.you_need_download_language) + " " + sLanguage + " " +
                                context.getResources().getString(R.string.in_the_source_language));
                    }
                }

            }

        } else if (ScreenUtils.otherScriptLanguageNames.contains(sLanguage)) {

            AppPreferences pref = ScreenUtils.getPreferences(context);
            int use = pref.getInt("use");
            int unlimitedUse = pref.getInt("unlimitedUse");
            // For example, use 3 with unlimitedUse 0 passes and the toast reports 3; use 0 with
            // unlimitedUse 0 calls the listener and changes nothing. The count itself is not
            // reduced here.
            if (unlimitedUse == 1 || use > 0) {

                targetView.setText(tLanguage);
                sourceView.setText(sLanguage);

                ArrayList<DisplayItem> languages = ScreenUtils.getSourceLanguages(context);

                sDb.execute("UPDATE source SET isChecked = 0");
                sDb.execute("UPDATE source SET isChecked = 1 WHERE languageName = " + DatabaseUtils.sqlEscapeString(sLanguage));
                MainApplication.languageCode = ScreenUtils.languageNameToTesseractCode(ScreenUtils.getSelectedSourceLanguage(context).getText());
                ScreenUtils.selectedSourceLanguage = new DisplayItem(sLanguage, 0, 1);

                tDb.execute("UPDATE target SET status = 0");
                tDb.execute("UPDATE target SET status = 1 WHERE languageName = " + DatabaseUtils.sqlEscapeString(tLanguage));
                ScreenUtils.selectedTargetLanguage =new TargetLanguage(tLanguage, 1);

                if(unlimitedUse == 1){
                    Toast.makeText(context, context.getResources().getString(R.string.you_can_use_all_language_unlimited), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.you_have) + " " + use + " " + context.getResources().getString(R.string.times_to_use_special_languages), Toast.LENGTH_SHORT).show();
                }

            } else{
                outOfUsageListener.onOutOfUsage();
            }
        } else {

            Toast.makeText(context, context.getResources().getString(R.string.source_no_support) + " " + sLanguage, Toast.LENGTH_SHORT).show();
            if (messageView != null) {
                messageView.setText(context.getResources().getString(R.string.source_no_support) + " " + sLanguage);
            }
        }
        // The helpers open their connections only on the first execute, so the early returns
        // above leave nothing open.
        sDb.close();
        tDb.close();
    }
}
