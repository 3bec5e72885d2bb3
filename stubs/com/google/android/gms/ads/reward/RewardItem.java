// Stand-in for Google Mobile Ads' RewardItem: the amount a rewarded video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
