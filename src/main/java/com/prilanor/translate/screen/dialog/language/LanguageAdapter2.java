/*
 * Backs a RecyclerView of plain language names, showing a tick beside the row whose name equals
 * the selected language. Rows are inflated by createHolder and filled by bindHolder, which also
 * records the ticked row's index and attaches a click handler. A click on an unticked row updates
 * the shared selectedLanguage, asks RecyclerView to rebind the previously ticked row so its tick
 * is hidden, and then reports the new name to the listener.
 */
package com.prilanor.translate.screen.dialog.language;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

/**
 * Lists language names and marks the selected one
 **/
public class LanguageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<String> items;
    Context context;
    /**
     * Index of the ticked row, written only when that row is bound or clicked; until the matching
     * name has been bound it keeps its default 0.
     */
    int selectedPosition;
    String selectedLanguage;
    OnLanguageSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns holders made by createHolder.
        bindHolder((LanguageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String selectedLanguage);
    }

    public LanguageAdapter2(Context context, ArrayList<String> items, String selectedLanguage, OnLanguageSelectedListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.selectedLanguage = selectedLanguage;
    }

    public class LanguageHolder extends RecyclerView.ViewHolder {

        private TextView languageName;
        private ImageView checkIcon;

        public LanguageHolder(View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.custom_lv_tv_language);
            checkIcon = itemView.findViewById(R.id.custom_lv_img_checked);
        }
    }

    public LanguageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_lv_language_target, parent, false);
        LanguageHolder holder = new LanguageHolder(view);
        return holder;
    }

    public void bindHolder(final LanguageHolder holder, final int position) {

        // An exact, case-sensitive string match decides whether the tick shows.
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
                if(!items.get(position).equals(selectedLanguage)){
                    holder.checkIcon.setVisibility(View.VISIBLE);

                    selectedLanguage = items.get(position);

                    // Rebinds the old row, whose name no longer equals selectedLanguage, so its
                    // tick goes GONE; the clicked row's tick was made visible directly above
                    // without a rebind.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;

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
