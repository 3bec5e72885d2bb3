/*
 * Retrofit declarations for the OCR web service's multipart parse/image upload; each sends the
 * apikey header along with the image part and a language code part.
 */
package com.prilanor.translate.screen.ocr;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface OcrApi {
    @Multipart
    @Headers("apikey: OCR_SPACE_API_KEY")
    @POST("parse/image")
    Call<OcrResponse> parseImage(@Part MultipartBody.Part image,
                                 @Part("language") RequestBody language,
                                 @Part("isOverlayRequired") RequestBody isOverlayRequired);

    /**
     * The same upload without isOverlayRequired; OcrRecognizer uses it when vertical text is off
     * and then reads only ParsedText from the reply.
     */
    @Multipart
    @Headers("apikey: OCR_SPACE_API_KEY")
    @POST("parse/image")
    Call<OcrResponse> parseImage(@Part MultipartBody.Part image,
                                 @Part("language") RequestBody language
    );
}
