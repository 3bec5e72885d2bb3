/*
 * Retrofit declaration of one GET to otherAppsApi that returns an AppInfo list.
 */
package com.prilanor.translate.screen.remote;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.List;

public interface OtherAppsService {
    @GET("otherAppsApi")
    Call<List<AppInfo>> getOtherApps();
}
