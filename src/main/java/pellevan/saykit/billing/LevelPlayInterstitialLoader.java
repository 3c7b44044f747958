/*
 * Runs a LevelPlay interstitial for one ad unit and reports its lifecycle as events on the base
 * controller's adEvents flow. createAd must run first to build an ad object with an optional bid
 * floor. startLoad then loads it, and showAd presents it once isLoaded is true. LevelPlay calls
 * back into the listener methods. These tag each ad with metadata copied from the current load
 * options, set currentAd when a load succeeds, and clear it when the ad closes or a load fails.
 */
package pellevan.saykit.billing;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public final class LevelPlayInterstitialLoader extends AdControllerBase implements LevelPlayInterstitialAdListener {
    /**
     * Replaced on every createAd. While it is null, showAd and startLoad do nothing.
     */
    public LevelPlayInterstitialAd ad;
    public final String adUnitId;
    public final String tag = "LevelPlayInterstitialLoader";

    public LevelPlayInterstitialLoader(String adUnitId, AdLoaderHost adHost) {
        super(adHost);
        this.adUnitId = adUnitId;
    }

    @Override
    public String getAdTag() {
        return this.tag;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    /**
     * Stays false until createAd has built an ad object and that ad reports ready.
     */
    @Override
    public boolean isLoaded() {
        LevelPlayInterstitialAd levelPlayInterstitialAd = this.ad;
        if (levelPlayInterstitialAd == null || !levelPlayInterstitialAd.isAdReady()) {
            return false;
        }
        return true;
    }

    @Override
    public void showAd(Activity activity) {
        LevelPlayInterstitialAd levelPlayInterstitialAd = this.ad;
        // With no ad object the show request is dropped and no event is emitted.
        if (levelPlayInterstitialAd != null) {
            levelPlayInterstitialAd.showAd(activity);
        }
    }

    /**
     * Does nothing before createAd has created an ad. Otherwise it starts loading the current ad
     * object.
     */
    @Override
    public void startLoad() {
        LevelPlayInterstitialAd levelPlayInterstitialAd = this.ad;
        if (levelPlayInterstitialAd != null) {
            levelPlayInterstitialAd.loadAd();
        }
    }

    @Override
    public void createAd(Float bidFloor) {
        LevelPlayInterstitialAd levelPlayInterstitialAd = this.ad;
        if (levelPlayInterstitialAd != null) {
            // Detaches the old ad before it is replaced, so its late callbacks no longer reach
            // this loader and cannot change currentAd or emit events.
            levelPlayInterstitialAd.setListener(null);
        }
        LevelPlayInterstitialAd.Config.Builder configBuilder = new LevelPlayInterstitialAd.Config.Builder();
        // With a null floor setBidFloor is never called. A value such as 0.5f is passed to the
        // config as the bid floor.
        if (bidFloor != null) {
            configBuilder.setBidFloor(bidFloor.floatValue());
        }
        // The new ad is not loaded here; a later startLoad starts the load.
        LevelPlayInterstitialAd newAd = new LevelPlayInterstitialAd(this.adUnitId, configBuilder.build());
        newAd.setListener(this);
        this.ad = newAd;
    }

    @Override
    public void onAdClosed(LevelPlayAdInfo info) {
        AdMetadata adMetadata;
        // Metadata is copied from the load options held now. With no options, the ad data carries
        // null metadata.
        LoadOptions loadOptions = this.loadOptions;
        if (loadOptions != null) {
            adMetadata = new AdMetadata(loadOptions.bidding, loadOptions.timeout, loadOptions.adUnitType, loadOptions.floor);
        } else {
            adMetadata = null;
        }
        LevelPlayAdData adData = new LevelPlayAdData(info, adMetadata);
        // Looks up or creates the info, passing the callback's name, whereas onAdLoaded always
        // builds a fresh AdInfo.
        AdInfo adInfo = getOrCreateAdInfo(adData, "onAdClosed");
        this.adEvents.tryEmit(new HiddenEvent(adInfo, this.adHost.getCurrentDuration()));
        // Cleared last, after the info for the hidden event has been obtained and the event
        // emitted.
        this.currentAd = null;
    }

    @Override
    public void onAdLoadFailed(LevelPlayAdError adError) {
        LevelPlayError error = new LevelPlayError(adError);
        // currentAd is cleared before the failure event goes out, so anything reacting to it finds
        // no current ad.
        this.currentAd = null;
        this.adEvents.tryEmit(new LoadFailedEvent(error));
    }

    @Override
    public void onAdDisplayed(LevelPlayAdInfo info) {
        AdMetadata adMetadata;
        LoadOptions loadOptions = this.loadOptions;
        if (loadOptions != null) {
            adMetadata = new AdMetadata(loadOptions.bidding, loadOptions.timeout, loadOptions.adUnitType, loadOptions.floor);
        } else {
            adMetadata = null;
        }
        LevelPlayAdData adData = new LevelPlayAdData(info, adMetadata);
        AdInfo adInfo = getOrCreateAdInfo(adData, "onAdDisplayed");
        // The displayed event carries the show request held when the ad is shown.
        this.adEvents.tryEmit(new DisplayedEvent(adInfo, this.config, this.adHost.getCurrentDuration()));
    }

    @Override
    public void onAdLoaded(LevelPlayAdInfo info) {
        AdMetadata adMetadata;
        LoadOptions loadOptions = this.loadOptions;
        if (loadOptions != null) {
            adMetadata = new AdMetadata(loadOptions.bidding, loadOptions.timeout, loadOptions.adUnitType, loadOptions.floor);
        } else {
            adMetadata = null;
        }
        LevelPlayAdData adData = new LevelPlayAdData(info, adMetadata);
        AdInfo adInfo = createAdInfo(adData);
        // Stored before the loaded event is emitted, so a listener reacting to it already finds
        // currentAd set.
        this.currentAd = adInfo;
        this.adEvents.tryEmit(new LoadedEvent(adInfo));
    }

    @Override
    public void onAdClicked(LevelPlayAdInfo info) {
        AdMetadata adMetadata;
        LoadOptions loadOptions = this.loadOptions;
        if (loadOptions != null) {
            adMetadata = new AdMetadata(loadOptions.bidding, loadOptions.timeout, loadOptions.adUnitType, loadOptions.floor);
        } else {
            adMetadata = null;
        }
        LevelPlayAdData adData = new LevelPlayAdData(info, adMetadata);
        // Clicks emit the raw ad data rather than an AdInfo, and among these callbacks only clicks
        // do so.
        this.adEvents.tryEmit(new ClickEvent(adData, this.adHost.getCurrentDuration()));
    }
}
