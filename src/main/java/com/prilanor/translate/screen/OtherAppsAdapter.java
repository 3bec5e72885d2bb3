/*
 * Binds a list of AppInfo entries into RecyclerView rows inflated from item_other_apps. Each row
 * shows the entry's name and detail text, and an icon that Glide loads from the entry's image URL.
 * A tap on the row hands that row's entry to the OnAppClickListener, if one was given. A tap on
 * the arrow shows or hides the detail text. The adapter reads from whatever list it was last
 * handed: the constructor or setApps stores the reference, and setApps then redraws every row.
 */
package com.prilanor.translate.screen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilanor.translate.screen.remote.AppInfo;
import com.translate.onscreen.transphotos.R;

import java.util.List;

public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.AppViewHolder> {


    private Context context;
    private List<AppInfo> apps;
    private OnAppClickListener listener;

    public OtherAppsAdapter(Context context, List<AppInfo> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_apps, parent, false);
        return  new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Visibility and arrow rotation are not reset here, so a recycled holder keeps the shown
        // or hidden detail state from the row it showed before.
        holder.nameText.setText(apps.get(position).getAppName());
        holder.detailText.setText(apps.get(position).getDetail());
        Glide.with(context).load(apps.get(position).getImageURL()).into(holder.iconView);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, since no finer change is reported;
     * getItemCount follows the new list's size straight away.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public interface OnAppClickListener
    {
        void onAppClick(AppInfo appInfo);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout rootLayout;
        private ImageView iconView;
        private TextView nameText;
        private TextView detailText;
        private ImageView moreButton;

        private AppViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.item_other_apps_ll_root);
            iconView = (ImageView) itemView.findViewById(R.id.item_other_apps_iv_app_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_other_apps_tv_app_name);
            detailText = (TextView) itemView.findViewById(R.id.item_other_apps_tv_detail);
            moreButton = (ImageView) itemView.findViewById(R.id.item_other_apps_iv_show_more);
            // The position is read when the click happens rather than when the holder is bound, so
            // the entry matches the row even after rows have been recycled or moved.
            rootLayout.setOnClickListener(view -> {
                if(listener != null)
                {
                    listener.onAppClick(apps.get(getAdapterPosition()));
                }
            });
            // Toggles the detail text and turns the arrow accordingly
            moreButton.setOnClickListener(view ->{
                // The detail's visibility is the only state used here. A rotation of 180 points
                // the arrow the other way while the text is open, and 0 returns it to rest.
                if(detailText.getVisibility() == View.GONE){
                    detailText.setVisibility(View.VISIBLE);
                    moreButton.setRotation(180);
                }else {
                    detailText.setVisibility(View.GONE);
                    moreButton.setRotation(0);
                }
            });
            // Clips the drawn icon to the view's outline, which by default comes from its
            // background, so the Glide image takes that shape.
            iconView.setClipToOutline(true);
        }
    }
}
