/*
 * Sends text to one of several online translation services, or hands it to the Google Translate
 * app, and reports the outcome through the TranslateCallback given at construction. translate
 * picks the engine from the stored "translation" preference. Each engine method builds its own
 * logging OkHttp client and Retrofit instance, enqueues one asynchronous call, and on success
 * passes the translated text plus a log string to onResult. An unreadable response mostly surfaces
 * as a NullPointerException and goes to onError, while transport failures go to onFailure. The
 * Microsoft and Baidu paths keep a key-slot index in preferences ("keyMicro", "keyBaidu"), advance
 * it after an unreadable response, and retry once.
 */
package com.prilanor.translate.screen.translate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.remote.ServerSetting;
import com.prilanor.translate.screen.translate.model.BaiduResponse;
import com.prilanor.translate.screen.translate.model.BaiduTranslation;
import com.prilanor.translate.screen.translate.model.DictionaryEntry;
import com.prilanor.translate.screen.translate.model.MicrosoftRequest;
import com.prilanor.translate.screen.translate.model.MicrosoftResponse;
import com.prilanor.translate.screen.translate.model.MyMemoryResponse;
import com.prilanor.translate.screen.translate.model.YandexResponse;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Translator {
    /**
     * Read inside the Retrofit callbacks when each response arrives, after the method that made
     * the request has already returned.
     */
    TranslateCallback callback;
    /**
     * Used for preferences, network checks, the device id, resources and starting activities. The
     * Translate app is started with FLAG_ACTIVITY_NEW_TASK, so a context that is not an Activity
     * also works there.
     */
    Context context;

    public Translator(Context context, TranslateCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    /**
     * Translates with the engine stored as "translation". 0, 1, 3, 4 and 5 are named. Any other
     * value, 2 included, falls through to translateMemory.
     */
    public void translate(String text, String sourceLanguage, String targetLanguage, String sourceLanguageCode, String targetLanguageCode) {
        // The preference is read on every call, so a changed engine takes effect on the next
        // translation without recreating the Translator.
        int translationMode = ScreenUtils.getPreferences(context).getInt("translation");
        if (translationMode == 0) {
            translateGoogle(text, sourceLanguageCode, targetLanguageCode);
        } else if (translationMode == 1) {
            // This is not a network call. The text is handed to the Google Translate app, and the
            // callback only hears back when that app is missing.
            shareToGoogleTranslate(text, sourceLanguageCode, targetLanguageCode);
        } else if (translationMode == 3) {
            // retry true allows one more attempt with the next key slot if the response cannot be
            // read.
            translateMicrosoft(text, sourceLanguageCode, targetLanguageCode, true);
        } else if (translationMode == 4) {
            translateYandex(text, sourceLanguageCode, targetLanguageCode);
        } else if (translationMode == 5) {
            // Baidu gets the language names rather than the codes, because translateBaidu maps
            // names to its own codes with toLanguageCode.
            translateBaidu(text, sourceLanguage, targetLanguage, true);
        } else {
            translateMemory(text, sourceLanguageCode, targetLanguageCode);
        }
    }

    public void translateMicrosoft(final String text, final String from, final String to, final boolean retry) {
        // This log string goes to the callback with each outcome. For from "en", to "de" and text
        // "hi" it is "getDataMicrosoft en-de --- hi".
        final String result = "getDataMicrosoft " + from + "-" + to + " --- " + text;
        String fromCode = from;
        // Any source code containing "auto" is sent as an empty from value instead of being passed
        // through.
        if (fromCode.contains("auto"))
            fromCode = "";

        // A new client and Retrofit instance are built on every call, and nothing is reused
        // between requests.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://api.cognitive.microsofttranslator.com/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApi httpService = retrofit.create(TranslateApi.class);
        String key = "";
        // The stored "keyMicro" slot selects the subscription key. Rotation keeps it between 0 and
        // 4; slot 0 and any unmatched value keep the initial key.
        if (ScreenUtils.getPreferences(context).getInt("keyMicro")==1) {
            key = "";
        } else if (ScreenUtils.getPreferences(context).getInt("keyMicro") == 2){
            key = "";
        } else if (ScreenUtils.getPreferences(context).getInt("keyMicro") == 3){
            key = "";
        } else if (ScreenUtils.getPreferences(context).getInt("keyMicro") == 4) {
            key = "";
        }
        // Final copies are needed for the anonymous callback. The retry passes finalFromCode,
        // which is already blank for auto, so the auto check leaves it unchanged.
        final String finalFromCode = fromCode;
        final String finalKey = key;
        // The text goes as a one-element JSON body list, so the response list has one entry and
        // its first translation is read.
        httpService.translateMicrosoft(fromCode,to, finalKey,"application/json",Collections.singletonList(new MicrosoftRequest(text))).enqueue(new Callback<List<MicrosoftResponse>>() {
            @Override
            public void onResponse(Call<List<MicrosoftResponse>> call, Response<List<MicrosoftResponse>> response) {
                try {
                    // A null anywhere in this chain, such as a null body on an HTTP error status,
                    // throws NullPointerException. That exception is what leads to the
                    // key-rotation branch.
                    Log.e("","response micro: "+response.body().get(0).getTranslations().get(0).getText());
                    String data = response.body().get(0).getTranslations().get(0).getText();
                    callback.onResult(data, result + " === " + data);
                } catch (NullPointerException e) {
                    Log.e("", "response micro error: .....");
                    // Key rotation and retry only happen when a network is available; otherwise
                    // onError is called at once.
                    if (ScreenUtils.isNetworkAvailable(context)) {
                        // rotate to the next key slot and retry once
                        int key = ScreenUtils.getPreferences(context).getInt("keyMicro");
                        // Slots cycle 0, 1, 2, 3, 4, 0: at 4 the index wraps to 0, otherwise it
                        // advances, so 2 becomes 3.
                        if (key >= 4) {
                            ScreenUtils.getPreferences(context).putInt("keyMicro", 0);
                        } else {
                            ScreenUtils.getPreferences(context).putInt("keyMicro", key + 1);
                        }
                        // The retry passes false, so a second unreadable response still advances
                        // the slot but then calls onError. This caps each translation at two
                        // requests.
                        if (retry) {
                            translateMicrosoft(text, finalFromCode, to, false);
                        } else {
                            callback.onError(e, result);
                        }
                    } else {
                        callback.onError(e, result);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MicrosoftResponse>> call, Throwable t) {
                // Transport failures, such as no connection, a timeout or a body that cannot be
                // converted, skip rotation and retry.
                Log.e("","error micro: "+t.getMessage());
                callback.onFailure(t, result);
            }
        });
    }

    //    Yandex
    public void translateYandex(final String text, final String from, final String to) {
        final String result = "getDataYandex "+from+"-"+to + " --- " + text;
        // Yandex takes a single lang parameter: "en-de" for a pair, or only the target, such as
        // "de", when the source contains "auto".
        String source = from+"-"+to;
        if (from.contains("auto")) {
            source = to;
        }
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://translate.yandex.net/api/v1.5/tr.json/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApi httpService = retrofit.create(TranslateApi.class);
        httpService.translateYandex(text,source).enqueue(new Callback<YandexResponse>() {
            @Override
            public void onResponse(Call<YandexResponse> call, Response<YandexResponse> response) {
                try {
                    Log.e("","response yan: "+response.body().getText().get(0));
                    // The first element of the returned text list is taken as the translation. A
                    // missing body or list ends in onError through the catch below.
                    String data = response.body().getText().get(0);
                    callback.onResult(data, result+" === "+data);
                } catch (NullPointerException e) {
                    Log.e("", "response yan eror: .....");
                    callback.onError(e, result);
                }
            }

            @Override
            public void onFailure(Call<YandexResponse> call, Throwable t) {
                Log.e("","error yan: "+t.getMessage());
                callback.onFailure(t, result);
            }
        });
    }

    //    Google
    public void translateGoogle(final String text, final String from, final String to) {
        final String result = "getDataGoo "+from+"-"+to+" --- "+text;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://translate.googleapis.com/translate_a/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApi httpService = retrofit.create(TranslateApi.class);

        // dt "t" asks for translated sentences. The first element of the response is an array of
        // segments, and each segment holds one translated piece.
        httpService.translateGoogle(from, to, "t", text,"UTF-8","UTF-8").enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                try {
                    String finalResult = "";
                    JsonArray jsonArray = null;
                    try {
                        // Any failure reading the first element, such as a null body or a
                        // non-array value, is logged to Crashlytics with the request details and
                        // ends with onError.
                        jsonArray = (JsonArray) response.body().get(0);
                    } catch (Exception e) {
                        Crashlytics.log("text:" + text + " from:" + from + "" + to);
                        Crashlytics.logException(e);
                        callback.onError(e,result);
                        return;
                    }

                    // Each segment's first element is the translated piece as a JSON string
                    // literal, with its quotes still included.
                    for (int i = 0; i <jsonArray.size() ; i++) {
                        JsonArray array1 = (JsonArray) jsonArray.get(i);
                        // A length above 2 skips empty literals, since "" alone is two characters.
                        // The substring strips the surrounding quotes, so the literal "Hallo" adds
                        // Hallo.
                        if (array1.get(0).toString().length() > 2) {
                            finalResult += array1.get(0).toString().substring(1, array1.get(0).toString().length() - 1);
                        }

                    }

                    Log.e("","response goo: "+finalResult);

                    // toString kept JSON escapes, so escaped newlines become real line breaks and
                    // the remaining backslashes are dropped. The order matters: removing
                    // backslashes first would leave a bare n where each break was.
                    finalResult = finalResult.replace("\\n","\n").replace("\\","");
                    callback.onResult(finalResult, result+"==="+finalResult);
                } catch (NullPointerException e) {
                    Log.e("","response goo error: .....");
                    callback.onError(e, result);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e("","error goo: "+t.getMessage());
                callback.onFailure(t, result);
            }
        });

    }

//    MyMemory
    public void translateMemory(final String text, final String from, final String to) {
        final String result = "getDataMemory "+from+"-"+to+" --- "+text;
        // Line breaks are replaced by the marker "(123)" before sending and restored in the reply,
        // so multi-line text keeps its breaks.
        String textget = text.replace("\n","(123)");
        String froml = from; if (from.equals("")) {froml = ""; }
        String tol = to; if (to.equals("")) {tol = ""; }
        String fromll = froml; if (froml.equals("")) {fromll = ""; }
        // MyMemory takes the language pair as "from|to", for example "en|de".
        String source = fromll+"|"+(tol.equals("") ? "" : tol);

        // MyMemory has no automatic source detection here. An "auto" source fails at once through
        // onError, and no request is sent.
        if (fromll.contains("auto")) {
            callback.onError(new RuntimeException("auto fail"), "auto detect, getMemeory");
        } else {
            // The device's ANDROID_ID is sent in the de parameter as part of an e-mail-style
            // string.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.url("https://api.mymemory.translated.net/"))
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            TranslateApi httpService = retrofit.create(TranslateApi.class);
            httpService.translateMemory(textget,source,""+deviceId+"@gmail.com").enqueue(new Callback<MyMemoryResponse>() {
                @Override
                public void onResponse(Call<MyMemoryResponse> call, Response<MyMemoryResponse> response) {
                    try {
                        // HTML entities for the apostrophe and the double quote in the reply are
                        // turned back into characters before the line-break marker is restored.
                        String translatedText = response.body().getResponseData().getTranslatedText().replace("&#39;", "\'").replace("&quot;", "\"");
                        translatedText = translatedText.replace("(123)","\n");
                        Log.e("","response memory: "+translatedText);
                        callback.onResult(translatedText, result+"==="+translatedText);
                    } catch (NullPointerException e) {
                        Log.e("","response memory error: .....");
                        callback.onError(e, result);
                    }
                }

                @Override
                public void onFailure(Call<MyMemoryResponse> call, Throwable t) {
                    Log.e("","error memory: "+t.getMessage());
                    callback.onFailure(t, result);
                }
            });
        }
    }

    // Share text in Google Translate App
    public void shareToGoogleTranslate(String text, String from, String to) {
        PackageManager pm;
        List<ResolveInfo> list;
        Intent share = new Intent();
        share.setType("text/plain");
        // Below Android M the text goes as a plain ACTION_SEND share. From M on, the code uses
        // ACTION_PROCESS_TEXT with EXTRA_PROCESS_TEXT, which that API level introduced.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            share.setAction(Intent.ACTION_PROCESS_TEXT);
            share.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
        }

        pm = context.getPackageManager();
        // Lists every activity that accepts the intent. Only those whose package name contains the
        // Translate app's package are used.
        list = pm.queryIntentActivities(share, 0);
        boolean found = false;
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.contains("com.google.android.apps.translate")) {
                // Setting the component sends the intent straight to that activity instead of
                // showing a chooser. If several activities match, each one is started.
                share.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(share);
                found = true;
            }
        }

        // When nothing matches, the user sees a toast and the callback also receives the same
        // message as both text and log string. Each step is guarded on its own, so if one throws,
        // the exception is logged to Crashlytics and the other still runs.
        if (!found) {
            try {
                Toast.makeText(context,context.getResources().getString(R.string.you_need_download_google_app),Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Crashlytics.logException(e);

            }
            try {
                callback.onResult(context.getResources().getString(R.string.you_need_download_google_app), context.getResources().getString(R.string.you_need_download_google_app));
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    // Baidu

    public void translateBaidu(final String text, final String from, final String to, final boolean retry) {
        // appid and key keep their initial values for slot 0 or any unmatched "keyBaidu" value.
        // Slots 1 to 3 each set their own pair.
        String appid = "";
        String key = "";

        if (ScreenUtils.getPreferences(context).getInt("keyBaidu")==1) {
            appid = "";
            key = "";
        } else if (ScreenUtils.getPreferences(context).getInt("keyBaidu") == 2){
            appid = "";
            key = "";
        } else if (ScreenUtils.getPreferences(context).getInt("keyBaidu") == 3){
            appid = "";
            key = "";
        }

        // The current time in milliseconds is the salt, so requests made in different milliseconds
        // get different signatures.
        String salt = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 hex of appid, text, salt and key joined in that order. The text is
        // hashed as given, before Retrofit URL-encodes the query.
        String sign = TextHasher.digestHex(appid+text+salt+key);
        // Display names are mapped to the codes Baidu expects, so "Japanese" becomes "jp". An
        // unlisted name gives null, and Retrofit leaves a null query parameter out of the URL.
        String fromCode = toLanguageCode(from);
        String toCode = toLanguageCode(to);

        // Unlike the other engines, this log string holds the language names rather than codes.
        final String result = "getdataBaidu "+from+"-"+to+" --- "+text;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://api.fanyi.baidu.com/api/trans/vip/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApi httpService = retrofit.create(TranslateApi.class);

        httpService.translateBaidu(text,fromCode,toCode,appid,salt,sign).enqueue(new Callback<BaiduResponse>() {
            @Override
            public void onResponse(Call<BaiduResponse> call, Response<BaiduResponse> response) {
                try {
                    // Each entry gets a newline in front, and replaceFirst then drops the leading
                    // one, so entries "a" and "b" give "a\nb". An empty list yields "", which
                    // still goes to onResult.
                    List<BaiduTranslation> translations = response.body().getTranslations();
                    String translationResult = "";
                    for (int i = 0; i < translations.size(); i++) {
                        translationResult += "\n" + translations.get(i).getText();
                    }
                    translationResult = translationResult.replaceFirst("\n","");
                    Log.e("","response baidu: "+translationResult);
                    callback.onResult(translationResult, result+"==="+translationResult);
                } catch (NullPointerException e) {
                    Log.e("", "response baidu error: .....");
                    if (ScreenUtils.isNetworkAvailable(context)) {
                        // rotate to the next key slot and retry once
                        int key = ScreenUtils.getPreferences(context).getInt("keyBaidu");
                        // Slots cycle 0, 1, 2, 3, 0: at 3 the index wraps to 0.
                        if (key >= 3) {
                            ScreenUtils.getPreferences(context).putInt("keyBaidu", 0);
                        } else {
                            ScreenUtils.getPreferences(context).putInt("keyBaidu", key + 1);
                        }
                        if (retry) {
                            // The retry passes the original names, so the salt, the sign and the
                            // new slot's appid and key are all computed again.
                            translateBaidu(text, from, to, false);
                        } else {
                            callback.onError(e, result);
                        }
                    } else {
                        callback.onError(e, result);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaiduResponse> call, Throwable t) {
                Log.e("","error baidu: "+t.getMessage());
                callback.onFailure(t, result);
            }
        });
    }

    //    Dictionary Google
    public void translateGoogleList(final String text, final String from, final String to) {
        final String result = "getDataGoo "+from+"-"+to+" --- "+text;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://translate.googleapis.com/translate_a/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApi httpService = retrofit.create(TranslateApi.class);

        // dt "bd" asks for dictionary data, which is read from the second element of the response
        // rather than the first.
        httpService.translateGoogle(from, to, "bd", text,"UTF-8","UTF-8").enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                List<DictionaryEntry> entries = new ArrayList<>();
                try {
                    JsonArray jsonArray;
                    try {
                        // If this read fails, the method returns without calling any callback
                        // method.
                        jsonArray =(JsonArray) response.body().get(1);
                    } catch (Exception e) {
                        return;
                    }

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonArray arr = (JsonArray) jsonArray.get(i);
                        if (arr != null) {
                            // An entry is skipped when its whole JSON text equals the code that
                            // languageNameToCode gives for from.
                            if (!arr.toString().equals(ScreenUtils.languageNameToCode(from))) {

                                // The first element is the word type and the second an array of
                                // words. The words are joined with "; ", keeping the trailing
                                // separator, and double quotes are removed. So "noun" with
                                // ["Haus","Heim"] becomes the type noun with the words Haus; Heim;
                                // .
                                String type = arr.get(0).toString();
                                JsonArray words = (JsonArray) arr.get(1);
                                String temp = "";
                                for (int j = 0; j <words.size(); j++) {
                                    temp += words.get(j).toString() + "; ";
                                }
                                type = type.replace("\"","");
                                temp = temp.replace("\"","");
                                entries.add(new DictionaryEntry(type, temp));
                            }
                        }
                    }

                    // The list is delivered even when it is empty. A NullPointerException while
                    // parsing is only logged, and transport failures below never reach the
                    // callback.
                    callback.onResults(entries);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e("","response goo error: .....");

                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e("","error goo: "+t.getMessage());
            }
        });

    }

    //    Google, third element of the response

    public void translateGoogleSingle(final String text, final String from, final String to) {
        // Sends the same request as translateGoogle but passes on only the third element of the
        // reply, through onSingleResult. Errors are only logged or ignored, so the callback hears
        // nothing on failure.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerSetting.url("https://translate.googleapis.com/translate_a/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        TranslateApi httpService = retrofit.create(TranslateApi.class);

        httpService.translateGoogle(from, to, "t", text,"UTF-8","UTF-8").enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                try {
                    String data = "";
                    try {
                        // get(2) on an array with fewer elements throws, and the method then ends
                        // quietly.
                        data = response.body().get(2).toString();
                    } catch (Exception e) {
                        return;
                    }
                    // A string element such as "en" becomes en. If the element is an array, every
                    // double quote inside it is removed as well.
                    data = data.replace("\"","");
                    callback.onSingleResult(data);
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                Log.e("","error goo: "+t.getMessage());
            }
        });

    }

    /**
     * Maps a display name, ignoring case, to the code translateBaidu sends. "Auto" gives "auto",
     * and any name not listed gives null. Several codes are not the two-letter forms; for example,
     * Korean is "kor" and French is "fra".
     */
    private String toLanguageCode(String language) {
        if (language.equalsIgnoreCase("Auto")) {
            return "auto";
        } else if (language.equalsIgnoreCase("Chinese - Simplified")) {
            return "zh";
        } else if (language.equalsIgnoreCase("English")) {
            return "en";
        } else if (language.equalsIgnoreCase("Japanese")) {
            return "jp";
        } else if (language.equalsIgnoreCase("Korean")) {
            return "kor";
        } else if (language.equalsIgnoreCase("French")) {
            return "fra";
        } else if (language.equalsIgnoreCase("Spanish")) {
            return "spa";
        } else if (language.equalsIgnoreCase("Thai")) {
            return "th";
        } else if (language.equalsIgnoreCase("Arabic")) {
            return "ara";
        } else if (language.equalsIgnoreCase("Russian")) {
            return "ru";
        } else if (language.equalsIgnoreCase("Portuguese")) {
            return "pt";
        } else if (language.equalsIgnoreCase("German")) {
            return "de";
        } else if (language.equalsIgnoreCase("Italian")) {
            return "it";
        } else if (language.equalsIgnoreCase("Greek")) {
            return "el";
        } else if (language.equalsIgnoreCase("Dutch")) {
            return "nl";
        } else if (language.equalsIgnoreCase("Polish")) {
            return "pl";
        } else if (language.equalsIgnoreCase("Bulgarian")) {
            return "bul";
        } else if (language.equalsIgnoreCase("Estonian")) {
            return "est";
        } else if (language.equalsIgnoreCase("Danish")) {
            return "dan";
        } else if (language.equalsIgnoreCase("Finnish")) {
            return "fin";
        } else if (language.equalsIgnoreCase("Czech")) {
            return "cs";
        } else if (language.equalsIgnoreCase("Romanian")) {
            return "rom";
        } else if (language.equalsIgnoreCase("Slovenian")) {
            return "slo";
        } else if (language.equalsIgnoreCase("Swedish")) {
            return "swe";
        } else if (language.equalsIgnoreCase("Hungarian")) {
            return "hu";
        } else if (language.equalsIgnoreCase("Chinese - Traditional")) {
            return "cht";
        } else if (language.equalsIgnoreCase("Vietnamese")) {
            return "vie";
        } else {
            return null;
        }
    }
}
