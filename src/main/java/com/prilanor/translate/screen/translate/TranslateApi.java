/*
 * Declares the Retrofit HTTP endpoints for five translation services. Each method returns a Call
 * that Translator enqueues on a Retrofit instance built with that service's base URL. The relative
 * paths here resolve against that URL, so each method only reaches its service through the
 * Retrofit instance built for it. Translator creates a new instance for every request.
 */
package com.prilanor.translate.screen.translate;

import com.google.gson.JsonArray;
import com.prilanor.translate.screen.translate.model.BaiduResponse;
import com.prilanor.translate.screen.translate.model.MicrosoftRequest;
import com.prilanor.translate.screen.translate.model.MicrosoftResponse;
import com.prilanor.translate.screen.translate.model.MyMemoryResponse;
import com.prilanor.translate.screen.translate.model.YandexResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * translateGoogle serves several Translator methods: dt "t" asks for sentence translation and "bd"
 * for dictionary data. translateMicrosoft sends its text as a JSON body list and the subscription
 * key as a header. translateBaidu expects a salt and a signature computed by the caller.
 */
public interface TranslateApi {

//Yandex
    @GET("translate")
    Call<YandexResponse> translateYandex(@Query("text") String text, @Query("lang") String lang);


//Google

    @GET("single?client=gtx")
    Call<JsonArray> translateGoogle(@Query("sl") String langs, @Query("tl") String langt,
                            @Query("dt") String dt, @Query("q") String text,
                            @Query("ie") String ie, @Query("oe") String oe);

// Memory

    @GET("get?")
    Call<MyMemoryResponse> translateMemory(@Query("q") String text, @Query("langpair") String source,
                                          @Query("de") String phone
    );

//  Microsoft

    @POST("translate?api-version=3.0")
    Call<List<MicrosoftResponse>> translateMicrosoft(@Query("from") String from,
                                            @Query("to") String to,
                                            @Header("Ocp-Apim-Subscription-Key") String key,
                                            @Header("Content-Type") String contentType,
                                            @Body List<MicrosoftRequest> text
    );


    // Baidu
    @GET("translate?")
    Call<BaiduResponse> translateBaidu(@Query("q") String query,
                                    @Query("from") String from,
                                    @Query("to") String to,
                                    @Query("appid") String appid,
                                    @Query("salt") String salt,
                                    @Query("sign") String sign
    );
}
