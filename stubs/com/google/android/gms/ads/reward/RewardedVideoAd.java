// Stand-in for Google Mobile Ads' RewardedVideoAd: a load reports loaded (posted on the main
// Looper); show reports opened then closed (posted too). A reward reaches the listener only
// through deliverRewardForTest.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            // Only opened and closed are reported here, while the SDK also reports started,
            // completed and the reward as the video plays.
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        });
    }

    /**
     * This does nothing here, unlike the SDK, which pauses the ad's extra processing.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }

    /** Test hook: hands the listener a reward of the given amount, as a watched video would. */
    public void deliverRewardForTest(int amount) {
        if (listener != null) listener.onRewarded(() -> amount);
    }
}
