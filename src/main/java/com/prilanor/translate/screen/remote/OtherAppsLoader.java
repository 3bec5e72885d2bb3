/*
 * Fetches the other-apps list as JSON and hands it to the Callback given at construction. Each
 * call to fetchOtherApps builds a new OkHttp client and Retrofit instance, creates an
 * OtherAppsService and queues its single GET asynchronously. A response of any status goes to
 * onAppsLoaded, and a network or conversion failure goes to onError; with a null listener both are
 * dropped.
 */
package com.prilanor.translate.screen.remote;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OtherAppsLoader {
    Callback listener;

    public OtherAppsLoader(Callback listener) {
        this.listener = listener;
    }

    public void fetchOtherApps() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the full request and response bodies on every fetch.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://raw.githubusercontent.com/example-dev/SaveCode/master/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        OtherAppsService apiService = retrofit.create(OtherAppsService.class);
        Call<List<AppInfo>> call = apiService.getOtherApps();

        call.enqueue(new retrofit2.Callback<List<AppInfo>>() {
            @Override
            public void onResponse(Call<List<AppInfo>> call, Response<List<AppInfo>> response) {
                if (listener != null) {
                    // For a non-2xx status Retrofit's body() is null, so onAppsLoaded can receive
                    // null instead of a list.
                    listener.onAppsLoaded(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<AppInfo>> call, Throwable t) {
                if (listener != null) {
                    listener.onError(t);
                }
            }
        });
    }

    public interface Callback {
        void onAppsLoaded(List<AppInfo> apps);

        void onError(Throwable error);
    }
}
