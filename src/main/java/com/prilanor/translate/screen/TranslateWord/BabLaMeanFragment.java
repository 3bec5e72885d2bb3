/*
 * Shows a bilingual dictionary page for the looked-up word in a WebView, building the page address
 * from the shared source and target language names in ScreenUtils. onCreateView inflates the
 * views, builds the base address into url, then calls loadWord, which needs url to be set first.
 * loadWord shows either the WebView or the no-internet message, installs a client that blocks ad
 * requests, and appends the word to url.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

import java.util.HashMap;
import java.util.Map;

public class BabLaMeanFragment extends Fragment {
    WebView webView;
    View rootView;
    TextView noInternetView;
    ProgressBar loadingBar;
    String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bab_la_mean, container, false);
        webView = rootView.findViewById(R.id.fragment_bab_la_wv_mean);
        noInternetView = rootView.findViewById(R.id.tv_no_internet);
        loadingBar = rootView.findViewById(R.id.fragment_bab_la_pb_loading);
        String sourceLang = ScreenUtils.lookupSourceLanguage;
        String targetLang = ScreenUtils.lookupTargetLanguage;
        // Any language name that contains "Chinese" is reduced to just "Chinese", so every Chinese
        // variant maps to one path segment.
        if(sourceLang.contains("Chinese")) sourceLang = "Chinese";
        if(targetLang.contains("Chinese")) targetLang = "Chinese";
        // The word's language comes first. Source "English" and target "Spanish" give "english-spanish".
        // Spaces inside a name are kept.
        String lang = sourceLang + "-" + targetLang;
        lang = lang.toLowerCase();
        url = "https://en.bab.la/dictionary/" + lang + "/";

        Log.e("language", "lingea lang:" + lang);
        loadWord(ScreenUtils.lookupWord);
        return rootView;
    }

    public void loadWord(String string) {
        // The page is loaded even when the network check fails; only which view is visible
        // changes.
        if (ScreenUtils.isNetworkAvailable(getContext())){
            noInternetView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        else {
            noInternetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDefaultFontSize(15);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; rv:13.0) Gecko/20100101 Firefox/12");
        webView.setWebViewClient(new WebViewClient() { // block ads
            // Cache of block decisions keyed by full request URL, so AdBlocker.isBlockedUrl runs
            // once per distinct URL; each loadWord call comes with a new cache.
            private Map<String, Boolean> blockCache = new HashMap<>();
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String urlWeb) {
                boolean isBlocked = (blockCache.containsKey(urlWeb)) ?
                        blockCache.get(urlWeb) : AdBlocker.isBlockedUrl(urlWeb);
                if (!blockCache.containsKey(urlWeb)) blockCache.put(urlWeb, isBlocked);

                // A blocked request gets AdBlocker's empty response instead of the real resource;
                // all others fall through to the default handling.
                return isBlocked ? AdBlocker.emptyResponse()
                        : super.shouldInterceptRequest(view, urlWeb);
            }
        });
        webView.loadUrl(url + string);
        ScreenUtils.setupWebProgressBar(webView, loadingBar);
    }
}
