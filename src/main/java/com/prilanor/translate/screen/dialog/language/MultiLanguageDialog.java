/*
 * Builds and shows a full-screen dialog listing language names split from a comma-and-space
 * separated string, letting the user pick one through MultiLanguageAdapter. The adapter receives
 * the dialog so it can close it after a pick and forward the name to the listener given here. Taps
 * on the close text dismiss without a pick, while taps on the background layout or the title call
 * hideKeyboard and nothing else.
 */
package com.prilanor.translate.screen.dialog.language;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

import static com.prilanor.translate.screen.ScreenUtils.googleTranslateLanguageNames;
import static com.prilanor.translate.screen.ScreenUtils.hideKeyboard;

public class MultiLanguageDialog {
    private Context context;
    /**
     * Reused across calls to show, which clears it before refilling.
     */
    ArrayList<String> languages = new ArrayList<>();
    RecyclerView languageRecycler;
    MultiLanguageAdapter.OnLanguageSelectedListener listener;
    MultiLanguageAdapter adapter;
    /**
     * Replaced by a fresh dialog on every call to show.
     */
    Dialog dialog;

    public MultiLanguageDialog(Context context, MultiLanguageAdapter.OnLanguageSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_multi_language);
        dialog.setCancelable(true);
        languageRecycler = dialog.findViewById(R.id.dialog_language_source_lv_choose);
        TextView closeButton = dialog.findViewById(R.id.tv_close_dialog_source);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Splits only on a comma followed by one space: "A, B,C" gives the two entries "A" and
        // "B,C".
        String[] languageArray = googleTranslateLanguageNames.split(", ");

        // Entries are appended to the emptied list in the order of the source string.
        languages.clear();
        for (int i=0; i<languageArray.length; i++){
            languages.add(languageArray[i]);
        }

        // Both the list and the dialog are shared with the adapter, which dismisses this dialog
        // when a different row is clicked.
        adapter = new MultiLanguageAdapter(context, dialog, languages, listener);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        languageRecycler.setLayoutManager(mLayoutManager);
        languageRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        languageRecycler.setNestedScrollingEnabled(false);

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
        // Window background and full-screen size are applied to the window once the dialog has
        // been shown.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

}
