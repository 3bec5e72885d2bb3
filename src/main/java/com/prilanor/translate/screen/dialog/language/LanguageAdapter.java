/*
 * Lists source languages for text recognition, one row per DisplayItem. A row shows a tick when
 * its item is checked, and either a download icon or a purchase button depending on its status.
 * Status -1 must be downloaded first, status 1 can be selected and reports a use count, and status
 * 0 can be selected outright. Selecting a row updates the in-memory list, the source table in
 * source.sqlite and the shared ScreenUtils and MainApplication fields, then redraws the previously
 * ticked row. The download icon asks for storage permission before it starts LanguageDownloadTask.
 */
package com.prilanor.translate.screen.dialog.language;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainActivity;
import com.prilanor.translate.screen.MainApplication;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.b.DatabaseHelper;
import com.prilanor.translate.screen.dialog.LanguageDownloadTask;
import com.prilanor.translate.screen.model.DisplayItem;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private ArrayList<DisplayItem> languages;
    private Context context;
    /**
     * Position of the row whose tick was last bound or chosen. When another row is chosen, this
     * position is redrawn so its old tick disappears.
     */
    private int selectedPosition;

    LanguageAdapter(Context context, ArrayList<DisplayItem> languages) {
        this.languages = languages;
        this.context = context;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_lv_language, parent, false));
    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        // Status -1 shows only the download icon and 1 only the purchase button. Any other value
        // shows neither.
        if (languages.get(position).getStatus() == -1) {
            holder.purchaseButton.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else if(languages.get(position).getStatus() == 1) {
            holder.purchaseButton.setVisibility(View.VISIBLE);
            holder.downloadIcon.setVisibility(View.GONE);
        }else{
            holder.purchaseButton.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        }

        // Binding the checked row records its position for the next selection. The unchecked
        // branch uses INVISIBLE, so the name stays aligned.
        if (languages.get(position).getChecked() == 1) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
            selectedPosition = position;
        } else {
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }


        // The handler uses the position captured when the row was bound, not the holder's current
        // adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (languages.get(position).getStatus() == 0 || languages.get(position).getStatus() == 1) {

                    holder.checkedIcon.setVisibility(View.VISIBLE);

                    // Clears the flag on every item and then sets only this one, so the list holds
                    // exactly one checked entry.
                    for (int i = 0; i < languages.size(); i++) {
                        languages.get(i).setChecked(0);
                    }
                    languages.get(position).setChecked(1);

                    DatabaseHelper databaseHelper = new DatabaseHelper(context, "source.sqlite", null, 1);
                    // Does the same in the source table: clear isChecked on all rows, then set it
                    // on the row with this name. Single quotes are doubled, so a name like O'X
                    // becomes O''X inside the SQL string.
                    databaseHelper.execute("UPDATE source SET isChecked = 0");
                    databaseHelper.execute("UPDATE source SET isChecked = 1 WHERE languageName = '" + String.valueOf(languages.get(position).getText()).replace("'", "''") + "'");

                    // Rebinding the old position hides its tick, because its item is now
                    // unchecked. This row's tick was already shown directly above.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;

                    // The language code comes from ScreenUtils.getSelectedSourceLanguage, which is
                    // called after the flags above have been written.
                    MainApplication.languageCode = ScreenUtils.languageNameToTesseractCode(ScreenUtils.getSelectedSourceLanguage(context).getText());
                    ScreenUtils.selectedSourceLanguage = languages.get(position);

                    // Some languages need the recognizer to be set up again, off the main thread
                    if (ScreenUtils.cyrillicLanguageNames.contains(languages.get(position).getText())) {
                        // Until run finishes, ScreenUtils.textRecognizer still holds the previous
                        // recognizer. The new one is assigned only after init returns.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                TextRecognizer recognizer = new TextRecognizer();
                                recognizer.init(context);
                                ScreenUtils.textRecognizer = recognizer;
                            }
                        });
                    }


                    // For status 1, the toast reports unlimited use when the unlimitedUse
                    // preference is 1. Otherwise it reports the count stored under "use".
                    if(languages.get(position).getStatus() == 1) {
                        AppPreferences preferences = ScreenUtils.getPreferences(context);
                        int unlimitedUse = preferences.getInt("unlimitedUse");
                        int currentUse = preferences.getInt("use");
                        if(unlimitedUse ==1){
                            Toast.makeText(context, context.getResources().getString(R.string.you_can_use_all_language_unlimited), Toast.LENGTH_SHORT).show();
                        }else Toast.makeText(context, context.getResources().getString(R.string.you_have)+" "+currentUse+" "+ context.getResources().getString(R.string.times_to_use_special_languages), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Reached for status -1 and for any status other than 0 or 1.
                    Toast.makeText(context, context.getResources().getString(R.string.please_download_this_language), Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.languageName.setText(languages.get(position).getText());

        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again on click, even though the icon is visible only for status -1.
                if (languages.get(position).getStatus() == -1) {

                    PermissionListener permissionListener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // The download starts only after WRITE_EXTERNAL_STORAGE is granted.
                            // The denied callback does nothing here.
                            LanguageDownloadTask languageDownloadTask = new LanguageDownloadTask(context, languages.get(position).getText());
                            languageDownloadTask.execute();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                        }
                    };

                    TedPermission.with(context)
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage(context.getResources().getString(R.string.warning_permisstion))
                            .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .check();

                }
            }
        });

        holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity with openPurchase set to 1. CLEAR_TASK with NEW_TASK finishes
                // the activities already in that task before MainActivity starts.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("openPurchase", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }


    class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView languageName;
        private ImageView checkedIcon;
        private ImageView downloadIcon;
        private Button purchaseButton;

        LanguageViewHolder(View itemView) {
            super(itemView);


            languageName = (TextView) itemView.findViewById(R.id.custom_lv_tv_language);
            checkedIcon = (ImageView) itemView.findViewById(R.id.custom_lv_img_checked);
            downloadIcon = (ImageView) itemView.findViewById(R.id.img_download);
            purchaseButton = (Button) itemView.findViewById(R.id.btn_purchase);
        }
    }
}
