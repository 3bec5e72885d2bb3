/*
 * Supplies LanguageItem rows with a flag icon and a name, for both the closed spinner and its
 * drop-down list. Small mode inflates a compact layout and hides the name, leaving only the icon.
 */
package com.prilanor.translate.screen.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.translate.screen.model.LanguageItem;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
    private boolean smallMode;

    public LanguageAdapter(Context context, ArrayList<LanguageItem> languageList, boolean smallModeValue) {
        // Resource id 0 is passed because createView inflates its own layouts; smallMode is fixed
        // for the adapter's lifetime.
        super(context, 0, languageList);
        smallMode = smallModeValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return createView(position, convertView, parent);

    }

    private View createView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused without re-inflation; because smallMode never changes, it
        // always has the layout for this adapter's mode.
        if (convertView == null) {
            if(smallMode) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.custom_spinner_translation_small, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.custom_spinner_translation, parent, false);
            }
        }

        ImageView imageViewFlag = convertView.findViewById(R.id.image_view_flag);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        LanguageItem currentItem = getItem(position);

        // A null item leaves a recycled view showing whatever it displayed before.
        if (currentItem != null) {
            imageViewFlag.setImageResource(currentItem.getIconResId());
            textViewName.setText(currentItem.getName());
            // Visibility is set on every bind, so the name is hidden in small mode whatever the
            // inflated layout declares.
            if(smallMode) {
                textViewName.setVisibility(View.GONE);
            } else {
                textViewName.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


}
