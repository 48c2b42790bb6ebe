package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem: the reward for a watched video. */
public interface RewardItem {
}
