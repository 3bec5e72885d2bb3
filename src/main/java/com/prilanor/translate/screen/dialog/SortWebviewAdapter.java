/*
 * Shows an ordered list of name strings in a RecyclerView, one row per entry, and passes a tap on
 * a row's root layout to an optional listener with the tapped name and its position. The list
 * belongs to the owner: setItems only swaps the reference, so the owner must call a notify method
 * before rows redraw. The first row hides its move-up icon, since there is no row above it to move
 * past.
 */
package com.prilanor.translate.screen.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.translate.onscreen.transphotos.R;

import java.util.List;

public class SortWebviewAdapter extends RecyclerView.Adapter<SortWebviewAdapter.ItemViewHolder> {
    private List<String> items;
    private Context context;
    private OnItemClickListener listener;

    public SortWebviewAdapter(Context context, List<String> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort_webview, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.nameText.setText(String.valueOf(items.get(position)));
        // INVISIBLE rather than GONE keeps the icon's space, so row 0 stays aligned with the
        // others. The else branch restores the icon on a recycled holder that last showed row 0.
        if (position == 0) holder.moveUpIcon.setVisibility(View.INVISIBLE);
        else holder.moveUpIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView nameText;
        private ImageView moveUpIcon;

        private ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_sort_webview_ll_root);
            nameText = itemView.findViewById(R.id.item_sort_webview_tv_name);
            moveUpIcon = itemView.findViewById(R.id.item_sort_webview_iv_move_up);
            // The position is read when the click happens, not at bind time, so a row that has
            // moved reports where it is now. The name is looked up before the listener null check.
            rootLayout.setOnClickListener((View view) -> {
                String name = items.get(getAdapterPosition());
                if (listener != null) listener.onItemClick(name, getAdapterPosition());
            });
        }
    }

    /**
     * Replaces the reference only and sends no notification. The caller follows it with
     * notifyDataSetChanged, as SortWebviewDialog does.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(String item, int position);
    }
}
