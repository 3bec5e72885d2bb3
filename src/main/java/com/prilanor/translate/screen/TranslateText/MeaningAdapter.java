/*
 * Shows a list of dictionary entries in a RecyclerView, one row per entry with its type and
 * meaning in two text views. The adapter holds the list by reference, and setItems swaps it and
 * redraws every row.
 */
package com.prilanor.translate.screen.TranslateText;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.translate.screen.translate.model.DictionaryEntry;
import com.translate.onscreen.transphotos.R;

import java.util.List;

public class MeaningAdapter extends RecyclerView.Adapter<MeaningAdapter.MeaningViewHolder> {
    private List<DictionaryEntry> items;

    public MeaningAdapter(List<DictionaryEntry> items) {
        this.items = items;
    }

    @Override
    public MeaningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goo, parent, false);
        return new MeaningViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MeaningViewHolder holder, int position) {
        // The type gets a trailing period, so a type "noun" shows as "noun."; the meaning is shown
        // as it is.
        holder.typeView.setText(items.get(position).getType() + ".");
        holder.meanView.setText(items.get(position).getMean());
    }

    @Override
    public int getItemCount() {
        // Reads the size of whichever list was set last; a null list throws here.
        return items.size();
    }

    public void setItems(List<DictionaryEntry> list) {
        items = list;
        notifyDataSetChanged();
    }

    public class MeaningViewHolder extends RecyclerView.ViewHolder {
        private TextView typeView, meanView;

        private MeaningViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.item_goo_tv_type);
            meanView = itemView.findViewById(R.id.item_goo_tv_mean);
        }
    }
}
