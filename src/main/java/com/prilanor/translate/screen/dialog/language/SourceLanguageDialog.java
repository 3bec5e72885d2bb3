/*
 * Shows a full-screen, searchable dialog of all language names with the caller's current choice
 * ticked, using LanguageAdapter2. The full list is loaded into languages when the dialog opens;
 * each edit of the search box filters that list by case-insensitive prefix and swaps in a new
 * adapter and layout manager holding only the matches. Row clicks go straight to the caller's
 * listener, and the adapter itself does not close the dialog; the close text does.
 */
package com.prilanor.translate.screen.dialog.language;

import android.app.Dialog;
import android.content.Context;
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

import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

import static com.prilanor.translate.screen.ScreenUtils.getAllLanguageNames;
import static com.prilanor.translate.screen.ScreenUtils.hideKeyboard;

public class SourceLanguageDialog {
    private Context context;
    /**
     * Full list from getAllLanguageNames; filtering reads it but never replaces it, except to
     * reload it when null or empty.
     */
    ArrayList<String> languages;
    EditText searchInput;
    RecyclerView languageRecycler;
    LanguageAdapter2.OnLanguageSelectedListener listener;
    /**
     * Passed unchanged to every adapter built here, so each filtered list ticks the name given to
     * the constructor, not a row clicked earlier in this dialog.
     */
    String selectedLanguage;
    LanguageAdapter2 adapter;

    public SourceLanguageDialog(Context context, String selectedLanguage, LanguageAdapter2.OnLanguageSelectedListener listener) {
        this.context = context;
        this.selectedLanguage = selectedLanguage;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_language_text_translate);
        dialog.setCancelable(true);
        languageRecycler = dialog.findViewById(R.id.dialog_language_source_lv_choose);
        TextView closeButton = dialog.findViewById(R.id.tv_close_dialog_source);
        searchInput = dialog.findViewById(R.id.edt_search);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        languages = getAllLanguageNames();
        adapter = new LanguageAdapter2(context, languages, selectedLanguage, listener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        languageRecycler.setLayoutManager(mLayoutManager);
        languageRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        languageRecycler.setNestedScrollingEnabled(false);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including deletions, so clearing the box restores the full
                // list.
                filterLanguages(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.language_source_ll_close);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(mainLayout, context);
            }
        });

        TextView titleText = (TextView) dialog.findViewById(R.id.tv_title);

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(titleText, context);
            }
        });


        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    private void filterLanguages(String letter) {
        ArrayList<String> filtered = new ArrayList<>();
        int length = letter.length();
        // Covers the list not having been loaded by show yet, or a load that returned nothing.
        if (languages == null || languages.size() == 0) {
            languages = getAllLanguageNames();
        }
        for (int i = 0; i < languages.size(); i++) {
            // The length check keeps substring in range; the test then amounts to a
            // case-insensitive prefix match, so "en" keeps "English" ("english".substring(0, 2) is
            // "en") but not "Armenian". An empty query keeps every name.
            if (languages.get(i).length() >= length
                    && languages.get(i).toLowerCase().substring(0, length).contains(letter.toLowerCase())) {
                filtered.add(languages.get(i));
            }
        }
        updateLanguageList(filtered);
    }

    private void updateLanguageList(ArrayList<String> list) {
        // A new adapter and layout manager replace the old ones instead of changing data in place,
        // so scroll position and the adapter's selectedPosition start fresh.
        adapter = new LanguageAdapter2(context, list, selectedLanguage, listener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        languageRecycler.setLayoutManager(mLayoutManager);
        languageRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        languageRecycler.setNestedScrollingEnabled(false);
    }

}
