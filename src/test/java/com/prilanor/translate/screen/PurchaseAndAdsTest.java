/*
 * Checks the paid and rewarded parts of the main screen: the remove-ads and use-pack purchases,
 * rewarded videos, the interstitial shown when the overlay opens ads, and the rating and share
 * prompts. BillingClient.setNextPurchaseResultForTest sets the response code of the next purchase;
 * 0 is success and 7 is already owned, and without it a purchase grants nothing. Counters live in
 * AppPreferences, fetched once in setUp and read after each action, and the prompts depend on
 * start counters that every start() raises.
 */
package com.prilanor.translate.screen;

import static com.prilanor.translate.screen.MainScreenTest.click;
import static com.prilanor.translate.screen.MainScreenTest.idle;
import static com.prilanor.translate.screen.MainScreenTest.start;
import static com.prilanor.translate.screen.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.facebook.share.widget.ShareDialog;
import com.prilanor.translate.screen.ScreenShot.ScreenShotService;
import com.translate.onscreen.transphotos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = ScreenUtils.getPreferences(app);
    }

    /**
     * Clicks a product row in a purchase dialog and runs the main looper so the purchase result is
     * applied; it returns the same dialog for further clicks.
     */
    private static Dialog choose(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    private static String price(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void removeAdsIsGrantedOnlyWhenTheStoreReportsPayment() {
        MainActivity activity = start();
        click(activity, R.id.ll_remove_ads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prices are shown as they come from the billing client, for the smallest ads pack and for
        // remove-ads.
        assertEquals("$0.99", price(dialog, R.id.tv_300));
        assertEquals("$2.99", price(dialog, R.id.tv_remove_ads));
        // No result was set, so the first purchase is not granted and the ads block stays visible.
        choose(dialog, R.id.ll_remove_ads);
        assertEquals(0, prefs.getInt("removeAds"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cotain_ads).getVisibility());
        BillingClient.setNextPurchaseResultForTest(0);
        choose(dialog, R.id.ll_remove_ads);
        assertEquals(1, prefs.getInt("removeAds"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cotain_ads).getVisibility());
        assertEquals(app.getString(R.string.thank_ads), text(activity, R.id.countTimeAds));
        // The removeAds flag is read on start, so a new activity keeps the ads block hidden.
        assertEquals(View.GONE, start().findViewById(R.id.ll_cotain_ads).getVisibility());
    }

    @Test
    public void usePacksAddUpAlreadyOwnedGrantsOnlyLastingProducts() {
        MainActivity activity = start();
        click(activity, R.id.ll_purchase_use);
        Dialog uses = ShadowDialog.getLatestDialog();
        assertEquals("$9.99", price(uses, R.id.tv_unlimited));
        // Again no result was set, so the pack is refused and uses stay at the seed of 10.
        choose(uses, R.id.ll_250);
        assertEquals(10, prefs.getInt("use"));
        BillingClient.setNextPurchaseResultForTest(0);
        choose(uses, R.id.ll_250);
        // A paid 250 pack adds to the seed: 10 + 250 = 260.
        assertEquals("You have 260 uses left for special languages", text(activity, R.id.countTimeUse));
        // "Already owned" does not hand out a consumable pack again ...
        BillingClient.setNextPurchaseResultForTest(7);
        choose(uses, R.id.ll_250);
        // "Already owned" (code 7) does not repeat a consumable grant, so the count stays at 260.
        assertEquals(260, prefs.getInt("use"));
        // ... but restores a lasting one.
        BillingClient.setNextPurchaseResultForTest(7);
        // For the lasting unlimited product, code 7 restores it, sets unlimitedUse, hides the use
        // section and shows the purchase-before toast.
        choose(uses, R.id.ll_unlimited);
        assertEquals(1, prefs.getInt("unlimitedUse"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_cotain_use).getVisibility());
        assertEquals(app.getString(R.string.you_have_purchase_before), ShadowToast.getTextOfLatestToast());
        // Packs without ads.
        click(activity, R.id.ll_remove_ads);
        BillingClient.setNextPurchaseResultForTest(0);
        choose(ShadowDialog.getLatestDialog(), R.id.ll_500);
        // The ads pack adds 500 to the ads seed of 15.
        assertEquals(15 + 500, prefs.getInt("ads"));
        // Sent from the source-language list with openPurchase=1: the packs open at once.
        Intent fromLanguageList = new Intent(app, MainActivity.class).putExtra("openPurchase", 1);
        // The openPurchase extra makes the new main screen open the use-pack dialog during start.
        Robolectric.buildActivity(MainActivity.class, fromLanguageList).setup();
        idle();
        assertEquals("$0.99", price(ShadowDialog.getLatestDialog(), R.id.tv_250));
    }

    @Test
    public void rewardedVideosAddToTheirCounters() {
        MainActivity activity = start();
        click(activity, R.id.ll_watch_video);
        // Clicking to watch a video does not leave a dialog showing; the reward comes later
        // through the ad callback.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.rewardedAd.deliverRewardForTest(15);
        int ads = prefs.getInt("ads");
        assertTrue(ads >= 25 && ads <= 30);
        // The toast shows only the amount added: a count of 27, for example, gives "+12".
        assertEquals("+" + (ads - 15), ShadowToast.getTextOfLatestToast());
        assertEquals("You have " + ads + " uses left without ads", text(activity, R.id.countTimeAds));
        click(activity, R.id.ll_watch_video_use);
        activity.rewardedAd.deliverRewardForTest(5);
        int uses = prefs.getInt("use");
        // A rewarded video for special languages adds between 5 and 10 to the seed of 10.
        assertTrue(uses >= 15 && uses <= 20);
        assertEquals("You have " + uses + " uses left for special languages", text(activity, R.id.countTimeUse));
        // A video that fails to load says so.
        click(activity, R.id.ll_watch_video);
        // The load failure shows a toast and leaves the ads count at its last value.
        activity.onRewardedVideoAdFailedToLoad(3);
        assertEquals(app.getString(R.string.load_ads_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(ads, prefs.getInt("ads"));
    }

    @Test
    public void interstitialOnOpenAdsOnlyWhenDue() {
        Intent openAds = new Intent(app, MainActivity.class).putExtra("openAds", 1);
        MainActivity notDue = Robolectric.buildActivity(MainActivity.class, openAds).setup().get();
        idle();
        // openAds alone does nothing unless isOpenAds is true in preferences.
        assertNull(shadowOf(notDue).getNextStartedActivityForResult());
        prefs.putBoolean("isOpenAds", true);
        MainActivity due = Robolectric.buildActivity(MainActivity.class, openAds).setup().get();
        idle();
        // Showing the interstitial clears isOpenAds, so one flag gives one ad.
        assertFalse(prefs.getBoolean("isOpenAds"));
        // After the ad closes, the overlay service starts again and asks for the screen.
        assertEquals(ScreenShotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once the ad is closed, the screenshot service is started and screen capture is asked for
        // with request code 105.
        assertEquals(105, shadowOf(due).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void ratingPromptOnEverySixthStartUntilRated() {
        // Each start raises the rating counter and prompts when it reaches a multiple of six: from
        // 4 the first start reaches 5 with no prompt and the second reaches 6.
        prefs.putInt("rating", 4);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity sixth = start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ask_rating), shadowOf(rate).getMessage().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button marks the app rated and opens its store page.
        assertTrue(prefs.getBoolean("rated"));
        assertEquals("market://details?id=com.translate.onscreen.transphotos", shadowOf(sixth).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        // From 11 the next start reaches 12, a multiple of six, but rated is now true, so no
        // prompt appears.
        prefs.putInt("rating", 11);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sharePromptOnEveryEleventhStartAddsTwentyFiveOnSuccess() {
        // The share counter works the same way on multiples of 11: from 10 the start reaches 11
        // and prompts.
        prefs.putInt("share", 10);
        start();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ask_share), shadowOf(share).getMessage().toString());
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // No share result was set, so the share counts as cancelled: a Cancel toast, no bonus,
        // shared still false.
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(15, prefs.getInt("ads"));
        assertFalse(prefs.getBoolean("shared"));
        prefs.putInt("share", 21);
        start();
        // From 21 the start reaches 22 and prompts; the share is made to succeed, which adds 25 to
        // the seed of 15 and sets shared.
        ShareDialog.succeedNextShareForTest();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(15 + 25, prefs.getInt("ads"));
        assertTrue(prefs.getBoolean("shared"));
        ShadowAlertDialog.reset();
        // From 32 the start reaches 33, a multiple of 11, but shared is true, so there is no
        // prompt.
        prefs.putInt("share", 32);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
