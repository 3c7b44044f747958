package com.unity3d.mediation.banner;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Stand-in for LevelPlay's listener of a banner view.
 */
public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(LevelPlayAdInfo info);

    void onAdLoadFailed(LevelPlayAdError error);

    void onAdDisplayed(LevelPlayAdInfo info);

    void onAdDisplayFailed(LevelPlayAdInfo info, LevelPlayAdError error);

    /**
     * LevelPlay also declares onAdExpanded and onAdCollapsed.
     */
    void onAdClicked(LevelPlayAdInfo info);
}
