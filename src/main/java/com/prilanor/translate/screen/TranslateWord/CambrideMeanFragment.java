/*
 * Shows a dictionary page for the looked-up word in a WebView. When the site sends the user back
 * to its bare language page, it tries once more with a plural ending removed. The language pair is
 * lowercased with spaces removed and forms baseUrl, and the client compares each navigation
 * against it. The one-element array retried is shared with the anonymous client, so at most one
 * stem retry happens per loadWord call.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

public class CambrideMeanFragment extends Fragment {
    WebView webView;
    View rootView;
    TextView noInternetView;
    ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cambride_mean, container, false);
        webView = rootView.findViewById(R.id.fragment_cambride_mean_wv_mean);
        noInternetView = rootView.findViewById(R.id.tv_no_internet);
        loadingBar = rootView.findViewById(R.id.fragment_bab_la_pb_loading);
        // This pair is only logged; loadWord builds its own.
        String lang = ScreenUtils.lookupSourceLanguage + "-" + ScreenUtils.lookupTargetLanguage;
        Log.e("language", "cambride lang:" + lang);
        loadWord(ScreenUtils.lookupWord);
        return rootView;
    }
    public void loadWord(String string) {
        String sourceText = ScreenUtils.lookupWord;
        String sourceLanguage = ScreenUtils.lookupSourceLanguage;
        String targetLanguage = ScreenUtils.lookupTargetLanguage;
        // Every space is removed before lowercasing. Source "English" and target "Spanish" give
        // "english-spanish".
        String lang = (sourceLanguage + "-" + targetLanguage).trim().replace(" ", "");
        lang = lang.toLowerCase();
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
        // An array is used because the anonymous client can only capture effectively final locals,
        // yet it must flip this flag.
        Boolean[] retried = {false};
        // The word is appended after the trailing slash without encoding.
        String baseUrl = "https://dictionary.cambridge.org/dictionary/" + lang + "/";
        Log.e("mmm", baseUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                // Any navigation other than the bare language page is loaded in this WebView and
                // logged through ScreenUtils.logTranslateWordError.
                if(!s.equals(baseUrl)) {
                    view.loadUrl(s);
                    ScreenUtils.logTranslateWordError("url 1: " + baseUrl + sourceText + "....." + s);
                    return true;
                }else {
                    // word not found: retry without a plural "es" ending
                    if(sourceText.length() > 3 && !retried[0]) {
                        // The last four characters are taken so that "ches", "shes" and "sses" fit;
                        // the length check above keeps the substring in range. "boxes" has the
                        // ending "oxes", which contains "xes". A word such as "houses" ends in
                        // "ses" but not "sses", and takes the plain "s" retry below.
                        String ending = sourceText.substring(sourceText.length() - 4);
                        if (ending.contains("oes") || ending.contains("sses") || ending.contains("xes")
                                || ending.contains("ches") || ending.contains("shes")) {
                            // Dropping two characters removes "es": "boxes" becomes "box" and
                            // "churches" becomes "church".
                            String stem = sourceText.substring(0, sourceText.length() - 2);
                            view.loadUrl(baseUrl + stem);
                            Log.e("mmm","url:" + s);
                            // Setting the flag stops any further retry, so a second redirect to
                            // the bare page falls through to the return false below and loads as
                            // it is.
                            retried[0] = true;
                            ScreenUtils.logTranslateWordError("url 2 es:" + baseUrl + sourceText + "....." + baseUrl + stem);
                            return true;
                        }
                    }
                    // otherwise retry without a plural "s" ending
                    if (sourceText.length() > 1 && !retried[0]){
                        String lastLetter = sourceText.substring(sourceText.length() -1);
                        if (lastLetter.equalsIgnoreCase("s")) {
                            String stem = sourceText.substring(0, sourceText.length() - 1);
                            view.loadUrl(baseUrl + stem);
                            retried[0] = true;
                            ScreenUtils.logTranslateWordError("url 3 s" + baseUrl + sourceText + "....." + baseUrl + stem);
                            return true;
                        }
                    }
                }
                Log.e("mmm","url:" + s);
                // Returning false lets the WebView load the bare language page itself.
                return false;
            }
        });
        // These settings come after the earlier ones in this method, so the page loads with
        // JavaScript on and a default font size of 14.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(14);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; rv:13.0) Gecko/20100101 Firefox/12");
        webView.loadUrl(baseUrl + sourceText);
        ScreenUtils.setupWebProgressBar(webView, loadingBar);
    }

}
