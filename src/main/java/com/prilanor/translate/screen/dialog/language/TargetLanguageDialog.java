/*
 * Shows a full-screen, searchable dialog of target languages, loaded as TargetLanguage objects
 * through getTargetLanguages and shown by TargetLanguageAdapter. Each edit of the search box
 * reloads the list, keeps the entries whose names start with the typed text ignoring case, and
 * installs a new adapter and layout manager over the matches. Tapping the close text dismisses the
 * dialog, finishes the hosting activity when asked to, and posts a Marker event on the default
 * EventBus; taps on the background or title call hideKeyboard and nothing else.
 */
package com.prilanor.translate.screen.dialog.language;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.translate.screen.model.Marker;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import static com.prilanor.translate.screen.ScreenUtils.getTargetLanguages;
import static com.prilanor.translate.screen.ScreenUtils.hideKeyboard;

public class TargetLanguageDialog {
    /**
     * Replaced on each show and each filter pass; every adapter keeps the list instance current
     * when it was built.
     */
    private ArrayList<TargetLanguage> languages = new ArrayList<>();
    private Activity activity;
    private TargetLanguageAdapter adapter;
    private RecyclerView languageRecycler;
    /**
     * When true, closing the dialog also finishes the activity that opened it.
     */
    private boolean finishOnClose;
    public TargetLanguageDialog(Activity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_language_target);
        dialog.setCancelable(true);
        languages = getTargetLanguages(activity);
        languageRecycler = dialog.findViewById(R.id.dialog_language_source_lv_choose_target);
        TextView cancelTextView = dialog.findViewById(R.id.tv_close_dialog_target);
        EditText searchView = dialog.findViewById(R.id.edt_search);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the activity is finished if requested, and
                // the Marker post follows in both cases.
                dialog.dismiss();
                if(finishOnClose){
                    activity.finish();
                }
                EventBus.getDefault().post(new Marker());
                EventBus.getDefault().unregister(this);
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on each change, so an empty box brings back every target language.
                filterLanguages(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.language_target_ll_close);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(mainLayout, activity);
            }
        });

        TextView titleText = (TextView) dialog.findViewById(R.id.tv_title);

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(titleText, activity);
            }
        });


        adapter = new TargetLanguageAdapter(activity, languages);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        languageRecycler.setLayoutManager(mLayoutManager);
        languageRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        languageRecycler.setNestedScrollingEnabled(false);

        dialog.show();
        // Background and match-parent size are set on the window after show, making the dialog
        // cover the screen.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private void filterLanguages(String letter) {
        ArrayList<TargetLanguage> filtered = new ArrayList<>();
        int length = letter.length();
        // Reloads the list from storage, so a row picked under another search leaves no stale tick.
        languages = getTargetLanguages(activity);
        for (int i = 0; i < languages.size(); i++) {
            // The length check stops substring from going past short names; the rest is a
            // case-insensitive prefix test on the name, so "sp" keeps "Spanish" but drops
            // "Esperanto".
            if (languages.get(i).getName().length() >= length
                    && languages.get(i).getName().toLowerCase().substring(0, length).contains(letter.toLowerCase())) {
                filtered.add(languages.get(i));
            }
        }
        updateLanguageList(filtered);
    }

    private void updateLanguageList(ArrayList<TargetLanguage> list) {
        // Swapping in a whole new adapter and layout manager starts the filtered list from the
        // top.
        adapter = new TargetLanguageAdapter(activity, list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        languageRecycler.setLayoutManager(mLayoutManager);
        languageRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        languageRecycler.setNestedScrollingEnabled(false);
    }

}
