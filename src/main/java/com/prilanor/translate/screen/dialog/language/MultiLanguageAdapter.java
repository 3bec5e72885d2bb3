/*
 * Backs the language list in a dialog, taking the initial tick from the preference string stored
 * under "multiLanguage" rather than from the caller. Binding marks the matching row and remembers
 * its index. Clicking any other row moves the selection, asks RecyclerView to rebind the
 * previously ticked row, closes the dialog passed in, and hands the chosen name to the listener.
 * The selection lives in this adapter, and each new adapter reads the preference again.
 */
package com.prilanor.translate.screen.dialog.language;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

import static com.prilanor.translate.screen.ScreenUtils.getPreferences;

/**
 * Lists language names, marks the saved one and closes the dialog on selection
 **/
public class MultiLanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> items;
    Context context;
    /**
     * Index of the ticked row; stays at its default 0 until the matching row is bound.
     */
    int selectedPosition;
    String selectedLanguage;
    OnLanguageSelectedListener listener;
    /**
     * Closed by a row click; the adapter receives it rather than creating it.
     */
    Dialog dialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MultiLanguageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String selectedLanguage);
    }

    public MultiLanguageAdapter(Context context, Dialog dialog, ArrayList<String> items, OnLanguageSelectedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // If no row's name equals this string, no tick appears until a row is clicked.
        this.selectedLanguage = getPreferences(context).getString("multiLanguage");
        this.dialog = dialog;
    }

    public class MultiLanguageHolder extends RecyclerView.ViewHolder {

        private TextView languageName;
        private ImageView checkIcon;

        public MultiLanguageHolder(View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.custom_lv_tv_language);
            checkIcon = itemView.findViewById(R.id.custom_lv_img_checked);
        }
    }

    public MultiLanguageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_lv_language_target, parent, false);
        MultiLanguageHolder holder = new MultiLanguageHolder(view);
        return holder;
    }

    public void bindHolder(final MultiLanguageHolder holder, final int position) {

        if(items.get(position).equals(selectedLanguage)){
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setImageResource(R.mipmap.tick);
            selectedPosition = position;
        }else{
            holder.checkIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected neither dismisses the dialog nor
                // notifies the listener.
                if(!items.get(position).equals(selectedLanguage)){
                    holder.checkIcon.setVisibility(View.VISIBLE);

                    selectedLanguage = items.get(position);

                    // Refreshes the formerly ticked row, which now fails the equality test in
                    // bindHolder and hides its tick.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;

                    // The dialog is dismissed before the listener runs, so the callback sees it
                    // already closed.
                    dialog.dismiss();
                    listener.onLanguageSelected(items.get(position));
                }


            }
        });

        holder.languageName.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
