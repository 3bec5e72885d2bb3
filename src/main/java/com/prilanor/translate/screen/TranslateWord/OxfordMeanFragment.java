/*
 * Shows an English dictionary entry for the looked-up word in a WebView with ad requests blocked;
 * the language settings are not used. onCreateView fixes the base address and calls loadWord.
 * loadWord hyphenates the word, sets up the WebView and its blocking client, and loads the page.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class OxfordMeanFragment extends Fragment {
    WebView webView;
    View rootView;
    TextView noInternetView;
    ProgressBar loadingBar;
    String url;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_oxford_mean, container, false);
        webView = rootView.findViewById(R.id.fragment_online_mean_wv_mean);
        noInternetView = rootView.findViewById(R.id.tv_no_internet);
        loadingBar = rootView.findViewById(R.id.fragment_bab_la_pb_loading);
        // The address is English-only, so any source and target pair gives the same page.
        url = "https://www.oxfordlearnersdictionaries.com/definition/english/";
        loadWord(ScreenUtils.lookupWord);
        return rootView;
    }

    public void loadWord(String string) {
        if (ScreenUtils.isNetworkAvailable(getContext())){
            noInternetView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        else {
            noInternetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        // Spaces become hyphens, so "ice cream" loads the entry path "ice-cream"; other characters
        // are appended as they are.
        string = string.replace(" ", "-");
        // Unlike the Lingea and Bab.la pages, JavaScript is on here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(15);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; rv:13.0) Gecko/20100101 Firefox/12");
        webView.setWebViewClient(new WebViewClient() { // block ads
            // Caches each URL's block decision, true or false, so AdBlocker.isBlockedUrl runs once
            // per URL for this client.
            private Map<String, Boolean> blockCache = new HashMap<>();
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String urlWeb) {
                boolean isBlocked = (blockCache.containsKey(urlWeb)) ?
                        blockCache.get(urlWeb) : AdBlocker.isBlockedUrl(urlWeb);
                if (!blockCache.containsKey(urlWeb)) blockCache.put(urlWeb, isBlocked);

                // Blocked requests are answered with AdBlocker's empty response instead of being
                // fetched.
                return isBlocked ? AdBlocker.emptyResponse()
                        : super.shouldInterceptRequest(view, urlWeb);
            }
        });
        webView.loadUrl(url + string);
        ScreenUtils.setupWebProgressBar(webView, loadingBar);
    }
}
