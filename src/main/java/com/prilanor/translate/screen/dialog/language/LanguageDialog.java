/*
 * Shows a full-screen dialog for choosing the source language, with a search box that narrows the
 * list by the start of each name. The instance registers with the default EventBus when it is
 * constructed, and unregisters when closed with its close text or when cancelled. While
 * registered, it handles StringHolder events naming a language: it sets that language's status to
 * 0 in source.sqlite and in the list, then redraws. Row clicks, ticks and downloads are handled by
 * LanguageAdapter.
 */
package com.prilanor.translate.screen.dialog.language;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.DisplayItem;
import com.prilanor.translate.screen.model.Marker;
import com.prilanor.translate.screen.model.StringHolder;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanguageDialog {
    private Activity activity;
    /**
     * When true, the close text also finishes the owning activity.
     */
    private boolean finishActivityOnClose;

    private RecyclerView recyclerView;
    private LanguageAdapter adapter;

    private EditText searchEdit;
    private ArrayList<DisplayItem> languages;

    public LanguageDialog(Activity activity, boolean finishActivityOnClose) {
        this.activity = activity;
        this.finishActivityOnClose = finishActivityOnClose;
        // Registered from construction onward. The matching unregister calls are in the close and
        // cancel handlers that show sets up.
        EventBus.getDefault().register(this);
    }

    public void show() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_language);
        dialog.setCancelable(true);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.dialog_language_source_lv_choose);
        TextView closeDialog = (TextView) dialog.findViewById(R.id.tv_close_dialog_source);
        searchEdit = dialog.findViewById(R.id.edt_search);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss does not fire the cancel listener below, so this path has to unregister
                // on its own. The Marker event is posted before unregistering.
                dialog.dismiss();
                if (finishActivityOnClose) activity.finish();
                EventBus.getDefault().post(new Marker());
                EventBus.getDefault().unregister(LanguageDialog.this);
            }
        });
        // Back or a tap outside closes the dialog without the button, and unregisters it too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                EventBus.getDefault().unregister(LanguageDialog.this);
            }
        });

        // Holds the full list. Filtering reloads it from storage and builds separate lists from
        // it, so clearing the search shows everything again.
        languages = ScreenUtils.getSourceLanguages(activity);
        adapter = new LanguageAdapter(activity, languages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(false);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including each deleted character, and rebuilds the list from
                // storage each time.
                filterLanguages(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayout close = (LinearLayout) dialog.findViewById(R.id.language_source_ll_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.hideKeyboard(close, activity);
            }
        });

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.hideKeyboard(tv_title, activity);
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Delivered on the main thread, so the adapter can be notified here directly. Only the
     * in-memory match ignores case, through equalsIgnoreCase.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(StringHolder stringHolder) {
        Log.e("abcc", "OnMessageEvent..... " + stringHolder.getValue());

        DatabaseHelper databaseHelper = new DatabaseHelper(activity, "source.sqlite", null, 1);
        databaseHelper.execute("UPDATE source SET status = 0 WHERE languageName = '" + String.valueOf(stringHolder.getValue()).replace("'", "''") + "'");

        // After a search, filtered holds these same objects, so the status change also shows in
        // the filtered view that adapter now displays.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getText().equalsIgnoreCase(stringHolder.getValue())) {
                languages.get(i).setStatus(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void filterLanguages(String key) {

        ArrayList<DisplayItem> filtered = new ArrayList<>();

        int len = key.length();

        // Reloads from storage, so a row picked under another search leaves no stale tick here.
        languages = ScreenUtils.getSourceLanguages(activity);

        for (int i = 0; i < languages.size(); i++) {
            // Keeps a name when its first len characters, lowercased, contain the lowercased key.
            // Both are len long, so this is a case-insensitive prefix test. Key "en" keeps
            // "English" but not "Slovene". An empty key keeps every name, and names shorter than
            // the key are skipped before substring.
            if (languages.get(i).getText().length() >= len && languages.get(i).getText().toLowerCase().substring(0, len).contains(key.toLowerCase())) {
                filtered.add(languages.get(i));
            }
        }

        updateList(filtered);
    }

    private void updateList(ArrayList<DisplayItem> languagesSearched) {

        // Installs a new adapter and layout manager for each search instead of updating the old
        // adapter. From then on, adapter refers to the filtered list, which OnMessageEvent
        // redraws.
        adapter = new LanguageAdapter(activity, languagesSearched);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(false);

    }
}
