/*
 * url() cuts the fixed URL from the first slash after "://" onward; with no such slash the path
 * becomes "/". Trailing slashes are stripped from the property value before the path is appended,
 * so "X/" and the path "/a?q=1" give "X/a?q=1".
 */
package com.prilanor.translate.screen.remote;

/**
 * The one setting that points the code's fixed server addresses at another server: when the
 * system property "app.server" (e.g. "http://127.0.0.1:45678") is set, url() puts it in place of
 * the scheme and host (and port) of a fixed URL, keeping the path and query; unset, the fixed URL
 * stands as written.
 */
public class ServerSetting {
    public static String url(String fixedUrl) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) {
            return fixedUrl;
        }
        int hostStart = fixedUrl.indexOf("://") + 3;
        int pathStart = fixedUrl.indexOf('/', hostStart);
        String path = pathStart < 0 ? "/" : fixedUrl.substring(pathStart);
        return server.replaceAll("/+$", "") + path;
    }
}
