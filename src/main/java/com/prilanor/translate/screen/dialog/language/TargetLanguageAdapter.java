/*
 * Lists target languages, one row per TargetLanguage, where status 1 marks the current choice and
 * shows a tick. Tapping a row with status 0 makes it the only item with status 1 and writes the
 * same to the target table in target.sqlite. It then redraws the previously ticked row and stores
 * the item in ScreenUtils.selectedTargetLanguage. Taps on the row that is already chosen do
 * nothing.
 */
package com.prilanor.translate.screen.dialog.language;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

public class TargetLanguageAdapter extends RecyclerView.Adapter<TargetLanguageAdapter.TargetLanguageViewHolder> {

    private ArrayList<TargetLanguage> languages;
    private Context context;
    /**
     * Position last bound or chosen with status 1. It is redrawn when another row is chosen.
     */
    private int selectedPosition;

    TargetLanguageAdapter(Context context, ArrayList<TargetLanguage> languages) {
        this.languages = languages;
        this.context = context;
    }

    @Override
    public TargetLanguageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new TargetLanguageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_lv_language_target, parent, false));
    }

    @Override
    public void onBindViewHolder(final TargetLanguageViewHolder holder, final int position) {

        // The tick image is set on every bind as well as shown. Other rows use GONE, so the icon
        // takes no space there.
        if (languages.get(position).getStatus() == 1) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
            holder.checkedIcon.setImageResource(R.mipmap.tick);
            selectedPosition = position;
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only rows with status 0 respond, so a tap on the current choice is ignored.
                if (languages.get(position).getStatus() == 0) {

                    holder.checkedIcon.setVisibility(View.VISIBLE);

                    for (int i = 0; i < languages.size(); i++) {
                        languages.get(i).setStatus(0);
                    }
                    languages.get(position).setStatus(1);

                    DatabaseHelper databaseHelper = new DatabaseHelper(context, "target.sqlite", null, 1);
                    databaseHelper.execute("UPDATE target SET status = 0");
                    // Clears status on every row of the table, then sets it on the row with this
                    // name. Single quotes are doubled, so O'X becomes O''X inside the SQL string.
                    databaseHelper.execute("UPDATE target SET status = 1 WHERE languageName = '" + String.valueOf(languages.get(position).getLanguageName()).replace("'", "''") + "'");

                    // Redraws the old choice, whose status is now 0, so its tick is hidden. This
                    // row's tick was already shown above.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    ScreenUtils.selectedTargetLanguage = languages.get(position);

                }
            }
        });

        holder.languageName.setText(languages.get(position).getLanguageName());
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }


    class TargetLanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView languageName;
        private ImageView checkedIcon;


        TargetLanguageViewHolder(View itemView) {
            super(itemView);


            languageName = (TextView) itemView.findViewById(R.id.custom_lv_tv_language);
            checkedIcon = (ImageView) itemView.findViewById(R.id.custom_lv_img_checked);


        }
    }
}
