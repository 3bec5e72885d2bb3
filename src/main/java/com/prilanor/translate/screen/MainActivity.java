/*
 * Runs the app's main screen: it binds the settings views, loads saved values from the shared
 * preferences held by ScreenUtils, and wires listeners that write changes back and post EventBus
 * events so other subscribers can react. It keeps two counters in the preferences, "ads" and
 * "use", and adds to them from rewarded videos and Play Billing purchases. It starts and stops
 * ScreenShotService after checking the overlay permission and the screen-capture grant. It also
 * shows rating, share and suggested-app prompts on counters. onCreate must run bindViews before
 * initComponents, setupSettings and setupListeners, because all three use the bound fields.
 */
package com.prilanor.translate.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.prilanor.translate.screen.ScreenShot.ScreenShotService;
import com.prilanor.translate.screen.ScreenShot.TextRecognizer;
import com.prilanor.translate.screen.TranslateText.TextTranslateActivity;
import com.prilanor.translate.screen.b.a.ReadDataTask;
import com.prilanor.translate.screen.b.a.WriteDataTask;
import com.prilanor.translate.screen.c.Debouncer;
import com.prilanor.translate.screen.c.LanguageSwitcher;
import com.prilanor.translate.screen.c.TranslationSpinner;
import com.prilanor.translate.screen.dialog.RemoveAdsDialog;
import com.prilanor.translate.screen.dialog.PurchaseUseDialog;
import com.prilanor.translate.screen.dialog.RateAppDialog;
import com.prilanor.translate.screen.dialog.ShareFacebookDialog;
import com.prilanor.translate.screen.dialog.SuggestAppDialog;
import com.prilanor.translate.screen.dialog.language.LanguageDialog;
import com.prilanor.translate.screen.dialog.language.MultiLanguageDialog;
import com.prilanor.translate.screen.dialog.language.TargetLanguageDialog;
import com.prilanor.translate.screen.model.DisplayItem;
import com.prilanor.translate.screen.model.Marker;
import com.prilanor.translate.screen.model.Placeholder;
import com.prilanor.translate.screen.model.TargetLanguage;
import com.prilanor.translate.screen.remote.AppInfo;
import com.prilanor.translate.screen.remote.OtherAppsLoader;
import com.translate.onscreen.transphotos.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * One activity serves as the billing listener, the rewarded-ad listener, the Debouncer callback
 * for the ad-loading timeout and the receiver for the suggested-app list. Each of those callbacks
 * therefore lands here and acts on the shared fields.
 */
public class MainActivity extends Activity implements PurchasesUpdatedListener, RewardedVideoAdListener, Debouncer.DebounceCallback, OtherAppsLoader.Callback {

    //Spinners and Controllers
    Spinner spnTranslation;
    /**
     * Swatch that shows the current result text colour; tapping it opens the colour picker.
     */
    View viewTextColor;
    /**
     * Wraps spnTranslation; onResume calls setupSpinner again so the spinner reflects changes made
     * while the screen was away.
     */
    TranslationSpinner spinnerController;
    /**
     * Source and target language labels; the last constructor argument runs showPurchaseDialog, so
     * the switcher can ask for a purchase.
     */
    LanguageSwitcher langPicker;
    //Ads
    RewardedVideoAd rewardedAd;
    /**
     * Banner ads; both are hidden (together with adContainer) once remove-ads is bought.
     */
    AdView adViewLarge, adViewSmall;
    /**
     * Timeout for ad loading: the click handlers schedule it, and if onElapsed fires while
     * loadingDialog is still up, the dialog closes with a failure toast.
     */
    Debouncer adLoadTimeout;
    //other App
    RecyclerView rcvOtherApps;
    //Purchase
    ProgressDialog loadingDialog;
    /**
     * Code reported by the purchase dialog for the item being bought; onPurchasesUpdated reads it
     * to decide what to grant, so it must be set before launchBillingFlow.
     */
    int purchaseType;
    //Facebook
    CallbackManager facebookCallbackManager;
    //TextViews
    TextView tvLanguageSource, tvLanguageTarget,
            tvCountTimeAds, tvCountTimeUse,
            tvWatchVideoUse, tvMoreSettings, tvTextSize, tvResultWidth;
    //ImageView
    ImageView imgStart, imgMenu, imgSwap, imgReduceTextSize, imgIncreaseTextSize, imgReduceResultWidth, imgIncreaseResultWidth, imgMore;
    //LinearLayout
    LinearLayout llContainAds, llContainUse, llContainSettings, llTitleSettings, llStart, llContainOtherApps,
            llRemoveAds, llPurchaseUse, llWatchVideo, llWatchVideoUse, llStartVoiceCamera;
    //Other
    boolean adLoading = false;
    /**
     * Mirrors of the saved preferences; a stored 0 means unset and is replaced by a default in
     * setupSettings.
     */
    private int textSize, resultWidth, textColor;
    /**
     * Whether the extra settings panel is open; toggleSettings flips it.
     */
    private boolean settingsExpanded = false;
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Product details from the last successful query; while it is empty, the buy buttons run a new
     * query instead of opening a dialog.
     */
    private List<SkuDetails> purchaseDetails = new ArrayList<>();
    /**
     * Full list from OtherAppsLoader, kept unfiltered so that OnMessageEvent(Marker) can filter it
     * again when the languages change.
     */
    private List<AppInfo> suggestedApps = new ArrayList<>();
    private OtherAppsAdapter otherAppsAdapter;
    /**
     * Holder of the small banner; hidden together with it after a remove-ads purchase.
     */
    private FrameLayout adContainer;

