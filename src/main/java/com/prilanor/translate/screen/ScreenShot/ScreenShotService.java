/*
 * Runs while the overlay feature is on: onCreate sets ScreenUtils.isProcessing, posts true on
 * EventBus and adds a draggable floating icon, and onDestroy undoes each of these. A tap, or a
 * double tap when cbDoubleTap is set, adds a full-screen selection window. The dragged rectangle
 * goes to ScreenCapture, which answers later with a BitmapHolder event. That bitmap goes to a new
 * OcrRecognizer, and its text goes to a new Translator along with the names and codes of the
 * selected languages. The text and the translation, or an error message, appear in one result
 * window that showResult builds on first use; every tap that leaves the panel closes it first.
 */
package com.prilanor.translate.screen.ScreenShot;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.prilanor.translate.screen.AppPreferences;
import com.prilanor.translate.screen.MainActivity;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TranslateWord.WordTranslateScrollActivity;
import com.prilanor.translate.screen.TransparentActivity;
import com.prilanor.translate.screen.model.BitmapHolder;
import com.prilanor.translate.screen.model.Placeholder;
import com.prilanor.translate.screen.ocr.OcrRecognizer;
import com.prilanor.translate.screen.translate.TranslateCallback;
import com.prilanor.translate.screen.translate.Translator;
import com.prilanor.translate.screen.translate.model.DictionaryEntry;
import com.translate.onscreen.transphotos.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Overlay service: a floating icon starts a region selection, the captured region is read by
 * OcrRecognizer, translated by Translator and shown in a result panel over the screen.
 */
public class ScreenShotService extends Service implements OcrRecognizer.TextCallback, TranslateCallback {

    /**
     * One manager adds and removes all three overlay windows: the icon, the selection and the
     * result.
     */
    WindowManager windowManager;
    /**
     * Created on the first selection with a non-zero area, then reused with a new crop region each
     * time.
     */
    ScreenCapture screenCapture;
    // Overlay views; null while not shown
    View floatingView;
    SelectionView selectionView;
    View resultView;
    /**
     * These are valid only while resultView is non-null; applySettings reads them without checks,
     * so callers check resultView first.
     */
    TextView tvSourceLanguage, tvTargetLanguage, tvSourceText, tvTranslation;
    WindowManager.LayoutParams floatingParams;
    /**
     * The last OCR text, stored by the OCR callbacks so that showResult can show it above the
     * translation.
     */
    String sourceText = "";
    // Selected region in screen pixels and the selection window's offset on screen
    int selectLeft, selectTop, selectRight, selectBottom, offsetX, offsetY;
    /**
     * Raw screen coordinates of the press that started the current drag; finishSelection pairs
     * them with the release point.
     */
    private float downX, downY;
    /**
     * 0 means no first tap is waiting for its second.
     */
    private long lastTapTime;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null lets no client bind.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other code can read isProcessing and the posted Boolean to know the overlay runs;
        // onDestroy sets false and posts false.
        ScreenUtils.isProcessing = true;
        EventBus.getDefault().post(true);
        EventBus.getDefault().register(this);
        // onResult and showResult later read ScreenUtils.selectedSourceLanguage and
        // selectedTargetLanguage without null checks; these calls run before any capture can
        // happen.
        ScreenUtils.getSelectedSourceLanguage(this);
        ScreenUtils.getSelectedTargetLanguage(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        showFloatingIcon();
    }

