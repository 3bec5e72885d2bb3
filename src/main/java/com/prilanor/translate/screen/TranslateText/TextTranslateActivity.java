/*
 * Runs a text translation screen where text reaches the input field by typing, pasting, voice
 * recognition, or a camera or gallery image that is cropped and passed to the OCR recognizer, and
 * translateText sends it to the Translator. Translation results come back through the
 * TranslateCallback methods, which fill the result area and the dictionary list.
 * Recognizer.ResultCallback feeds recognized text back into translateText. The source and target
 * language names live in two fields, mirrored in preferences under "sourceText" and "targetText",
 * and every translate, speak and highlight call reads them. Camera, gallery, crop and voice steps
 * are chained through onActivityResult by request code, and highlightWords turns text into
 * clickable words whose WordClickSpan opens the word translation screen.
 */
package com.prilanor.translate.screen.TranslateText;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prilanor.translate.screen.ScreenUtils;
import com.prilanor.translate.screen.TranslateWord.WordTranslateActivity;
import com.prilanor.translate.screen.c.TranslationSpinner;
import com.prilanor.translate.screen.dialog.language.LanguageAdapter2;
import com.prilanor.translate.screen.dialog.language.SourceLanguageDialog;
import com.prilanor.translate.screen.ocr.Recognizer;
import com.prilanor.translate.screen.translate.TranslateCallback;
import com.prilanor.translate.screen.translate.Translator;
import com.prilanor.translate.screen.translate.model.DictionaryEntry;
import com.theartofdev.edmodo.cropper.CropImage;
import com.translate.onscreen.transphotos.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own text-to-speech init listener, OCR result callback and translation callback, so
 * the Translator and Recognizer built in onCreate report straight back into this activity's views.
 */
public class TextTranslateActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, Recognizer.ResultCallback, TranslateCallback {

    /**
     * Shared by both speak buttons; created in onCreate and shut down in onDestroy.
     */
    TextToSpeech textToSpeech;

    String photoPath;
    /**
     * Content Uri of the file the camera writes to; startCameraCapture sets it and the request
     * code 11 branch of onActivityResult reads it, so it must be set before the capture intent
     * starts.
     */
    Uri photoUri;

    Translator textTranslator;
    Recognizer recognizer;

    TranslationSpinner translationModeSpinner;

    EditText inputEdit;

    TextView resultText;

    ImageView cameraButton;

    ImageView copyButton;

    ImageView deleteButton;

    ImageView speakButton;

    ImageView voiceButton;

    ImageView wordTranslateButton;

    TextView sourceLanguageView;

    TextView targetLanguageView;

    TextView translateButton;

    LinearLayout resultContainer;

    ImageView copyResultButton;

    ImageView speakResultButton;

    ImageView wordTranslateResultButton;

    TextView sourceTextView;

    ProgressBar progressBar;

    ImageView swapButton;

    ImageView galleryButton;

    ImageView pasteButton;

    /**
     * Display names such as "English", not codes; they are converted with
     * ScreenUtils.languageNameToCode wherever a code is needed and saved under "sourceText" and
     * "targetText" on every change.
     */
    String sourceLanguage, targetLanguage;

    RecyclerView meanDictList;

    /**
     * Holds dictionary entries for single-word input; starts empty and is refilled by onResults.
     */
    MeaningAdapter meanAdapter;

    AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the UI language saved under "multiLanguage" before the
        // activity attaches, so strings loaded later, such as the title, come from that language.
        super.attachBaseContext(ScreenUtils.setAppLanguage(newBase, ScreenUtils.getPreferences(newBase).getString("multiLanguage")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_translate);
        setTitle(getResources().getString(R.string.text_translate));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inputEdit = (EditText) findViewById(R.id.edt_dich_van_ban);
        resultText = (TextView) findViewById(R.id.tv_result);
        cameraButton = (ImageView) findViewById(R.id.img_dvb_camera);
        copyButton = (ImageView) findViewById(R.id.img_dvb_copy);
        deleteButton = (ImageView) findViewById(R.id.img_dvb_delete);
        speakButton = (ImageView) findViewById(R.id.img_dvb_speak);
        voiceButton = (ImageView) findViewById(R.id.img_dvb_voice);
        wordTranslateButton = (ImageView) findViewById(R.id.img_dvb_word_translate);
        sourceLanguageView = (TextView) findViewById(R.id.tv_language_source);
        targetLanguageView = (TextView) findViewById(R.id.tv_language_target);
        translateButton = (TextView) findViewById(R.id.tv_translate);
        resultContainer = (LinearLayout) findViewById(R.id.ll_contain_result);
        copyResultButton = (ImageView) findViewById(R.id.img_dvb_copy_result);
        speakResultButton = (ImageView) findViewById(R.id.img_dvb_speak_result);
        wordTranslateResultButton = (ImageView) findViewById(R.id.img_dvb_word_translate_result);
        sourceTextView = (TextView) findViewById(R.id.tv_dich_van_ban);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        swapButton = (ImageView) findViewById(R.id.text_translate_img_swap);
        galleryButton = (ImageView) findViewById(R.id.img_dvb_gallery);
        pasteButton = (ImageView) findViewById(R.id.img_dvb_paste);
        meanDictList = (RecyclerView) findViewById(R.id.activity_text_translate_rcv_mean_dict);
        adView = (AdView) findViewById(R.id.adView_medium);

        ScreenUtils.loadBannerAd(this, adView);

        // The engine reports readiness through onInit; the speak buttons set their own locale on
        // every click.
        textToSpeech = new TextToSpeech(this, this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ScreenUtils.attachKeyboardHider(getWindow().getDecorView().getRootView(), this);

        // Both take this activity as callback: translator results arrive in onResult(String,
        // String), onFailure, onError(Exception, String) and onResults, recognizer results in
        // onResult(String) and onError(String).
        textTranslator = new Translator(this, this);
        recognizer = new Recognizer(this, this);

        //language source and target name
        sourceLanguage = ScreenUtils.getPreferences(this).getString("sourceText");
        targetLanguage = ScreenUtils.getPreferences(this).getString("targetText");

        //set default language for source and target
        if (sourceLanguage.equals("")) {
            // Only an empty source name triggers the defaults, and then the target is overwritten
            // as well, so a first launch translates English to Vietnamese.
            ScreenUtils.getPreferences(this).putString("sourceText", "English");
            ScreenUtils.getPreferences(this).putString("targetText", "Vietnamese");
            sourceLanguage = "English";
            targetLanguage = "Vietnamese";
        }
        sourceLanguageView.setText(sourceLanguage);
        targetLanguageView.setText(targetLanguage);

        //set mean word
        meanAdapter = new MeaningAdapter(new ArrayList<DictionaryEntry>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        meanDictList.setLayoutManager(linearLayoutManager);
        meanDictList.setAdapter(meanAdapter);

        //translate text
        translateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing here, because translateText returns early on an empty
                // string.
                translateText(inputEdit.getText().toString());
            }
        });