    /**
     * Wraps the base context with the language saved under "multiLanguage" before any resources
     * load; changeLanguage relies on this by restarting the activity after saving the new
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ScreenUtils.setAppLanguage(newBase, ScreenUtils.getPreferences(newBase).getString("multiLanguage")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //InitAdMob
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        // Crashlytics is set up here so that the Crashlytics.logException calls in the ad and
        // billing handlers have a running instance.
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        // Bind view
        bindViews();
        // Initialize Components
        initComponents();
        // Setup settings
        setupSettings();
        // Setup listeners
        setupListeners();
    }

    /**
     * Sets up the non-view components and acts on the launch intent's extras; it runs after
     * bindViews because showInterstitialAd and the dialogs touch bound views.
     */
    private void initComponents() {
        adLoadTimeout = new Debouncer(this);
        facebookCallbackManager = CallbackManager.Factory.create();
        // Kept in ScreenUtils so that requestScreenCapture can build the capture intent from it.
        ScreenUtils.projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Registers the OnMessageEvent subscribers; the matching unregister is in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Init reward Ads
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        // Check intent
        Intent intent = getIntent();
        // The interstitial plays only when the intent asks for it and the "isOpenAds" flag is
        // still set; clearing the flag right after makes it a one-time show until something sets
        // the flag again.
        if (intent.getIntExtra("openAds", 0) == 1 && ScreenUtils.getPreferences(this).getBoolean("isOpenAds")) {
            showInterstitialAd();
            ScreenUtils.getPreferences(this).putBoolean("isOpenAds", false);
        }
        // openPurchase 2 asks first with showPurchaseDialog; 1 goes straight to the product query
        // and then opens the buy-use dialog.
        if (intent.getIntExtra("openPurchase", 0) == 2) showPurchaseDialog();
        else if (intent.getIntExtra("openPurchase", 0) == 1)
            queryPurchases(false, true);
        // This plain query only fills purchaseDetails, so later taps on the buy buttons can open
        // their dialogs at once.
        queryPurchases(false, false);

        setupCheckBoxes();

        // Bumps the launch counters and may show the rating or share dialog.
        checkRatingAndShare();

        // Check for suggested apps
        new OtherAppsLoader(this).fetchOtherApps();
    }

    /**
     * Looks up every view field; it must run before any other setup step because they all use
     * these references.
     */
    private void bindViews() {
        spnTranslation = findViewById(R.id.spn_translation);
        llContainAds = findViewById(R.id.ll_cotain_ads);
        llContainUse = findViewById(R.id.ll_cotain_use);
        tvCountTimeAds = findViewById(R.id.countTimeAds);
        tvCountTimeUse = findViewById(R.id.countTimeUse);
        tvWatchVideoUse = findViewById(R.id.activity_main_tv_watch_video_use);
        llContainSettings = findViewById(R.id.ll_contain_settings);
        llTitleSettings = findViewById(R.id.ll_title_settings);
        tvMoreSettings = findViewById(R.id.tv_more_settings);
        imgMore = findViewById(R.id.activity_main_iv_more);
        llPurchaseUse = findViewById(R.id.ll_purchase_use);
        llRemoveAds = findViewById(R.id.ll_remove_ads);
        imgStart = findViewById(R.id.main_img_start);
        adViewSmall = findViewById(R.id.adView3);
        llWatchVideoUse = findViewById(R.id.ll_watch_video_use);
        llWatchVideo = findViewById(R.id.ll_watch_video);
        imgMenu = findViewById(R.id.img_menu);
        tvLanguageSource = findViewById(R.id.main_tv_language_source);
        tvLanguageTarget = findViewById(R.id.main_tv_language_target);
        llStart = findViewById(R.id.main_ll_start);
        adViewLarge = findViewById(R.id.activity_main_ad_large);
        imgSwap = findViewById(R.id.main_img_swap);
        llStartVoiceCamera = findViewById(R.id.main_ll_start_voice_camera);
        imgReduceTextSize = findViewById(R.id.main_img_reduce_textsize);
        imgIncreaseTextSize = findViewById(R.id.main_img_insrease_textsize);
        tvTextSize = findViewById(R.id.main_tv_textsize);
        imgReduceResultWidth = findViewById(R.id.main_img_reduce_result_width);
        imgIncreaseResultWidth = findViewById(R.id.main_img_insrease_result_width);
        tvResultWidth = findViewById(R.id.main_tv_result_width);
        llContainOtherApps = findViewById(R.id.activity_main_ll_contain_other_apps);
        rcvOtherApps = findViewById(R.id.activity_main_rcv_other_apps);
        viewTextColor = findViewById(R.id.main_view_text_color);
        adContainer = findViewById(R.id.activity_main_fl_contain_ad);
    }

