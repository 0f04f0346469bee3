/*
 * Names the two ad kinds, rewarded video and interstitial, that onShowAd reports on.
 */
package com.fensatec;

public enum FNAdStatus {
    RewardVideo,
    Interstitial
}
