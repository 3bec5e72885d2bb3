/*
 * Keeps a set of blocked host names read from a bundled asset list, and answers whether a URL's
 * host or any of its parent domains is in that set. preloadBlockedHosts must run first: it fills
 * the static set on a background task, and until that task finishes, lookups see only the hosts
 * read so far. emptyResponse supplies an empty text body that can be returned in place of a
 * blocked resource.
 */
package com.prilanor.translate.screen.TranslateWord;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;

import okio.BufferedSource;
import okio.Okio;

public class AdBlocker {
    private static final Set<String> blockedHosts = new HashSet<>();

    static void preloadBlockedHosts(final Context context) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // An unreadable asset is ignored, and the set keeps whatever lines were read
                    // before the error, possibly none.
                    readHostList(context);
                } catch (IOException ignored) {
                }
                return null;
            }
        };

        task.execute();
    }

    private static void readHostList(Context context) throws IOException {
        InputStream inputStream = context.getAssets().open("pgl.yoyo.org.txt");
        BufferedSource buffer = Okio.buffer(Okio.source(inputStream));

        String host;
        while ((host = buffer.readUtf8Line()) != null) {
            blockedHosts.add(host);
        }
        buffer.close();
        inputStream.close();
    }

    public static boolean isBlockedUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for text it cannot read as an http or https URL, and that
        // becomes an empty host, which never matches.
        return matchesBlockedDomain(httpUrl != null ? httpUrl.host() : "");
    }

    // Checks the host and then each of its parent domains against the list
    private static boolean matchesBlockedDomain(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int index = host.indexOf(".");
        if (index < 0) {
            return false;
        }
        // For "ads.example.com" this checks "ads.example.com", then "example.com", then stops at
        // "com" because it has no dot, so a bare top-level label is never looked up.
        return blockedHosts.contains(host) || ((index + 1) < host.length() && AdBlocker.matchesBlockedDomain(host.substring(index + 1)));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
    }
}