    /**
     * Restores the saved settings into the views, applies defaults for unset values, and prepares
     * the language labels, the recognizer and the suggested-apps list.
     */
    private void setupSettings() {
        // Touch effects
        ScreenUtils.attachScaleTouchListener(imgIncreaseResultWidth, 0.6f);
        ScreenUtils.attachScaleTouchListener(imgReduceResultWidth, 0.6f);
        ScreenUtils.attachScaleTouchListener(imgReduceTextSize, 0.6f);
        ScreenUtils.attachScaleTouchListener(imgIncreaseTextSize, 0.6f);
        ScreenUtils.attachScaleTouchListener(viewTextColor, 0.6f);
        ScreenUtils.attachScaleTouchListener(imgMenu, 0.6f);
        // Init translation spinner
        spinnerController = new TranslationSpinner(this, spnTranslation, null, false, null);
        spinnerController.setupSpinner();
        // Init language switcher
        langPicker = new LanguageSwitcher(this, tvLanguageSource, tvLanguageTarget,
                null,
                () -> showPurchaseDialog());
        // Count of free use
        AppPreferences preferences = ScreenUtils.getPreferences(this);
        // On first launch, "firstTime" is 0: it seeds 15 ad-free uses and 10 special-language
        // uses, starts a ReadDataTask, and marks the first run as done. On later launches the
        // saved counts are shown instead.
        if (preferences.getInt("firstTime") == 0) {
            preferences.putInt("ads", 15);
            preferences.putInt("use", 10);
            new ReadDataTask(this).execute();
            preferences.putInt("firstTime", 1);
        } else {
            updateAdsCountText();
            updateUseCountText();
        }
        // Text size
        textSize = ScreenUtils.getPreferences(this).getInt("textSize");
        // A stored 0 means never set, so the size defaults to 14 and is saved; the reduce button
        // keeps the value at 1 or above so it is not reset.
        if (textSize == 0) {
            textSize = 14;
            ScreenUtils.getPreferences(this).putInt("textSize", 14);
        }
        tvTextSize.setText(String.valueOf(textSize));
        // Result width
        resultWidth = ScreenUtils.getPreferences(this).getInt("resultWidth");
        // Same rule for the result width: 0 means unset, and the default saved is 31.
        if (resultWidth == 0) {
            resultWidth = 31;
            ScreenUtils.getPreferences(this).putInt("resultWidth", 31);
        }
        tvResultWidth.setText(String.valueOf(resultWidth));
        // Text color
        textColor = ScreenUtils.getPreferences(this).getInt("textColor");
        // A colour of 0 counts as unset, so picking a colour whose int value is 0 also falls back
        // to the resource colour on the next start.
        if (textColor == 0) {
            textColor = getResources().getColor(R.color.textnhat_result);
            ScreenUtils.getPreferences(this).putInt("textColor", textColor);
        }
        viewTextColor.setBackgroundColor(textColor);
        // Remove ads
        int removeAds = ScreenUtils.getPreferences(this).getInt("removeAds");
        // 0 means not bought: the ad counter panel stays visible. 1 hides it and shows the
        // thank-you text.
        if (removeAds == 0) {
            llContainAds.setVisibility(View.VISIBLE);
        } else if (removeAds == 1) {
            llContainAds.setVisibility(View.GONE);
            tvCountTimeAds.setText(getResources().getString(R.string.thank_ads));
        }
        // Unlimited use
        int unlimitedUse = ScreenUtils.getPreferences(this).getInt("unlimitedUse");
        // Same two states for unlimited use: 0 shows the use counter panel, 1 replaces it with the
        // thank-you text.
        if (unlimitedUse == 0) {
            llContainUse.setVisibility(View.VISIBLE);
        } else if (unlimitedUse == 1) {
            llContainUse.setVisibility(View.GONE);
            tvCountTimeUse.setText(getResources().getString(R.string.thank_use));
        }
        // Language
        DisplayItem selectedSourceLanguage = ScreenUtils.getSelectedSourceLanguage(this);
        TargetLanguage selectedTargetLanguage = ScreenUtils.getSelectedTargetLanguage(this);
        tvLanguageSource.setText(selectedSourceLanguage.getText());
        tvLanguageTarget.setText(selectedTargetLanguage.getName());
        // Picking a source language from ScreenUtils.ocrIndicLanguageNames turns on "random",
        // which changes the reward label below and how many uses a video gives in onRewarded.
        // Nothing in this class sets it back to false.
        if (ScreenUtils.ocrIndicLanguageNames.contains(selectedSourceLanguage.getText())) {
            ScreenUtils.getPreferences(this).putBoolean("random", true);
        }
        // Video
        if (!ScreenUtils.getPreferences(this).getBoolean("random"))
            tvWatchVideoUse.setText(getResources().getString(R.string.watch_video_receive_5_use));
        else
            tvWatchVideoUse.setText(getResources().getString(R.string.watch_video_receive_1_5_use));
        // Init recognizer
        if (ScreenUtils.cyrillicLanguageNames.contains(ScreenUtils.selectedSourceLanguage.getText())) {
            // Only Cyrillic source languages get a TextRecognizer, set up here and stored in
            // ScreenUtils for use outside this activity.
            TextRecognizer textRecognizer = new TextRecognizer();
            textRecognizer.init(this);
            ScreenUtils.textRecognizer = textRecognizer;
        }
        // Other apps
        otherAppsAdapter = new OtherAppsAdapter(this, suggestedApps, (appInfo) -> {
            // Tapping a suggested app opens its store page; if no app handles the market scheme,
            // the catch opens the same page in a browser.
            Uri uri = Uri.parse("market://details?id=" + appInfo.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appInfo.getPackageName())));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcvOtherApps.setLayoutManager(layoutManager);
        rcvOtherApps.setAdapter(otherAppsAdapter);
        // Nested scrolling is off, so the list scrolls with the page that contains it.
        rcvOtherApps.setNestedScrollingEnabled(false);
    }