    private int overlayType() {
        // On Android O and later, overlay windows must use TYPE_APPLICATION_OVERLAY; older
        // versions take TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showFloatingIcon() {
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_icon, null);
        floatingParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        floatingParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The icon starts at the left edge, a third of the way down; on a 1920-pixel-high screen y
        // is 640.
        floatingParams.y = getResources().getDisplayMetrics().heightPixels / 3;
        // HandleClickAndMoveView takes over the gesture only once it moves, so a tap still
        // reaches the icon
        floatingView.findViewById(R.id.floating_icon_img).setOnClickListener(v -> onIconTap());
        floatingView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Centres the icon under the finger. For example, rawX 500 with a 120-pixel-wide
                // view gives x = 440.
                floatingParams.x = (int) event.getRawX() - v.getWidth() / 2;
                floatingParams.y = (int) event.getRawY() - v.getHeight() / 2;
                windowManager.updateViewLayout(floatingView, floatingParams);
            }
            // Returning true consumes every event that reaches this listener.
            return true;
        });
        windowManager.addView(floatingView, floatingParams);
    }

    private void onIconTap() {
        // cbDoubleTap: a second tap within the double-tap timeout starts the selection
        long now = SystemClock.uptimeMillis();
        // With cbDoubleTap off, every tap starts a selection. With it on and a 300 ms timeout,
        // taps at 1000 and 1200 ms start one, while taps at 1000 and 1400 ms only move lastTapTime
        // to 1400.
        if (!ScreenUtils.getPreferences(this).getBoolean("cbDoubleTap")
                || (lastTapTime > 0 && now - lastTapTime < ViewConfiguration.getDoubleTapTimeout())) {
            // Reset so that a third quick tap counts as a new first tap.
            lastTapTime = 0;
            startSelection();
        } else {
            lastTapTime = now;
        }
    }

    /**
     * Full-screen overlay; a drag draws the rectangle and the release captures it.
     */
    @SuppressLint("ClickableViewAccessibility")
    void startSelection() {
        // Only one selection window can exist, so a tap during a selection does nothing.
        if (selectionView != null) return;
        // An open result panel is closed first, which also makes the icon visible again.
        closeResult();
        selectionView = new SelectionView(this);
        selectionView.setBackgroundColor(getResources().getColor(R.color.service_selection_background));
        selectionView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The window's position on screen is read on every move and kept in offsetX
                    // and offsetY. SelectionView uses it to map raw coordinates into its own, and
                    // applySettings uses it later to place the panel.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    offsetX = location[0];
                    offsetY = location[1];
                    // min and max make the rectangle well-formed whatever the drag direction; a
                    // drag up and to the left still gives left < right.
                    selectionView.setBounds(Math.min(downX, event.getRawX()), Math.min(downY, event.getRawY()),
                            Math.max(downX, event.getRawX()), Math.max(downY, event.getRawY()), offsetX, offsetY);
                    selectionView.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // The release point, not the last move, fixes the final corner.
                    finishSelection(event.getRawX(), event.getRawY());
                    break;
            }
            return true;
        });
        // FLAG_NOT_FOCUSABLE leaves key input with the app beneath while the window still takes
        // touches. FLAG_LAYOUT_IN_SCREEN lays the window over the whole screen, so raw touch
        // coordinates match the screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(selectionView, params);
    }

    private void finishSelection(float upX, float upY) {
        // The float casts truncate toward zero.
        selectLeft = (int) Math.min(downX, upX);
        selectTop = (int) Math.min(downY, upY);
        selectRight = (int) Math.max(downX, upX);
        selectBottom = (int) Math.max(downY, upY);
        // The overlay is removed in every case, even for a zero-area tap.
        windowManager.removeView(selectionView);
        selectionView = null;
        // A tap without a drag gives equal edges (for example left = right = 312), so nothing is
        // captured and no panel appears.
        if (selectRight > selectLeft && selectBottom > selectTop) {
            // ScreenCapture posts the cropped picture as a BitmapHolder
            if (screenCapture == null) {
                screenCapture = new ScreenCapture(this, windowManager);
            }
            screenCapture.setCropRegion(selectLeft, selectTop, selectRight, selectBottom);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(BitmapHolder bitmapHolder) {
        // Runs on the main thread. A new recognizer handles each picture, and the service acts as
        // both its context and its callback.
        new OcrRecognizer(this, this).recognize(bitmapHolder.getBitmap());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(Placeholder placeholder) {
        // A Placeholder event re-reads the settings into an open panel; with no panel there are no
        // text views to style.
        if (resultView != null) {
            applySettings();
        }
    }

    // OCR result
    @Override
    public void onResult(String text) {
        // Stored before the empty check, so the panel also shows the whitespace-only text next to
        // the no_text message.
        sourceText = text;
        // For blank OCR output no translation request is made.
        if (text.trim().isEmpty()) {
            showResult(getResources().getString(R.string.no_text));
            return;
        }
        String sourceLanguage = ScreenUtils.selectedSourceLanguage.getName();
        String targetLanguage = ScreenUtils.selectedTargetLanguage.getName();
        // The Translator receives both the display names and the codes that languageNameToCode
        // derives from them.
        new Translator(this, this).translate(text, sourceLanguage, targetLanguage,
                ScreenUtils.languageNameToCode(sourceLanguage), ScreenUtils.languageNameToCode(targetLanguage));
    }

    // OCR error
    @Override
    public void onError(String message) {
        // Cleared so that the panel does not pair this error with the text of an earlier capture.
        sourceText = "";
        showResult(message);
    }

    // Translation result
    @Override
    public void onResult(String translatedText, String engineName) {
        showResult(translatedText);
        countAds();
    }

    @Override
    public void onFailure(Throwable t, String engineName) {
        // With no network the user sees no_internet; otherwise a generic retry message.
        if (!ScreenUtils.isNetworkAvailable(this)) {
            showResult(getResources().getString(R.string.no_internet));
        } else {
            showResult(getResources().getString(R.string.failed_please_try_again));
        }
    }

    @Override
    public void onError(Exception e, String engineName) {
        // The engine name and the exception go to Crashlytics; the user sees only the generic
        // message.
        Crashlytics.log(engineName);
        Crashlytics.logException(e);
        showResult(getResources().getString(R.string.failed_please_try_again));
    }

    /**
     * The dictionary callbacks do nothing in this service; the panel shows only the plain
     * translation.
     */
    @Override
    public void onResults(List<DictionaryEntry> list) {
    }

    @Override
    public void onSingleResult(String result) {
    }

    /**
     * Without removeAds each translation takes one from "ads"; at 0 MainActivity shows the
     * interstitial.
     */
    private void countAds() {
        AppPreferences preferences = ScreenUtils.getPreferences(this);
        if (preferences.getInt("removeAds") == 1) return;
        // For example, a stored 3 becomes 2 and nothing opens; a stored 1 becomes 0 and
        // MainActivity opens.
        int ads = preferences.getInt("ads");
        if (ads > 0) {
            preferences.putInt("ads", --ads);
        }
        // A stored value that is already 0 is not decremented and stays 0, so every later
        // translation opens MainActivity again.
        if (ads == 0) {
            preferences.putBoolean("isOpenAds", true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("openAds", 1);
            // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK; every
            // startActivity in this class sets it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shows the source text and the translation (or a message) in the result panel; a tap
     * outside the panel closes it.
     */
    void showResult(String translation) {
        // The window is inflated and added only once; later calls only refresh its texts and
        // settings.
        if (resultView == null) {
            resultView = LayoutInflater.from(this).inflate(R.layout.layout_result, null);
            tvSourceLanguage = resultView.findViewById(R.id.result_tv_language_source);
            tvTargetLanguage = resultView.findViewById(R.id.result_tv_language_target);
            tvSourceText = resultView.findViewById(R.id.result_tv_source_text);
            tvTranslation = resultView.findViewById(R.id.result_tv_translation);
            resultView.setOnClickListener(v -> closeResult());
            // Index 0 opens the source-language dialog and 1 the target one, passed on as the
            // intVariableName extra.
            tvSourceLanguage.setOnClickListener(v -> openLanguageDialog(0));
            tvTargetLanguage.setOnClickListener(v -> openLanguageDialog(1));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(resultView, params);
        }
        String sourceLanguage = ScreenUtils.selectedSourceLanguage.getName();
        String targetLanguage = ScreenUtils.selectedTargetLanguage.getName();
        tvSourceLanguage.setText(sourceLanguage);
        tvTargetLanguage.setText(targetLanguage);
        // The source words look up from source to target. The translation's words use the reverse
        // pair, so tapping a translated word looks it up back into the source language.
        tvSourceText.setText(wordSpans(sourceText, sourceLanguage, targetLanguage));
        tvTranslation.setText(wordSpans(translation, targetLanguage, sourceLanguage));
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick.
        tvSourceText.setMovementMethod(LinkMovementMethod.getInstance());
        tvTranslation.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped word from being tinted.
        tvSourceText.setHighlightColor(Color.TRANSPARENT);
        tvTranslation.setHighlightColor(Color.TRANSPARENT);
        // Applied on every show, so settings changed since the last panel take effect.
        applySettings();
    }

    /**
     * Saved textSize, resultWidth (tens of dp), textColor, cbHideSourceText, cbHideIcon and
     * cbPositionResult (at the selected region, else centred).
     */
    private void applySettings() {
        AppPreferences preferences = ScreenUtils.getPreferences(this);
        // The single-argument setTextSize reads the value as sp.
        tvSourceText.setTextSize(preferences.getInt("textSize"));
        tvTranslation.setTextSize(preferences.getInt("textSize"));
        tvSourceText.setTextColor(preferences.getInt("textColor"));
        tvTranslation.setTextColor(preferences.getInt("textColor"));
        tvSourceText.setVisibility(preferences.getBoolean("cbHideSourceText") ? View.GONE : View.VISIBLE);
        // The icon hides only while a panel is shown; closeResult always makes it visible again.
        floatingView.setVisibility(preferences.getBoolean("cbHideIcon") ? View.GONE : View.VISIBLE);

        Point size = new Point();
        // getRealSize includes the system bars, matching the raw coordinates stored from the
        // selection.
        windowManager.getDefaultDisplay().getRealSize(size);
        // For example, resultWidth 30 gives 300 dp, which is 600 px at density 2; on a
        // 1080-pixel-wide screen the width stays 600, and it never exceeds the screen width.
        int width = Math.min((int) ScreenUtils.dpToPixels(preferences.getInt("resultWidth") * 10, this), size.x);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (preferences.getBoolean("cbPositionResult")) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The margin is clamped so the panel stays on screen. With selectLeft 900, offsetX 0,
            // a 1080-pixel screen and a 600-pixel panel, it becomes min(900, 480) = 480; a
            // negative value becomes 0.
            params.leftMargin = Math.max(0, Math.min(selectLeft - offsetX, size.x - width));
            // Only the top is clamped, at 0; the panel can extend below the screen.
            params.topMargin = Math.max(0, selectTop - offsetY);
        } else {
            params.gravity = Gravity.CENTER;
        }
        // The new size and gravity go on the inner panel; the full-screen root stays as it is.
        resultView.findViewById(R.id.result_ll_panel).setLayoutParams(params);
    }

    void closeResult() {
        // Guarded by null checks, so closeResult is safe to call with no panel open.
        // WindowManager.removeView throws for a view that was never added.
        if (resultView != null) {
            windowManager.removeView(resultView);
            resultView = null;
        }
        if (floatingView != null) {
            floatingView.setVisibility(View.VISIBLE);
        }
    }

    private void openLanguageDialog(int which) {
        // The full-screen panel is closed before the activity opens so that it does not stay over
        // the dialog.
        closeResult();
        Intent intent = new Intent(this, TransparentActivity.class);
        intent.putExtra("intVariableName", which);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Every word (every character for languages written without spaces) becomes a WordSpan.
     */
    private SpannableString wordSpans(String text, String language, String otherLanguage) {
        SpannableString spannable = new SpannableString(text);
        // The check uses the whole language name, so all of a text is split either by characters
        // or by whitespace.
        boolean eachCharacter = ScreenUtils.otherScriptLanguageNames.contains(language);
        int start = -1;
        // The loop runs one step past the end. i == length counts as whitespace, which closes the
        // last word.
        for (int i = 0; i <= text.length(); i++) {
            boolean space = i == text.length() || Character.isWhitespace(text.charAt(i));
            // For example, "ab cd" in a spaced language gets spans [0,2) and [3,5). "xy z" in a
            // language listed in otherScriptLanguageNames gets one span for each of [0,1), [1,2)
            // and [3,4), and start stays -1.
            if (!space && eachCharacter) {
                spannable.setSpan(new WordSpan(text.substring(i, i + 1), language, otherLanguage), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!space && start < 0) {
                start = i;
            } else if (space && start >= 0) {
                spannable.setSpan(new WordSpan(text.substring(start, i), language, otherLanguage), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }
        return spannable;
    }

    /**
     * Opens WordTranslateScrollActivity for the word, passed as TextTranslateActivity.WordClickSpan
     * passes it: the word, its language and the other one.
     */
    class WordSpan extends ClickableSpan {
        /**
         * word is the exact text under the span; the two languages are in lookup order.
         */
        String word, sourceLanguage, targetLanguage;

        WordSpan(String word, String sourceLanguage, String targetLanguage) {
            this.word = word;
            this.sourceLanguage = sourceLanguage;
            this.targetLanguage = targetLanguage;
        }

        @Override
        public void onClick(View widget) {
            // The word and its languages go to WordTranslateScrollActivity through static
            // ScreenUtils fields, not intent extras.
            ScreenUtils.lookupWord = word;
            ScreenUtils.lookupSourceLanguage = sourceLanguage;
            ScreenUtils.lookupTargetLanguage = targetLanguage;
            // The panel closes before the activity starts, as with the language dialogs.
            closeResult();
            Intent intent = new Intent(ScreenShotService.this, WordTranslateScrollActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // keeps the saved text colour, no link styling
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onDestroy() {
        // Every window is removed if it is present and its field is cleared, because removing a
        // view twice throws.
        closeResult();
        if (selectionView != null) {
            windowManager.removeView(selectionView);
            selectionView = null;
        }
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
        // Unregistered before posting false, so this instance gets no further events while it
        // shuts down.
        EventBus.getDefault().unregister(this);
        ScreenUtils.isProcessing = false;
        EventBus.getDefault().post(false);
        super.onDestroy();
    }
}
