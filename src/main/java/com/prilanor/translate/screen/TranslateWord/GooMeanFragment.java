/*
 * Shows the looked-up word and its dictionary entries as a list fetched through Translator rather
 * than as a web page. onCreateView builds the Translator with this fragment as its callback,
 * starts the banner ad and calls loadWord. The result arrives later in onResults, which hides the
 * loading bar and fills the RecyclerView. The loading bar is hidden only in onResults, and the
 * other callback methods change nothing on screen.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TranslateText.MeaningAdapter;
import com.prilanor.translate.screen.translate.TranslateCallback;
import com.prilanor.translate.screen.translate.Translator;
import com.prilanor.translate.screen.translate.model.DictionaryEntry;
import com.translate.onscreen.transphotos.R;

import java.util.List;

public class GooMeanFragment extends Fragment implements TranslateCallback {
    RecyclerView resultList;
    View rootView;
    ProgressBar loadingBar;
    Translator translator;
    AdView adView;
    TextView wordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_goo, container, false);
        resultList = rootView.findViewById(R.id.fragment_goo_rcv_mean);
        loadingBar = rootView.findViewById(R.id.fragment_goo_pb_loading);
        wordView = rootView.findViewById(R.id.fragment_goo_tv_word);

        translator = new Translator(getContext(), this);
        adView = rootView.findViewById(R.id.fragment_goo_ad_banner_large);
        ScreenUtils.loadBannerAd(getContext(), adView);

        loadWord();
        return rootView;
    }

    public void loadWord() {
        String text = ScreenUtils.lookupWord;
        // The shared language names pass through ScreenUtils.languageNameToCode before reaching
        // translateGoogleList. The word itself is shown at once, before any result arrives.
        String sourceLang = ScreenUtils.languageNameToCode(ScreenUtils.lookupSourceLanguage);
        String targetLang = ScreenUtils.languageNameToCode(ScreenUtils.lookupTargetLanguage);
        wordView.setText(text);
        translator.translateGoogleList(text, sourceLang, targetLang);
    }

    @Override
    public void onResults(List<DictionaryEntry> entries) {
        loadingBar.setVisibility(View.GONE);

        // Each result builds a fresh adapter and layout manager rather than calling setItems on an
        // existing one.
        MeaningAdapter adapter = new MeaningAdapter(entries);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);
        resultList.setVisibility(View.VISIBLE);
    }

    /**
     * Single-string results are not shown on this screen.
     */
    @Override
    public void onResult(String result, String original) {

    }

    @Override
    public void onError(Exception e, String original) {

    }

    @Override
    public void onFailure(Throwable t, String original) {

    }

    @Override
    public void onSingleResult(String result) {

    }
}
