/*
 * Opens a full-screen dialog that lets the user reorder names kept in preferences as one
 * comma-and-space separated string under "listWebview". show reads and splits that string into
 * items and hands items to SortWebviewAdapter. Each tap on a row below the first swaps it with the
 * row above, redraws the list and writes the new order back to preferences. The list, dialog and
 * adapter are fields, so show and the click callback work on the same items.
 */
package com.prilanor.translate.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;
import java.util.List;

public class SortWebviewDialog {
    private Context context;
    /**
     * Shared by show, which fills it, and the click callback, which swaps entries in place.
     */
    List<String> items = new ArrayList<>();
    Dialog dialog;
    RecyclerView recyclerView;
    SortWebviewAdapter adapter;

    String webviewList;

    public SortWebviewDialog(Context context) {
        this.context = context;
    }

    public void show() {
        webviewList = ScreenUtils.getPreferences(context).getString("listWebview");
        // A stored value under three characters is treated as unset, and a default order of five
        // names is used instead.
        if (webviewList.length() < 3) {
            webviewList = "Bab.la, Cambridge, Lingea, Oxford, Image";
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort_webview);
        dialog.setCancelable(true);
        recyclerView = (RecyclerView) dialog.findViewById(R.id.dialog_language_source_lv_choose);
        TextView mCloseDialog = (TextView) dialog.findViewById(R.id.tv_close_dialog_source);

        mCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        String array[];
        // Splits on exactly ", ", the separator the click handler writes. That handler leaves a
        // trailing ", ", but Java's split drops trailing empty strings, so "A, B, " gives [A, B].
        array = webviewList.split(", ");

        for (int i = 0; i < array.length; i++) {
            items.add(array[i]);
        }

        adapter = new SortWebviewAdapter(context, items, new SortWebviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                // The first entry has nothing above it to swap with
                if (position < 1) {
                    return;
                }

                // Swaps the tapped entry with the one above it: tapping position 2 in [A, B, C]
                // gives [A, C, B].
                String temp = items.get(position);
                items.set(position, items.get(position - 1));
                items.set(position - 1, temp);


                // The adapter already holds this same list, so setItems has no effect here.
                // notifyDataSetChanged does the redraw, which also moves the hidden move-up icon
                // to the new first row.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                // Rebuilds the stored string with ", " after every name, including the last, so
                // that the split in show reads it back.
                String str = "";
                for (int i = 0; i < items.size(); i++) {
                    str += items.get(i) + ", ";
                }
                ScreenUtils.getPreferences(context).putString("listWebview", str);
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(false);

        // A tap on this area or on the title only hides the keyboard. Neither closes the dialog.
        LinearLayout close = (LinearLayout) dialog.findViewById(R.id.language_source_ll_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.hideKeyboard(close, context);
            }
        });

        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.hideKeyboard(tv_title, context);
            }
        });

        dialog.show();
        // After showing, the window gets the transparent_black_dialog colour as its background and
        // is stretched to fill the screen.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_black_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
