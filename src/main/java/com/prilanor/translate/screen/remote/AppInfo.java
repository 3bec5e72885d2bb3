/*
 * Gson model for one entry of the other-apps list fetched by OtherAppsLoader. Each field is filled
 * from the JSON key of the same name and exposed only through a getter. A missing key leaves a
 * String field null and countShowDialog at 0.
 */
package com.prilanor.translate.screen.remote;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("imageURL")
    private String imageURL;

    @SerializedName("appName")
    private String appName;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("detail")
    private String detail;

    @SerializedName("languageTarget")
    private String languageTarget;

    @SerializedName("countShowDialog")
    private int countShowDialog;

    public String getImageURL() {
        return imageURL;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDetail() {
        return detail;
    }

    public String getLanguageTarget() {
        return languageTarget;
    }

    public int getCountShowDialog() {
        return countShowDialog;
    }
}
