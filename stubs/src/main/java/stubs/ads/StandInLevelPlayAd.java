package stubs.ads;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * What the stand-in LevelPlay interstitial and rewarded ads share (StandInAds): a load fills or
 * fails by the unit id and the bid floor, a show opens the stand-in ad screen; the listener hears
 * of it in LevelPlay's order (displayed, rewarded, closed).
 */
public abstract class StandInLevelPlayAd {
    private final String adUnitId;
    private final String adFormat;
    private final Double bidFloor;
    private LevelPlayAdInfo loaded;

    protected StandInLevelPlayAd(String adUnitId, String adFormat, Double bidFloor) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
        this.bidFloor = bidFloor;
    }

    protected abstract void onLoaded(LevelPlayAdInfo info);

    protected abstract void onLoadFailed(LevelPlayAdError error);

    protected abstract void onDisplayed(LevelPlayAdInfo info);

    protected abstract void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo info);

    protected abstract void onClosed(LevelPlayAdInfo info);

    /** The reward of a rewarded ad shown long enough; null for an interstitial. */
    protected abstract Runnable reward(LevelPlayAdInfo info);

    public boolean isAdReady() {
        return loaded != null;
    }

    public void loadAd() {
        StandInAds.later(StandInAds.LOAD_DELAY_MS, () -> {
            if (StandInAds.fills(adUnitId, bidFloor)) {
                loaded = new LevelPlayAdInfo(adUnitId, adFormat, StandInAds.revenue(bidFloor));
                onLoaded(loaded);
            } else {
                loaded = null;
                onLoadFailed(new LevelPlayAdError(LevelPlayAdError.NO_FILL, "No fill"));
            }
        });
    }

    public void showAd(Activity activity) {
        LevelPlayAdInfo info = loaded;
        if (info == null) {
            onDisplayFailed(new LevelPlayAdError(1022, "Ad not ready"), new LevelPlayAdInfo(adUnitId, adFormat, 0));
            return;
        }
        loaded = null;
        Runnable reward = reward(info);
        StandInAds.show(activity, "LevelPlay " + adFormat + " " + adUnitId, reward != null, new StandInAds.Show() {
            @Override
            public void onShown() {
                onDisplayed(info);
            }

            @Override
            public void onRewarded() {
                reward.run();
            }

            @Override
            public void onClosed() {
                StandInLevelPlayAd.this.onClosed(info);
            }
        });
    }
}