        //speech
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any source name containing "Chinese" is sent to the recognizer as plain "zh";
                // every other language uses the code from languageNameToCode.
                if (sourceLanguage.contains("Chinese")) {
                    startVoiceInput("zh");
                } else {
                    startVoiceInput(ScreenUtils.languageNameToCode(sourceLanguage));
                }
            }
        });

        //delete text
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the screen to plain editing: input cleared, result and dictionary list
                // hidden, and the read-only highlighted view swapped back for the edit field.
                inputEdit.setText("");
                resultContainer.setVisibility(View.GONE);
                meanDictList.setVisibility(View.GONE);
                sourceTextView.setText("");
                sourceTextView.setVisibility(View.GONE);
                inputEdit.setVisibility(View.VISIBLE);
                inputEdit.requestFocus();
                inputEdit.setFocusableInTouchMode(true);

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is opened explicitly, since the window was set to start with it
                // hidden.
                inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
            }
        });

        //speak text
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale is rebuilt from the current source name on each click, so a language
                // change since the last click takes effect; the US default from onInit only holds
                // until then.
                Locale locale = new Locale(ScreenUtils.languageNameToCode(sourceLanguage));
                textToSpeech.setLanguage(locale);
                textToSpeech.speak(inputEdit.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        //speak result
        speakResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = new Locale(ScreenUtils.languageNameToCode(targetLanguage));
                textToSpeech.setLanguage(locale);
                textToSpeech.speak(resultText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        //copy source text
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the field's plain text; "copy" is only the clip label.
                ClipData clip = ClipData.newPlainText("copy", inputEdit.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(TextTranslateActivity.this, getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
            }
        });

        //copy result text
        copyResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", resultText.getText());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(TextTranslateActivity.this, getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
            }
        });

        //take photo
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");

                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Request code 11 ties the capture to onActivityResult, which sends the
                        // photo to the cropper; result and dictionary views stay hidden until the
                        // new text is translated.
                        startCameraCapture(11);
                        resultContainer.setVisibility(View.GONE);
                        meanDictList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {

                    }
                };
                // Only storage write permission is requested; a denial runs the empty
                // onPermissionDenied, so nothing follows but the library's denied message.
                TedPermission.with(TextTranslateActivity.this).setPermissionListener(permissionlistener).setDeniedMessage(getResources().getString(R.string.warning_permisstion)).setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .check();
            }
        });

        //word translate source text
        wordTranslateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is copied into the read-only sourceTextView and the edit field hidden,
                // since the word spans are placed in that TextView; the delete button reverses
                // this swap.
                sourceTextView.setText(inputEdit.getText().toString());
                sourceTextView.setVisibility(View.VISIBLE);
                inputEdit.setVisibility(View.GONE);
                highlightWords(sourceTextView, sourceTextView.getText().toString(), sourceLanguage, targetLanguage);
            }
        });

        //word translate result text
        wordTranslateResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultText.setText(resultText.getText().toString());
                // The languages are passed in reverse order, so words of the translation are
                // looked up from the target language back to the source language.
                highlightWords(resultText, resultText.getText().toString(), targetLanguage, sourceLanguage);
            }
        });

        //gallery
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputEdit.setText("");
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 144 returns the picked image Uri, which onActivityResult hands to
                // the cropper; from there it follows the same OCR path as a camera photo.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 144);
            }
        });

        // paste
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pasteText = "";
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // An empty clipboard or a clip without text makes this chain throw; the catch
                    // leaves pasteText empty, so translateText below returns without translating.
                    pasteText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                } catch (Exception e) { }
                inputEdit.setText(pasteText);
                translateText(inputEdit.getText().toString());
                inputEdit.setSelection(inputEdit.length());
                Toast.makeText(TextTranslateActivity.this, "Pasted", Toast.LENGTH_SHORT).show();
            }
        });

        //translate mode spinner
        Spinner spinner = (Spinner) findViewById(R.id.dvb_spn_translation);
        // Choosing a mode retranslates the input after passing it through
        // ScreenUtils.mergeOcrLines, unlike the other triggers, which translate the raw field
        // text.
        translationModeSpinner = new TranslationSpinner(this, spinner, sourceTextView, true, new TranslationSpinner.SelectionListener() {
            @Override
            public void onSelected() {
                translateText(ScreenUtils.mergeOcrLines(TextTranslateActivity.this, inputEdit.getText().toString()));
            }
        });
        translationModeSpinner.setupSpinner();

        //source language select
        sourceLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current source name; the choice is saved, then the text
                // is retranslated and re-highlighted, because each WordClickSpan keeps the
                // language pair it was built with.
                new SourceLanguageDialog(TextTranslateActivity.this, sourceLanguage, new LanguageAdapter2.OnLanguageSelectedListener() {
                    @Override
                    public void onLanguageSelected(String language) {
                        sourceLanguage = language;
                        sourceLanguageView.setText(sourceLanguage);
                        ScreenUtils.getPreferences(TextTranslateActivity.this).putString("sourceText", sourceLanguage);
                        translateText(inputEdit.getText().toString());
                        highlightWords(sourceTextView, sourceTextView.getText().toString(), sourceLanguage, targetLanguage);
                        Log.e("language","onSelectLanguage source:"+ sourceLanguage);
                    }
                }).show();
            }
        });

        //target language select
        targetLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SourceLanguageDialog(TextTranslateActivity.this, targetLanguage, new LanguageAdapter2.OnLanguageSelectedListener() {
                    @Override
                    public void onLanguageSelected(String language) {
                        // Same steps as the source dialog, so the saved target, the translation
                        // and the word spans all follow the new target.
                        targetLanguage = language;
                        targetLanguageView.setText(targetLanguage);
                        ScreenUtils.getPreferences(TextTranslateActivity.this).putString("targetText", targetLanguage);
                        translateText(inputEdit.getText().toString());
                        highlightWords(sourceTextView, sourceTextView.getText().toString(), sourceLanguage, targetLanguage);
                        Log.e("language","onSelectLanguage target:"+ targetLanguage);
                    }
                }).show();
            }
        });

        //swap source and target language
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //swap variable
                String temp = sourceLanguage;
                // After the swap through temp, views, preferences, retranslation and
                // re-highlighting all follow the new order, just as after a dialog choice.
                sourceLanguage = targetLanguage;
                targetLanguage = temp;
                //set ngôn ngữ dịch
                sourceLanguageView.setText(sourceLanguage);
                targetLanguageView.setText(targetLanguage);
                //save language to setting
                ScreenUtils.getPreferences(TextTranslateActivity.this).putString("sourceText", sourceLanguage);
                ScreenUtils.getPreferences(TextTranslateActivity.this).putString("targetText", targetLanguage);
                translateText(inputEdit.getText().toString());
                highlightWords(sourceTextView, sourceTextView.getText().toString(), sourceLanguage, targetLanguage);
            }
        });

        /**
         * Search action on the keyboard translates the input
         */
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The listener returns true only for the search action, so other editor actions keep their
        // default handling.
        inputEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    translateText(inputEdit.getText().toString());
                    ScreenUtils.hideKeyboard(v, TextTranslateActivity.this);
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void onResult(String translatedText, String engineName) {
        // Called with the finished translation; engineName is not shown. Showing the container and
        // hiding the progress bar ends the loading state translateText started.
        resultText.setText(translatedText);
        resultContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSingleResult(String translatedText) {

    }

    @Override
    public void onFailure(Throwable t, String serviceName) {
        // The message depends on connectivity at callback time: no network gives the no-internet
        // text, otherwise the generic retry text, both shown in the result area.
        if (!ScreenUtils.isNetworkAvailable(TextTranslateActivity.this)) {
            resultText.setText(getResources().getString(R.string.no_internet));
        } else {
            resultText.setText(getResources().getString(R.string.failed_please_try_again));
        }
        resultContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e, String serviceName) {
        // Logs the service name and exception to Crashlytics; unlike onFailure it leaves the
        // result area untouched and shows only a toast.
        Crashlytics.log(serviceName);
        Crashlytics.logException(e);
        Toast.makeText(this, getResources().getString(R.string.failed_please_try_again), Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResults(List<DictionaryEntry> entryList) {
        // An empty list keeps the dictionary view hidden; translateText already hid it before the
        // request, so it only appears once entries arrive.
        if (entryList.size() > 0) {
            meanDictList.setVisibility(View.VISIBLE);
            meanAdapter.setItems(entryList);
        } else {
            meanDictList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(String recognizedText) {
        // OCR text replaces the input and is translated at once, with the source language that was
        // also given to recognize.
        inputEdit.setText(recognizedText);
        translateText(inputEdit.getText().toString());

        //move the cursor to the end of text
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cursor move runs through a Handler 500 ms later instead of right after
                // setText.
                inputEdit.setSelection(inputEdit.getText().length());
            }
        }, 500);
    }

    @Override
    public void onError(String message) {
        // The recognizer's error message is written into the input field itself and no translation
        // starts.
        inputEdit.setText(message);
        progressBar.setVisibility(View.GONE);
    }

    private void startVoiceInput(String language) {
        // Request code 125 returns the spoken text to onActivityResult; the language is the code
        // chosen by the voice button.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say something…");
        try {
            // A device with no speech recognition activity throws ActivityNotFoundException,
            // caught here to show a toast.
            startActivityForResult(intent, 125);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support speech input", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 125 voice, 11 camera, the cropper's own code for crops, 144 gallery;
        // camera and gallery both end in the cropper, whose output goes to OCR.
        if (requestCode == 125) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition candidate is used; the cursor moves to its end before
                // translating.
                inputEdit.setText(res.get(0));
                inputEdit.setSelection(inputEdit.getText().length());
                translateText(inputEdit.getText().toString());
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // The capture intent wrote the photo to photoUri through EXTRA_OUTPUT, so data is
                // not read here and the saved file is opened in the cropper.
                CropImage.activity(photoUri).start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    // The cropped image is loaded as a Bitmap and given to the recognizer with the
                    // source language name; the progress bar stays until a recognizer or
                    // translator callback hides it.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(result.getUri().toString()));
                    recognizer.recognize(bitmap, sourceLanguage);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Log.e("abc","abc");
            }
        } else if (requestCode == 144 && data != null) {
            // data.getData() is the picked image's Uri, which goes to the same crop step as a
            // camera photo.
            CropImage.activity(data.getData()).start(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // stop ends any current utterance before shutdown releases the engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Any status other than ERROR sets US English as the starting language; the speak buttons
        // replace it per click.
        if (status != TextToSpeech.ERROR) {
            textToSpeech.setLanguage(Locale.US);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The keyboard is closed whenever the screen leaves the foreground.
        ScreenUtils.hideKeyboard(inputEdit, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (android.R.id.home == id) {
            // The up arrow behaves like back and closes the screen; the super call below still
            // runs.
            onBackPressed();
            ScreenUtils.hideKeyboard(sourceLanguageView, this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the text in blue with every word clickable for word translation
     */
    private void highlightWords(TextView textView, String allText, String sourceLanguage, String targetLanguage) {
        // Adds a space after each newline so a word starting a new line splits off; "hi\nyou"
        // becomes "hi\n you" and splits into "hi\n" and "you".
        allText = allText.replace("\n", "\n ");
        // languages without spaces between words: split every character
        if (ScreenUtils.otherScriptLanguageNames.contains(sourceLanguage))
            allText = allText.replace("", " ");
        // For names in otherScriptLanguageNames, replace("", " ") above puts a space before,
        // between and after every character, so "abc" becomes " a b c " and splits into "", "a",
        // "b", "c"; each character becomes its own word, and an empty word gets an empty span.
        String[] words = allText.split(" ");
        SpannableString ss = new SpannableString(allText);

        int start;
        int end = 0;
        for (int i = 0; i < words.length; i++) {
            // Searching from the end of the previous word keeps repeated words apart: in "a b a"
            // the second "a" is found at 4, not 0, so each span covers its own occurrence.
            start = allText.indexOf(words[i], end);
            end = start + words[i].length();
            Log.e("abc", words[i] + " " + start + " " + end);
            // Each span stores the word and this call's language pair, so a click uses the
            // direction passed in here, not the activity fields at click time.
            ClickableSpan clickableSpan = new WordClickSpan(words[i], sourceLanguage, targetLanguage);
            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // set color
        int color = Color.BLUE;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // One color span covers the whole text, so everything shows blue, spaces included.
        ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setTextSize(17);
        textView.setText(ss);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight hides
        // the selection background on tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void translateText(String text) {
        // Empty input returns before the progress bar or result change, so an empty request leaves
        // the screen as it was.
        if (text.isEmpty()) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        resultText.setText("");

        String sourceLanguageCode = "";
        String targetLanguageCode = "";
        try {
            // If a conversion throws NullPointerException, it is logged and the target code is
            // blank; the source code stays set if its own conversion succeeded, otherwise it is
            // blank too.
            sourceLanguageCode = ScreenUtils.languageNameToCode(sourceLanguage);
            targetLanguageCode = ScreenUtils.languageNameToCode(targetLanguage);
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            targetLanguageCode = "";
        }

        // Both names and codes are passed; the outcome arrives in onResult(String, String),
        // onFailure or onError.
        textTranslator.translate(text, sourceLanguage, targetLanguage, sourceLanguageCode, targetLanguageCode);

        //mean dictionary
        if (!text.contains(" ")) {
            // Dictionary lookup runs only for text without a space: "hello" gets entries, "hello
            // world" does not.
            textTranslator.translateGoogleList(text, sourceLanguageCode, targetLanguageCode);
        }

        // Hidden here and shown again only by onResults with a non-empty list.
        meanDictList.setVisibility(View.GONE);
    }

    private void startCameraCapture(int requestCode) {
        // Two checks, each with its own toast: the device has a camera feature, then some app
        // handles the capture intent; if the file cannot be created nothing happens.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = createImageFile(TextTranslateActivity.this);
                if (photoFile != null) {
                    photoPath = photoFile.getAbsolutePath();
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    photoUri = FileProvider.getUriForFile(TextTranslateActivity.this,
                            "com.translate.onscreen.transphotos",
                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // The camera app needs write access to the content Uri to store the photo
                    // there.
                    grantCameraPermissions(TextTranslateActivity.this, intent, photoUri);
                    startActivityForResult(intent, requestCode);
                }
            } else {
                Toast.makeText(TextTranslateActivity.this, "Cannot access to camera", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(TextTranslateActivity.this, "Your device donot have camera", Toast.LENGTH_SHORT).show();
        }
    }

    public File createImageFile(Context context) {
        File imageFile = null;
        // Uses the app-specific external Pictures directory; createTempFile adds generated
        // characters between the timestamped prefix and ".jpg". Returns null on IOException, which
        // startCameraCapture treats as a reason to stop.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String imageName = "image_" + System.currentTimeMillis();
        try {
            imageFile = File.createTempFile(imageName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    public void grantCameraPermissions(Context context, Intent intent, Uri uri) {
        // Write access is granted to every package with an activity matching the intent, since the
        // one that will handle the capture is not chosen here.
        List<ResolveInfo> resolvedInfoActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedInfo : resolvedInfoActivities) {
            String packageName = resolvedInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Click on a word opens its word translation
     */
    public class WordClickSpan extends ClickableSpan {
        /**
         * The word as split from the text, so it can include punctuation or a trailing newline.
         */
        String clickedString;
        /**
         * Own copies of the language pair, shadowing the activity fields and fixed when the span
         * is built.
         */
        String sourceLanguage, targetLanguage;

        public WordClickSpan(String clickedString, String sourceLanguage, String targetLanguage) {
            this.clickedString = clickedString;
            this.sourceLanguage = sourceLanguage;
            this.targetLanguage = targetLanguage;
        }

        @Override
        public void onClick(View widget) {
            Log.e("language", "onclick:" + sourceLanguage + "-" + targetLanguage);
            Intent intent = new Intent(TextTranslateActivity.this, WordTranslateActivity.class);
            // The word and the language pair are passed through static fields of ScreenUtils, not
            // intent extras.
            ScreenUtils.lookupWord = clickedString;
            ScreenUtils.lookupSourceLanguage = sourceLanguage;
            ScreenUtils.lookupTargetLanguage = targetLanguage;
            // Plain intent with no extras; the static fields above must be set before it starts.
            startActivity(intent);
        }
    }


}