    /**
     * Loads the banners and attaches all click handlers.
     */
    private void setupListeners() {
        // Ads
        ScreenUtils.loadBannerAdWithContainer(this, adViewSmall, adContainer);
        ScreenUtils.loadBannerAd(this, adViewLarge);
        // Settings
        tvMoreSettings.setOnClickListener(v -> toggleSettings());
        // The header and the "more" label both toggle the same panel.
        llTitleSettings.setOnClickListener(v -> toggleSettings());
        // Start service (screenshot)
        llStart.setOnClickListener(v -> checkOverlayPermission());
        // Swap
        imgSwap.setOnClickListener(v -> langPicker.switchLanguages());
        llStartVoiceCamera.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, TextTranslateActivity.class)));
        // Purchase Remove ads
        llRemoveAds.setOnClickListener(v -> {
            // If product details are already cached, the dialog opens at once; otherwise
            // queryPurchases(true, false) fetches them and opens the remove-ads dialog itself.
            if (purchaseDetails.size() > 0) showBuyAdsDialog(purchaseDetails);
            else queryPurchases(true, false);
        });
        // Purchase Use
        llPurchaseUse.setOnClickListener(v -> {
            if (purchaseDetails.size() > 0) showBuyUseDialog(purchaseDetails);
            else queryPurchases(false, true);
        });
        // Watch video (Ads)
        llWatchVideo.setOnClickListener(v -> {
            // The ad unit chosen here decides which reward arrives in onRewarded (amount 15 for
            // this one), and the non-cancelable dialog stays up until the ad loads, fails, or the
            // 13000 timeout in onElapsed fires.
            rewardedAd.loadAd("YOUR_REWARDED_ADS_AD_UNIT_ID", new AdRequest.Builder().build());
            loadingDialog = new ProgressDialog(MainActivity.this);
            loadingDialog.setMessage("Loading Ads...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            if (adLoadTimeout != null) adLoadTimeout.schedule(13000);
        });
        // Watch video (Use)
        llWatchVideoUse.setOnClickListener(v -> {
            // Same flow with the "use" ad unit, whose reward amount of 5 takes the use branch in
            // onRewarded.
            rewardedAd.loadAd("YOUR_REWARDED_USE_AD_UNIT_ID", new AdRequest.Builder().build());
            loadingDialog = new ProgressDialog(MainActivity.this);
            loadingDialog.setMessage("Loading Ads...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            if (adLoadTimeout != null) adLoadTimeout.schedule(13000);
        });
        // Language target
        tvLanguageTarget.setOnClickListener(v -> new TargetLanguageDialog(this, false).show());
        // Language source
        tvLanguageSource.setOnClickListener(v -> new LanguageDialog(this, false).show());
        // Reduce text size
        imgReduceTextSize.setOnClickListener(v -> {
            // The size stays at 1 or more; 0 would read back as unset.
            if (textSize > 1) textSize--;
            // Each size or width change is saved first and then announced with a Placeholder
            // event, so subscribers reading the preferences see the new value. For example, 14
            // becomes 13 on reduce and 15 on increase.
            ScreenUtils.getPreferences(this).putInt("textSize", textSize);
            Log.e("abc", "textSize[0]-" + textSize);
            tvTextSize.setText(String.valueOf(textSize));
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        // Increase text size
        imgIncreaseTextSize.setOnClickListener(v -> {
            // The increase buttons have no upper limit.
            textSize++;
            ScreenUtils.getPreferences(this).putInt("textSize", textSize);
            Log.e("abc", "textSize[0]+" + textSize);
            tvTextSize.setText(String.valueOf(textSize));
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        // Reduce result width
        imgReduceResultWidth.setOnClickListener(v -> {
            // The width keeps the same floor of 1 as the text size, so it never saves the 0 that
            // setupSettings treats as unset.
            if (resultWidth > 1) resultWidth--;
            ScreenUtils.getPreferences(this).putInt("resultWidth", resultWidth);
            Log.e("abc", "resultWidth[0]-" + resultWidth);
            tvResultWidth.setText(String.valueOf(resultWidth));
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        // Increase result width
        imgIncreaseResultWidth.setOnClickListener(v -> {
            resultWidth++;
            ScreenUtils.getPreferences(this).putInt("resultWidth", resultWidth);
            Log.e("abc", "resultWidth[0]+" + resultWidth);
            tvResultWidth.setText(String.valueOf(resultWidth));
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        // Text color
        viewTextColor.setOnClickListener(v -> pickTextColor(viewTextColor, textColor));
        // Menu
        imgMenu.setOnClickListener(v -> {
            // Builds the overflow menu on each tap; the branches handle app language, rating,
            // feedback mail, the instruction video and sharing.
            PopupMenu menu = new PopupMenu(MainActivity.this, v);
            menu.getMenuInflater().inflate(R.menu.menu_feedback, menu.getMenu());
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.mn_language) {
                    // The new language is saved before changeLanguage restarts the activity,
                    // because attachBaseContext reads it from the preferences.
                    new MultiLanguageDialog(this, language -> {
                        ScreenUtils.getPreferences(this).putString("multiLanguage", language);
                        changeLanguage(language);
                    }).show();
                } else if (item.getItemId() == R.id.mn_rate_app) {
                    // Tries the store app first and falls back to the web store page when no
                    // activity handles the market scheme.
                    Uri uri = Uri.parse("market://details?id=com.translate.onscreen.transphotos");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.translate.onscreen.transphotos")));
                    }
                } else if (item.getItemId() == R.id.mn_send_feedback) {
                    // Gathers the SDK level, release, maker, device and ANDROID_ID into the mail
                    // body; the app version stays empty if the package lookup fails.
                    String androidOS = android.os.Build.VERSION.SDK;
                    String androidVersion = android.os.Build.VERSION.RELEASE;
                    String phoneManufacture = android.os.Build.MANUFACTURER;
                    String phoneModel = android.os.Build.DEVICE;
                    String versionApp = "";
                    String deviceID = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    try {
                        PackageInfo pInfo = getPackageManager()
                                .getPackageInfo(getPackageName(), 0);
                        versionApp = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "feedback@translate-app.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[ Translate On Screen ]");
                    intent.putExtra(Intent.EXTRA_TEXT, "Android version: " + androidOS + "(" + androidVersion + ")"
                            + "\nDevice: " + phoneManufacture + " - " + phoneModel + "\n App version: " + versionApp + "\n Id: " + deviceID + "\n...");
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } else if (item.getItemId() == R.id.mn_instruction) {
                    try {
                        // Opens the video in a video app; if none is installed,
                        // ActivityNotFoundException leads to the web link.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "e2Id9-3YZOg"));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/" + "e2Id9-3YZOg")));
                    }
                } else if (item.getItemId() == R.id.mn_share) {
                    // Any failure to start the share chooser is caught and ignored.
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String ShareSub = "Translate On Screen";
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareSub);
                        String ShareBody = "Translate Game, Translate On Other Apps...\nBest App For Translate.\n"
                                + "https://play.google.com/store/apps/details?id=com.translate.onscreen.transphotos";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                        startActivity(Intent.createChooser(shareIntent, "choose one"));
                    } catch (Exception e) {
                    }
                }
                // Returning false does not mark the menu item as consumed.
                return false;
            });
            menu.show();
        });
    }

    /**
     * Refreshes everything that dialogs, other activities or the service may have changed while
     * this screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        rewardedAd.resume(this);
        spinnerController.setupSpinner();
        // Watch video (Use)
        if (!ScreenUtils.getPreferences(this).getBoolean("random"))
            tvWatchVideoUse.setText(getResources().getString(R.string.watch_video_receive_5_use));
        else
            tvWatchVideoUse.setText(getResources().getString(R.string.watch_video_receive_1_5_use));
        // Language
        tvLanguageSource.setText(ScreenUtils.getSelectedSourceLanguage(this).getText());
        // Counter texts are redrawn only when nothing has been bought, so the thank-you text set
        // in setupSettings is kept.
        tvLanguageTarget.setText(ScreenUtils.getSelectedTargetLanguage(this).getName());
        // Count of free use
        if (ScreenUtils.getPreferences(this).getInt("removeAds") == 0) updateAdsCountText();
        // Each update call also saves both counters through WriteDataTask.
        if (ScreenUtils.getPreferences(this).getInt("unlimitedUse") == 0) updateUseCountText();
        // Start and stop service
        if (ScreenUtils.isProcessing) imgStart.setImageResource(R.mipmap.start);
        else imgStart.setImageResource(R.mipmap.starta);
    }

    @Override
    protected void onPause() {
        // Pausing and resuming the rewarded ad follow the activity lifecycle; pause runs before
        // super.onPause.
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Without a capture grant the screenshot service cannot take captures, so it is stopped
        // when the screen leaves view; with a grant it keeps running.
        super.onStop();
        // Stop screenshot service if projection intent is null
        if (ScreenUtils.projectionIntent == null) {
            try {
                stopService(new Intent(this, ScreenShotService.class));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Also unregisters from EventBus, matching the registration in initComponents.
        rewardedAd.destroy(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the rewarded video as soon as it loads and closes the loading dialog.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
        // The reward amount tells the two ad units apart: 15 is the ads unit, 5 is the use unit,
        // and anything else only shows an error toast. For 15, nextInt(6) gives 0 to 5, so 10 to
        // 15 ad-free uses are added; for example, 3 gives +13.
        if (reward.getAmount() == 15) {
            // (Ads)
            int temp = 10 + new Random().nextInt(6);
            Toast.makeText(this, "+" + temp, Toast.LENGTH_SHORT).show();
            AppPreferences preferences = ScreenUtils.getPreferences(this);
            preferences.putInt("ads", preferences.getInt("ads") + temp);
            updateAdsCountText();
        } else if (reward.getAmount() == 5) {
            // (Use)
            int temp = 5;
            // In random mode, chance is 0 to 100: up to 80 gives small (1 to 3), 81 to 93 gives 4,
            // and 94 to 100 keeps 5. Without random mode the grant is 5 to 10.
            if (ScreenUtils.getPreferences(this).getBoolean("random")) {
                int small = 1 + new Random().nextInt(3);
                int chance = new Random().nextInt(101);
                if (chance <= 93) {
                    if (chance > 80) temp = 4;
                    else temp = small;
                }
            } else {
                temp = 5 + new Random().nextInt(6);
            }
            Toast.makeText(this, "+" + temp, Toast.LENGTH_SHORT).show();
            AppPreferences preferences = ScreenUtils.getPreferences(this);
            // The count is read, increased and saved; updateUseCountText then shows it and saves
            // both counters.
            preferences.putInt("use", preferences.getInt("use") + temp);
            updateUseCountText();
        } else {
            Toast.makeText(this, "Have bug, please 'send feedback'", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int error) {
        // Closes the same loading dialog the click handler opened.
        Toast.makeText(this, getResources().getString(R.string.load_ads_failed), Toast.LENGTH_SHORT).show();
        loadingDialog.dismiss();
    }

    /**
     * Play Billing reports 0 for success and 7 for an item already owned. Codes 4 (remove ads) and
     * 9 (unlimited use) are permanent and are not consumed; the other codes are consumed and add
     * to a counter.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
        if (responseCode == 0 && purchases != null) {
            if (purchaseType == 4) {
                ScreenUtils.getPreferences(MainActivity.this).putInt("removeAds", 1);
                llContainAds.setVisibility(View.GONE);
                adViewSmall.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                tvCountTimeAds.setText(getResources().getString(R.string.thank_ads));
            } else if (purchaseType==9){
                // unlimited use
                ScreenUtils.getPreferences(MainActivity.this).putInt("unlimitedUse", 1);
                llContainUse.setVisibility(View.GONE);
                tvCountTimeUse.setText(getResources().getString(R.string.thank_use));
            } else {
                // The consumable is consumed so it can be bought again; the result callback is
                // empty. Only the last purchase in the list is consumed.
                ConsumeResponseListener listener = (responseCode1, purchaseToken) -> {
                };
                billingClient.consumeAsync(purchases.get(purchases.size() - 1).getPurchaseToken(), listener);
                // The code maps to the grant: 1, 2 and 3 add 300, 500 and 1000 ad-free uses; 5 to
                // 8 add 250, 500, 1000 and 3000 uses.
                if (purchaseType == 1) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("ads", preferences.getInt("ads") + 300);
                    updateAdsCountText();
                } else if (purchaseType == 2) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("ads", preferences.getInt("ads") + 500);
                    updateAdsCountText();
                } else if (purchaseType == 3) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("ads", preferences.getInt("ads") + 1000);
                    updateAdsCountText();
                } else if (purchaseType == 5) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("use", preferences.getInt("use") + 250);
                    updateUseCountText();
                } else if (purchaseType == 6) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("use", preferences.getInt("use") + 500);
                    updateUseCountText();
                } else if (purchaseType == 7) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("use", preferences.getInt("use") + 1000);
                    updateUseCountText();
                } else if (purchaseType == 8) {
                    AppPreferences preferences = ScreenUtils.getPreferences(this);
                    preferences.putInt("use", preferences.getInt("use") + 3000);
                    updateUseCountText();
                }
            }
        } else if (responseCode == 7 && purchaseType == 4) {
            // When the user already owns remove ads, the unlock is applied again and a toast says
            // it was bought before, which restores it after a reinstall or cleared data.
            ScreenUtils.getPreferences(MainActivity.this).putInt("removeAds", 1);
            llContainAds.setVisibility(View.GONE);
            adViewSmall.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            tvCountTimeAds.setText(getResources().getString(R.string.thank_ads));
            Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_purchase_before), Toast.LENGTH_SHORT).show();
        } else if (responseCode == 7 && purchaseType == 9) {
            // unlimited use
            ScreenUtils.getPreferences(MainActivity.this).putInt("unlimitedUse", 1);
            // Same restore for an unlimited-use item that is already owned.
            llContainUse.setVisibility(View.GONE);
            tvCountTimeUse.setText(getResources().getString(R.string.thank_use));
            Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_purchase_before), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Timeout from the Debouncer: it acts only if the loading dialog is still showing and the
     * activity is not finishing.
     */
    @Override
    public void onElapsed() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            try {
                // Posting to the main looper keeps the dialog and toast on the UI thread,
                // whichever thread delivered onElapsed; exceptions are logged to Crashlytics
                // rather than crashing.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        loadingDialog.dismiss();
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.load_ads_failed), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    // Permission
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 105 is the screen-capture prompt from requestScreenCapture; the result code and
        // intent are stored in ScreenUtils for use by the service. A null intent means the user
        // refused, and the dialog offers to ask again or to stop the service and close the screen.
        if (requestCode == 105) {
            ScreenUtils.resultCode = resultCode;
            ScreenUtils.projectionIntent = data;
            if (ScreenUtils.projectionIntent != null) Log.e("ok", "ok");
            else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getResources().getString(R.string.app_name));
                alertDialog.setMessage(getResources().getString(R.string.permission_screenshot));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(getResources().getString(R.string.retry), (dialogInterface, i) -> {
                    requestScreenCapture();
                });
                alertDialog.setNeutralButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    try {
                        stopService(new Intent(this, ScreenShotService.class));
                    } catch (Exception e) {
                    }
                    finish();
                });
                alertDialog.show();
            }
        }
        // Every result, including 105 and the overlay settings request 1102, is also passed to the
        // Facebook callback manager, so the share dialog's results arrive.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(Boolean event) {
        // A Boolean event redraws the start icon from ScreenUtils.isProcessing; the event value
        // itself is only logged.
        if (ScreenUtils.isProcessing) imgStart.setImageResource(R.mipmap.start);
        else imgStart.setImageResource(R.mipmap.starta);
        Log.e("abcc", "OnMessageEvent " + event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(Marker event) {
        // A Marker event means the selected languages changed: the labels are refreshed and the
        // app list is filtered again against the new pair.
        tvLanguageSource.setText(ScreenUtils.selectedSourceLanguage.getText());
        tvLanguageTarget.setText(ScreenUtils.selectedTargetLanguage.getName());
        otherAppsAdapter.setApps(filterSuggestedApps(suggestedApps));
    }

    // Private methods
    private void toggleSettings() {
        // Opening the panel hides the "more" label and turns the arrow 180 degrees; closing
        // reverses both.
        if (settingsExpanded == false) {
            llContainSettings.setVisibility(View.VISIBLE);
            tvMoreSettings.setVisibility(View.GONE);
            imgMore.setRotation(180f);
            settingsExpanded = true;
        } else {
            llContainSettings.setVisibility(View.GONE);
            tvMoreSettings.setVisibility(View.VISIBLE);
            imgMore.setRotation(0f);
            settingsExpanded = false;
        }
    }

    /**
     * Opens the colour picker starting at defColor; OK saves the colour, updates the field and
     * swatch, and posts a Placeholder event. Cancel does nothing.
     */
    private void pickTextColor(View view, int defColor) {
        yuku.ambilwarna.AmbilWarnaDialog dialog = new yuku.ambilwarna.AmbilWarnaDialog(this, defColor,
                new yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(yuku.ambilwarna.AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(yuku.ambilwarna.AmbilWarnaDialog dialog, int color) {
                        // Save color value
                        ScreenUtils.getPreferences(MainActivity.this).putInt("textColor", color);
                        textColor = color;
                        // Change layout color
                        view.setBackgroundColor(color);
                        // Notify subscribers
                        org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
                    }
                });
        dialog.show();
    }

    /**
     * Below Android M there is no overlay permission, so the service toggles at once. On M and
     * later without the permission, a dialog is shown first; its button calls startScreenService,
     * which then opens the overlay settings page.
     */
    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("   " + getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.permission));
                builder.setIcon(R.mipmap.ic_app);
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.setting), (dialog, which) -> {
                    startScreenService();
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                builder.show();
            } else {
                startScreenService();
            }
        } else {
            startScreenService();
        }
    }

    /**
     * Toggles the screenshot service. Without the overlay permission it opens that settings page
     * with request 1102 instead. If the service is running it is stopped. Otherwise any old
     * instance is stopped before startService, so a fresh service is created, and capture is
     * requested if no grant is stored yet.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void startScreenService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Log.e("abc", "sersion: " + Build.VERSION.SDK_INT);
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1102);
        } else {
            if (ScreenUtils.isProcessing) {
                try {
                    stopService(new Intent(MainActivity.this, ScreenShotService.class));
                } catch (Exception e) {
                }
                imgStart.setImageResource(R.mipmap.starta);
            } else {
                try {
                    stopService(new Intent(MainActivity.this, ScreenShotService.class));
                } catch (Exception e) {
                }
                startService(new Intent(MainActivity.this, ScreenShotService.class));
                imgStart.setImageResource(R.mipmap.start);
                Toast.makeText(this, getResources().getString(R.string.click_and_move_floating_icon), Toast.LENGTH_SHORT).show();
                // Request capture screen
                if (ScreenUtils.projectionIntent == null) {
                    requestScreenCapture();
                }
            }
        }
        // Checked after the toggle, so devices below Lollipop still run the branch above and then
        // get the notice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            Toast.makeText(this, "Features only available on Android 5+", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a loading dialog with a 10000 timeout, stops the service and loads an interstitial.
     * Closing the ad restarts the service and requests capture if needed. A failed load only
     * closes the dialog, leaving the service stopped.
     */
    private void showInterstitialAd() {
        loadingDialog = new ProgressDialog(MainActivity.this);
        loadingDialog.setMessage("Loading Ads...");
        loadingDialog.setCancelable(false);
        try {
            loadingDialog.show();
            if (adLoadTimeout != null) adLoadTimeout.schedule(10000);
        } catch (Exception e) {
        }
        adLoading = true;
        try {
            stopService(new Intent(MainActivity.this, ScreenShotService.class));
        } catch (Exception e) {
        }
        imgStart.setImageResource(R.mipmap.starta);
        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The dialog is dismissed only when the activity is not finishing, since a
                // finishing window cannot take dialog calls.
                interstitialAd.show();
                if (!isFinishing()) loadingDialog.dismiss();
                adLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    stopService(new Intent(MainActivity.this, ScreenShotService.class));
                } catch (Exception e) {
                }
                startService(new Intent(MainActivity.this, ScreenShotService.class));
                imgStart.setImageResource(R.mipmap.start);
                // Request capture screen
                if (ScreenUtils.projectionIntent == null) {
                    requestScreenCapture();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (!isFinishing()) loadingDialog.dismiss();
                adLoading = false;
            }
        });
    }

    /**
     * Builds a new BillingClient each time and replaces the field, so launchBillingFlow always
     * uses the latest connection. Once setup returns 0, all nine product ids are queried, and the
     * flags choose which buy dialog opens; both false only caches the details.
     */
    private void queryPurchases(boolean buyAds, boolean buyUse) {
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int resultCode) {
                if (resultCode == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("screen_translate300");
                    skuList.add("screen_translate500");
                    skuList.add("screen_translate1000");
                    skuList.add("screen_translate_remove_ads");
                    //Use
                    skuList.add("use_250");
                    skuList.add("use_500");
                    skuList.add("use_1000");
                    skuList.add("use_3000");
                    skuList.add("use_unlimited");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType("inapp");
                    billingClient.querySkuDetailsAsync(params.build(), (responseCode1, skuDetailsList) -> {
                        if (responseCode1 == 0 && skuDetailsList != null) {
                            purchaseDetails = skuDetailsList;
                            // The dialog is shown on the UI thread, and a BadTokenException from a
                            // window that has already gone is logged instead of crashing.
                            runOnUiThread(() -> {
                                try {
                                    if (buyAds) showBuyAdsDialog(skuDetailsList);
                                    else if (buyUse) showBuyUseDialog(skuDetailsList);
                                } catch (WindowManager.BadTokenException e) {
                                    Crashlytics.logException(e);
                                }
                            });
                        }
                    });
                } else {
                    Toast.makeText(MainActivity.this, "Get Data Purchase Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(MainActivity.this, "Get Data Purchase Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog returns a code and a product; the code is stored in purchaseType before the flow
     * starts, so onPurchasesUpdated knows what to grant.
     */
    private void showBuyAdsDialog(List<SkuDetails> skuDetailsList) {
        new RemoveAdsDialog(this, skuDetailsList, (code, skuDetails) -> {
            purchaseType = code;
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }).show();
    }

    /**
     * Same as showBuyAdsDialog but with the use products dialog; the code it returns goes through
     * the same purchaseType handling.
     */
    private void showBuyUseDialog(List<SkuDetails> skuDetailsList) {
        new PurchaseUseDialog(this, skuDetailsList, (code, skuDetails) -> {
            purchaseType = code;
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(this, billingFlowParams);
        }).show();
    }

    /**
     * Tells the user no uses are left and offers a purchase, which runs the query with the buy-use
     * dialog.
     */
    private void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("   " + getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.have_0_use));
        builder.setIcon(R.mipmap.ic_app);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.purchase), (dialog, which) -> {
            queryPurchases(false, true);
        });
        builder.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Starts the system screen-capture prompt; the answer arrives in onActivityResult as request
     * 105.
     */
    public void requestScreenCapture() {
        Intent intent = ScreenUtils.projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, 105);
    }

    /**
     * Each checkbox is bound to a preference key of the same name: the saved value is loaded
     * before the listener is attached, so loading it does not post events. Each change is saved
     * and then announced with a Placeholder event.
     */
    private void setupCheckBoxes() {
        // Setup checkboxes
        final CheckBox cbPositionResult = findViewById(R.id.cb_position_result);
        final CheckBox cbOneLine = findViewById(R.id.cb_one_line);
        final CheckBox cbLowerCase = findViewById(R.id.cb_lowercase);
        final CheckBox cbVerticalText = findViewById(R.id.cb_vertical_text);
        final CheckBox cbHideIcon = findViewById(R.id.cb_hide_icon);
        final CheckBox cbHideSourceText = findViewById(R.id.cb_hide_source_text);
        final CheckBox cbDoubleTap = findViewById(R.id.cb_doubletap);
        // Read saved values
        cbPositionResult.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbPositionResult"));
        cbOneLine.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbOneLine"));
        cbLowerCase.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbLowerCase"));
        cbVerticalText.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbVerticalText"));
        cbHideIcon.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbHideIcon"));
        cbHideSourceText.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbHideSourceText"));
        cbDoubleTap.setChecked(ScreenUtils.getPreferences(this).getBoolean("cbDoubleTap"));
        // Setup listeners
        cbPositionResult.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbPositionResult", checked);
            // Setting the same state again does not call the listener again, because
            // CompoundButton notifies only on a real change.
            cbPositionResult.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        cbOneLine.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbOneLine", checked);
            cbOneLine.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        cbLowerCase.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbLowerCase", checked);
            cbLowerCase.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        cbVerticalText.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbVerticalText", checked);
            cbVerticalText.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        cbHideIcon.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbHideIcon", checked);
            cbHideIcon.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        cbHideSourceText.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbHideSourceText", checked);
            cbHideSourceText.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
        cbDoubleTap.setOnCheckedChangeListener((cb, checked) -> {
            ScreenUtils.getPreferences(this).putBoolean("cbDoubleTap", checked);
            cbDoubleTap.setChecked(checked);
            // Notify subscribers
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
        });
    }

    /**
     * Applies the language to this context, then restarts the activity so attachBaseContext
     * rebuilds the resources with the saved language.
     */
    private void changeLanguage(String lang) {
        ScreenUtils.setAppLanguage(this, lang);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Each call adds one to the launch counters. The rating dialog appears on every sixth launch
     * until "rated" is set, and the share dialog on every eleventh until "shared" is set. For
     * example, launch 12 shows the rating dialog, and launch 22 shows both.
     */
    private void checkRatingAndShare() {
        // Rating
        int countRating = ScreenUtils.getPreferences(this).getInt("rating");
        boolean isRated = ScreenUtils.getPreferences(this).getBoolean("rated");
        ScreenUtils.getPreferences(this).putInt("rating", ++countRating);
        if (countRating != 0 && countRating % 6 == 0 && !isRated) {
            new RateAppDialog(this).show();
        }
        // Share
        int countShare = ScreenUtils.getPreferences(this).getInt("share");
        boolean isShared = ScreenUtils.getPreferences(this).getBoolean("shared");
        ScreenUtils.getPreferences(this).putInt("share", ++countShare);
        if (countShare != 0 && countShare % 11 == 0 && !isShared) {
            new ShareFacebookDialog(this, facebookCallbackManager).show();
        }
    }

    /**
     * A null list or a finishing activity is ignored. Otherwise the section is shown, the full
     * list is kept for later filtering, and the filtered list feeds both the adapter and the
     * suggestion dialog.
     */
    @Override
    public void onAppsLoaded(List<AppInfo> suggestedApps) {
        if (!isFinishing() && suggestedApps != null) {
            llContainOtherApps.setVisibility(View.VISIBLE);
            this.suggestedApps = suggestedApps;
            otherAppsAdapter.setApps(filterSuggestedApps(this.suggestedApps));
            // Show suggest app dialog
            showSuggestAppDialog(filterSuggestedApps(this.suggestedApps));
        }
    }

    /**
     * Keeps apps whose target-language string contains the source language text or the target
     * language name, or equals "All" in any case. Matching by contains means a longer string
     * listing several languages also matches.
     */
    private List<AppInfo> filterSuggestedApps(List<AppInfo> apps) {
        List<AppInfo> temp = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getLanguageTarget().contains(ScreenUtils.selectedSourceLanguage.getText())
                    || apps.get(i).getLanguageTarget().contains(ScreenUtils.selectedTargetLanguage.getName())
                    || apps.get(i).getLanguageTarget().equalsIgnoreCase("All")) {
                temp.add(apps.get(i));
            }
        }
        return temp;
    }

    /**
     * The counter goes up on every call, even with an empty list. The first app whose
     * getCountShowDialog divides the counter and that is not installed gets the dialog; for
     * example, counter 6 and value 3 show it. A value of 0 never shows, and at most one dialog
     * appears.
     */
    private void showSuggestAppDialog(List<AppInfo> apps) {
        int countDialog = ScreenUtils.getPreferences(this).getInt("countShowDialogSuggestApp");
        countDialog += 1;
        ScreenUtils.getPreferences(this).putInt("countShowDialogSuggestApp", countDialog);
        if (apps.size() == 0) return;
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getCountShowDialog() != 0 && countDialog % apps.get(i).getCountShowDialog() == 0
                    && !isAppInstalled(apps.get(i).getPackageName(), getPackageManager())) {
                new SuggestAppDialog(this, apps.get(i)).show();
                break;
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * into false.
     */
    private boolean isAppInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loader errors are ignored, so the suggested-apps section stays hidden.
     */
    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Redraws the ad-free count and then saves both counters through WriteDataTask, so every place
     * that changes "ads" saves by calling this.
     */
    private void updateAdsCountText() {
        String ads = getResources().getString(R.string.you_have) + " " + ScreenUtils.getPreferences(this)
                .getInt("ads") + " " + getResources().getString(R.string.times_to_use_without_ads);
        tvCountTimeAds.setText(ads);
        // Save data
        AppPreferences preferences = ScreenUtils.getPreferences(this);
        new WriteDataTask(this, preferences.getInt("ads"), preferences.getInt("use")).execute();
    }

    /**
     * Same for the special-language use count; it also saves "ads", so both values stay saved
     * together.
     */
    private void updateUseCountText() {
        String use = getResources().getString(R.string.you_have) + " " + ScreenUtils.getPreferences(this)
                .getInt("use") + " " + getResources().getString(R.string.times_to_use_special_languages);
        tvCountTimeUse.setText(use);
        // Save data
        AppPreferences preferences = ScreenUtils.getPreferences(this);
        new WriteDataTask(this, preferences.getInt("ads"), preferences.getInt("use")).execute();
    }
}
