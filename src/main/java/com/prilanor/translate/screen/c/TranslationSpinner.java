/*
 * Fills a Spinner with six translation services and keeps the chosen position in the "translation"
 * preference. setupSpinner installs the adapter and listener and then restores the saved position.
 * The listener's first call is skipped, so that restore does not count as a user choice. After a
 * real choice, the optional status view and the spinner background show the service, and the
 * SelectionListener is notified, with a one-second delay for position 1.
 */
package com.prilanor.translate.screen.c;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.model.LanguageItem;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

public class TranslationSpinner {
    Context context;
    Spinner spinner;
    TextView statusView;
    TranslationSpinner.SelectionListener listener;
    Boolean smallLayout;

    public interface SelectionListener {
        public void onSelected();
    }

    public TranslationSpinner(Context context, Spinner spinner, TextView statusView, boolean smallLayout, TranslationSpinner.SelectionListener listener) {
        this.context = context;
        this.spinner = spinner;
        this.statusView = statusView;
        this.smallLayout = smallLayout;
        this.listener = listener;
    }

    public void setupSpinner() {
        // A one-element array lets the anonymous listener change this flag, which a final local
        // boolean could not.
        final boolean[] setup = {
                false
        };
        ArrayList<LanguageItem> languageList = new ArrayList<>();

        // The list order is the contract: the stored preference and the check against 1 use
        // positions, so inserting or reordering entries changes which service a saved value refers
        // to.
        languageList.add(new LanguageItem("Google Translate", R.mipmap.goo));
        languageList.add(new LanguageItem("Google App (offline)", R.mipmap.goo_offline));
        languageList.add(new LanguageItem("MyDefault Translate", R.mipmap.memory));
        languageList.add(new LanguageItem("Microsoft (Bing)", R.mipmap.bing));
        languageList.add(new LanguageItem("Yandex Translate", R.mipmap.yandex));
        languageList.add(new LanguageItem("Baidu Translate", R.mipmap.baidu));

        LanguageAdapter adapter = new LanguageAdapter(context, languageList, smallLayout);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first call comes from the initial setSelection and is ignored
                if(setup[0]) {
                    LanguageItem item = (LanguageItem) parent.getItemAtPosition(position);

                    // The position is saved, not the name, and it is read back by the restore at
                    // the end of setupSpinner.
                    ScreenUtils.getPreferences(context).putInt("translation", position);
                    if(statusView != null) {
                        spinner.setBackground(context.getResources().getDrawable(item.getIconResId()));
                        statusView.setText("Translating...");
                    }
                    // Position 1 is the offline entry; the hint is shown first and the listener
                    // fires 1000 ms later on this thread's looper.
                    if(position == 1){
                        Toast.makeText(context, context.getResources().getString(R.string.move_icon_to_top), Toast.LENGTH_SHORT).show();
                        if(statusView != null) {
                            statusView.setText(context.getResources().getString(R.string.move_icon_to_top));
                        }
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSelected();
                                }
                            }
                        }, 1000);

                    } else {
                        if (listener != null) {
                            listener.onSelected();
                        }
                    }
                }
                // The flag is set after the check, so the very first callback is skipped whichever
                // position it reports.
                setup[0] = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The stored index must be between 0 and 5; any other value makes languageList.get throw
        // when a status view is present.
        int selectedIndex = ScreenUtils.getPreferences(context).getInt("translation");
        if(statusView != null) {
            spinner.setBackground(context.getResources().getDrawable(languageList.get(selectedIndex).getIconResId()));
        }
        // This comes after the listener is installed, so the callback it triggers is the one the
        // setup flag discards.
        spinner.setSelection(selectedIndex);
    }
}
