/*
 * Turns LevelPlay banner view callbacks into events on a shared flow. A load, a load failure, a
 * display failure and a click each become an event object sent with tryEmit, while a successful
 * display is only logged through the owning loader's logger. tryEmit does not suspend, so these
 * SDK callbacks never block; an event that finds no room in the flow's buffer is dropped instead
 * of awaited.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import kotlinx.coroutines.flow.MutableSharedFlow;

import pellevan.saykit.internal.AppServices;

public final class BannerAdViewListener implements LevelPlayBannerAdViewListener {
    public final MutableSharedFlow eventFlow;
    public final LevelPlayBannerWebLoader owner;

    public BannerAdViewListener(@NonNull final MutableSharedFlow eventFlow, @NonNull final LevelPlayBannerWebLoader owner) {
        this.eventFlow = eventFlow;
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(@NonNull final LevelPlayAdInfo levelPlayAdInfo) {
        // The banner's ad data is built from the SDK info alone, with null as the second argument.
        final LevelPlayAdData data = new LevelPlayAdData(levelPlayAdInfo, null);
        this.eventFlow.tryEmit(new LoadedEvent2(data));
    }

    @Override
    public void onAdLoadFailed(@NonNull final LevelPlayAdError levelPlayAdError) {
        this.eventFlow.tryEmit(new LoadFailedEvent(new LevelPlayError(levelPlayAdError)));
    }

    @Override
    public void onAdDisplayed(@NonNull final LevelPlayAdInfo levelPlayAdInfo) {
        final LoggerProvider logger = this.owner.delegate.getLogger();
        // The message puts the loader and callback names in front of the ad info's string form, so
        // log lines can be matched to this callback.
        final String s = "[LevelPlayBannerWebLoader][onAdDisplayed] " + levelPlayAdInfo;

        ((Logger) logger).debug(s);
    }

    @Override
    public void onAdDisplayFailed(@NonNull final LevelPlayAdInfo levelPlayAdInfo, @NonNull final LevelPlayAdError levelPlayAdError) {
        final LevelPlayAdData data = new LevelPlayAdData(levelPlayAdInfo, null);
        // The display failure event carries both the wrapped SDK error and the ad data, so a
        // handler can tell which ad failed to show.
        this.eventFlow.tryEmit(new DisplayFailedEvent(new LevelPlayError(levelPlayAdError), data));
    }

    @Override
    public void onAdClicked(@NonNull final LevelPlayAdInfo levelPlayAdInfo) {
        final LevelPlayAdData data = new LevelPlayAdData(levelPlayAdInfo, null);
        // The click event is stamped with the current duration from AppServices, read at the
        // moment the click is reported.
        this.eventFlow.tryEmit(new ClickEvent(data, AppServices.INSTANCE.getCurrentDuration()));
    }
}
