/*
 * Receives Translator outcomes: translated text, dictionary entries, or a failure together with a
 * string describing the request.
 */
package com.prilanor.translate.screen.translate;

import com.prilanor.translate.screen.translate.model.DictionaryEntry;

import java.util.List;

public interface TranslateCallback {
    void onResult(String text, String result);

    void onFailure(Throwable t, String result);

    void onError(Exception e, String result);

    void onResults(List<DictionaryEntry> list);

    void onSingleResult(String result);
}
