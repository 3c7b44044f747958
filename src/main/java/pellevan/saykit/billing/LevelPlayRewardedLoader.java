/*
 * Drives one LevelPlay rewarded ad unit and turns its listener callbacks into events on the base
 * class's adEvents flow. createAd replaces the SDK ad object and detaches the old listener. It
 * must run before startLoad or showAd, which do nothing while no ad exists. Every callback except
 * load failure rebuilds metadata from the current loadOptions, and a load failure emits the error
 * instead. currentAd is set on load and cleared on close or load failure.
 */
package pellevan.saykit.billing;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import kotlinx.coroutines.flow.MutableSharedFlow;

import pellevan.shared.platform.CurrentDuration;

public final class LevelPlayRewardedLoader extends AdControllerBase implements LevelPlayRewardedAdListener {
  public final String adUnitId;
  public final String logTag;
  /**
   * Null until the first createAd, and each SDK call checks for that.
   */
  public LevelPlayRewardedAd rewardedAd;

  public LevelPlayRewardedLoader(final String adUnitId, final AdLoaderHost adHost) {
    super(adHost);
    this.adUnitId = adUnitId;
    this.logTag = "LevelPlayRewardedLoader";
  }

  @Override
  public final String getAdTag() {
    return this.logTag;
  }

  @Override
  public final String getAdUnitId() {
    return this.adUnitId;
  }

  /**
   * Counts as loaded only when an ad object exists and the SDK reports it ready, so a null ad
   * means not loaded.
   */
  @Override
  public final boolean isLoaded() {
    LevelPlayRewardedAd ad = this.rewardedAd;
    if (ad != null) {
      if (ad.isAdReady()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final void startLoad() {
    LevelPlayRewardedAd ad = this.rewardedAd;
    if (ad != null) {
      ad.loadAd();
    }
  }

  @Override
  public final void createAd(final Float bidFloor) {
    // Detaching the previous listener keeps the discarded ad from emitting events through this
    // loader.
    LevelPlayRewardedAd previous = this.rewardedAd;
    if (previous != null) {
      previous.setListener(null);
    }

    LevelPlayRewardedAd.Config.Builder builder = new LevelPlayRewardedAd.Config.Builder();
    // A null floor leaves the bid floor unset. Otherwise a value such as 0.5f is passed as the
    // floor.
    if (bidFloor != null) {
      builder.setBidFloor(bidFloor.floatValue());
    }

    LevelPlayRewardedAd.Config config = builder.build();
    LevelPlayRewardedAd ad = new LevelPlayRewardedAd(this.adUnitId, config);
    ad.setListener(this);
    // No load is started here; startLoad does that.
    this.rewardedAd = ad;
  }

  @Override
  public final void showAd(final Activity activity) {
    LevelPlayRewardedAd ad = this.rewardedAd;
    if (ad != null) {
      ad.showAd(activity);
    }
  }

  @Override
  public final void onAdClicked(final LevelPlayAdInfo info) {
    MutableSharedFlow events = this.adEvents;
    LoadOptions options = this.loadOptions;
    AdMetadata metadata;
    // Without load options, the ad data carries null metadata.
    if (options != null) {
      metadata = new AdMetadata(options.bidding, options.timeout, options.adUnitType, options.floor);
    } else {
      metadata = null;
    }

    LevelPlayAdData data = new LevelPlayAdData(info, metadata);
    CurrentDuration now = this.adHost.getCurrentDuration();
    // Clicks emit the raw ad data rather than going through getOrCreateAdInfo as the other
    // callbacks do. tryEmit does not suspend and returns false when the flow cannot take the
    // event, and that result is ignored.
    events.tryEmit(new ClickEvent(data, now));
  }

  @Override
  public final void onAdClosed(final LevelPlayAdInfo info) {
    LoadOptions options = this.loadOptions;
    AdMetadata metadata;
    if (options != null) {
      metadata = new AdMetadata(options.bidding, options.timeout, options.adUnitType, options.floor);
    } else {
      metadata = null;
    }

    AdInfo adInfo = this.getOrCreateAdInfo(new LevelPlayAdData(info, metadata), "onAdClosed");
    this.adEvents.tryEmit(new HiddenEvent(adInfo, this.adHost.getCurrentDuration()));
    // Cleared after the close event is emitted, so the next load starts with no current ad.
    this.currentAd = null;
  }

  @Override
  public final void onAdDisplayed(final LevelPlayAdInfo info) {
    LoadOptions options = this.loadOptions;
    AdMetadata metadata;
    if (options != null) {
      metadata = new AdMetadata(options.bidding, options.timeout, options.adUnitType, options.floor);
    } else {
      metadata = null;
    }

    AdInfo adInfo = this.getOrCreateAdInfo(new LevelPlayAdData(info, metadata), "onAdDisplayed");
    // Displayed events also carry the base class config and the time of display.
    this.adEvents.tryEmit(new DisplayedEvent(adInfo, this.config, this.adHost.getCurrentDuration()));
  }

  @Override
  public final void onAdLoadFailed(final LevelPlayAdError adError) {
    LevelPlayError error = new LevelPlayError(adError);
    // The current ad is dropped before the failure is emitted, so a failed load leaves no current
    // ad.
    this.currentAd = null;
    this.adEvents.tryEmit(new LoadFailedEvent(error));
  }

  @Override
  public final void onAdLoaded(final LevelPlayAdInfo info) {
    LoadOptions options = this.loadOptions;
    AdMetadata metadata;
    if (options != null) {
      metadata = new AdMetadata(options.bidding, options.timeout, options.adUnitType, options.floor);
    } else {
      metadata = null;
    }

    // A load always builds fresh ad info instead of reusing existing info, and stores it as
    // currentAd before the loaded event goes out.
    AdInfo adInfo = this.createAdInfo(new LevelPlayAdData(info, metadata));
    this.currentAd = adInfo;
    this.adEvents.tryEmit(new LoadedEvent(adInfo));
  }

  @Override
  public final void onAdRewarded(final LevelPlayReward reward, final LevelPlayAdInfo adInfo) {
    LoadOptions options = this.loadOptions;
    AdMetadata metadata;
    if (options != null) {
      metadata = new AdMetadata(options.bidding, options.timeout, options.adUnitType, options.floor);
    } else {
      metadata = null;
    }

    AdInfo info = this.getOrCreateAdInfo(new LevelPlayAdData(adInfo, metadata), "onAdRewarded");
    // The reward object itself is not put into the event; only the ad info is emitted.
    this.adEvents.tryEmit(new RewardedReceivedEvent(info));
  }
}
