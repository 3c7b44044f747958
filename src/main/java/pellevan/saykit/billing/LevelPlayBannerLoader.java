/*
 * Wraps a loaded LevelPlay banner view together with its ad data, type, and the impression, click
 * and error flows supplied at construction. Floor, floor index, floor coefficient, request id and
 * the extra-load flag are mutable settings that callers set and read back here; they start as null
 * or false. destroy detaches the listener and destroys the view, and getView still returns that
 * same view afterwards.
 */
package pellevan.saykit.billing;

import android.view.View;

import com.unity3d.mediation.banner.LevelPlayBannerAdView;

import kotlinx.coroutines.flow.Flow;

/**
 * Banner ad backed by a LevelPlay view.
 */
public final class LevelPlayBannerLoader implements AdController2 {
    public final Ad adData;
    public Float floor;
    public Integer floorIndex;
    public Float floorCoefficient;
    /**
     * Defaults to false until setExtraLoad is called, and is also printed by toString.
     */
    public boolean extraLoad;
    public String requestId;
    public final LevelPlayBannerAdView bannerView;
    public final AdType2 adType;
    public final LevelPlayBannerWebLoader deps;
    /**
     * Holds the same Ad instance as adData; getLoadedAd reads this field, while toString reads
     * adData.
     */
    public final Ad adDataCopy;
    public final Flow impressionFlow;
    public final Flow clickFlow;
    public final Flow errorFlow;
    /**
     * typeCopy and bannerViewCopy hold the same references as adType and bannerView, and getType
     * and getView read the copies.
     */
    public final AdType2 typeCopy;
    public final LevelPlayBannerAdView bannerViewCopy;

    @Override
    public final Float getFloor() {
        return this.floor;
    }

    @Override
    public final void setFloorCoefficient(Float f) {
        this.floorCoefficient = f;
    }

    @Override
    public final void setFloorIndex(Integer num) {
        this.floorIndex = num;
    }

    @Override
    public final void setRequestId(String str) {
        this.requestId = str;
    }

    @Override
    public final void setExtraLoad(boolean z) {
        this.extraLoad = z;
    }

    @Override
    public final void setFloor(Float f) {
        this.floor = f;
    }

    @Override
    public final boolean isExtraLoad() {
        return this.extraLoad;
    }

    @Override
    public final Integer getFloorIndex() {
        return this.floorIndex;
    }

    @Override
    public final Float getFloorCoefficient() {
        return this.floorCoefficient;
    }

    @Override
    public final Flow getErrorFlow() {
        return this.errorFlow;
    }

    @Override
    public final String getRequestId() {
        return this.requestId;
    }

    @Override
    public final Ad getLoadedAd() {
        return this.adDataCopy;
    }

    @Override
    public final Flow getClickFlow() {
        return this.clickFlow;
    }

    @Override
    public final Flow getImpressionFlow() {
        return this.impressionFlow;
    }

    public LevelPlayBannerLoader(Ad ad, Flow flow, Flow flow2, Flow flow3, AdType2 adType, LevelPlayBannerAdView levelPlayBannerAdView, LevelPlayBannerWebLoader levelPlayBannerWebLoader) {
        this.adData = ad;
        this.adType = adType;
        this.bannerView = levelPlayBannerAdView;
        this.deps = levelPlayBannerWebLoader;
        this.adDataCopy = ad;
        this.impressionFlow = flow;
        this.clickFlow = flow2;
        this.errorFlow = flow3;
        this.typeCopy = adType;
        this.bannerViewCopy = levelPlayBannerAdView;
    }

    @Override
    public final void destroy() {
        this.deps.delegate.getLogger().debug("[LevelPlayBannerWebLoader][destroy]");
        // The listener is cleared before destroy, so callbacks raised during or after teardown no
        // longer reach the old listener.
        this.bannerView.setBannerListener(null);
        this.bannerView.destroy();
    }

    @Override
    public final AdType2 getType() {
        return this.typeCopy;
    }

    @Override
    public final View getView() {
        return this.bannerViewCopy;
    }

    @Override
    public final String toString() {
        // Serializes the ad through Ad.toJsonObject, so each call builds a fresh JSON object along
        // with the current floor settings.
        return "AdBanner(ad=" + Ad.toJsonObject(this.adData) + ", type=" + this.adType + ", floor=" + this.floor + ", floorIndex=" + this.floorIndex
                + ", floorCoefficient=" + this.floorCoefficient + ", isExtraLoad=" + this.extraLoad + ")";
    }
}
