/*
 * Shows an image search for the looked-up word in a WebView with JavaScript on. onCreateView sets
 * the search address and then calls loadWord, which needs it to be set. Every link the page
 * follows is loaded inside the same WebView.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilanor.translate.screen.ScreenUtils;
import com.translate.onscreen.transphotos.R;

public class ImageMeanFragment extends Fragment {
    WebView webView;
    View rootView;
    TextView noInternetView;
    String searchUrl;
    ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_mean, container, false);
        webView = rootView.findViewById(R.id.fragment_online_mean_wv_mean);
        noInternetView = rootView.findViewById(R.id.tv_no_internet);
        loadingBar = rootView.findViewById(R.id.fragment_bab_la_pb_loading);
        // The word is URL-encoded and appended right after "q=".
        searchUrl = "https://www.google.com/";
        searchUrl += "search?tbm=isch&q=";
        loadWord(ScreenUtils.lookupWord);
        return rootView;
    }

    public void loadWord(String string) {
        // Only visibility depends on the network check; the load below runs either way.
        if (ScreenUtils.isNetworkAvailable(getContext())){
            noInternetView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        else {
            noInternetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading the link in this view and returning true keeps taps inside this WebView instead
        // of passing them elsewhere.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Uri.encode turns spaces and reserved characters into percent escapes, so "ice cream"
        // becomes "ice%20cream".
        webView.loadUrl(searchUrl + Uri.encode(string));
        ScreenUtils.setupWebProgressBar(webView, loadingBar);
    }

}
