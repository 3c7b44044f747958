/*
 * Receives LevelPlay native ad callbacks for one NativeAdLayout and reports them on a shared event
 * flow. On a load it fills the title, body, advertiser, icon and call-to-action views from the ad,
 * registers them with the layout and emits a loaded event. Load failures become failure events and
 * clicks become click events. The loaded and click events both tag the ad data with the owner's ad
 * unit id and a format: Leader on tablets, Banner otherwise. Impressions produce nothing.
 */
package pellevan.saykit.billing;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener;
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout;
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.MutableSharedFlow;

import pellevan.saykit.R;
import pellevan.saykit.internal.AppServices;
import pellevan.shared.util.ContextKt;

public final class NativeAdViewListener implements LevelPlayNativeAdListener {
    public final LevelPlayBannerNativeLoader owner;
    public final NativeAdLayout view;
    public final MutableSharedFlow eventFlow;

    public NativeAdViewListener(@NonNull final LevelPlayBannerNativeLoader owner, @NonNull final NativeAdLayout view, @NonNull final MutableSharedFlow eventFlow) {
        this.owner = owner;
        this.view = view;
        this.eventFlow = eventFlow;
    }

    @Override
    public void onAdLoaded(@Nullable final LevelPlayNativeAd ad, @Nullable final AdInfo adInfo) {
        // Both SDK parameters are nullable; a load that lacks either the ad or its info changes no
        // views and emits no event.
        if (ad == null || adInfo == null) return;
        // The layout must contain all five views with these ids, because findViewById returns null
        // for a missing id and the setText calls below would then throw.
        final TextView sk_native_title_text_view = view.findViewById(R.id.sk_native_title_text_view);
        final TextView sk_native_body_text_view = view.findViewById(R.id.sk_native_body_text_view);
        final ImageView sk_native_icon_image_view = view.findViewById(R.id.sk_native_icon_image_view);
        final Button sk_native_cta_button = view.findViewById(R.id.sk_native_cta_button);
        final TextView sk_native_advertiser_text_view = view.findViewById(R.id.sk_native_advertiser_text_view);
        final String title = ad.getTitle();
        // A missing title, body or advertiser is shown as an empty string.
        sk_native_title_text_view.setText(title != null ? title : "");
        final String body = ad.getBody();
        sk_native_body_text_view.setText(body != null ? body : "");
        final String advertiser = ad.getAdvertiser();
        sk_native_advertiser_text_view.setText(advertiser != null ? advertiser : "");
        sk_native_cta_button.setText(ad.getCallToAction());
        final CharSequence text = sk_native_cta_button.getText();
        // The call to action gets no default; the button is hidden when its text is null, empty or
        // only whitespace, so " " hides it and "Install" shows it.
        sk_native_cta_button.setVisibility(text == null || StringsKt.isBlank(text) ? View.GONE : View.VISIBLE);
        final NativeAdDataInterface.Image icon = ad.getIcon();
        // The icon is shown only when the ad supplies an image with a drawable. Otherwise the
        // drawable is cleared, which removes any icon an earlier ad left in this layout.
        if (icon != null && icon.getDrawable() != null) {
            sk_native_icon_image_view.setImageDrawable(icon.getDrawable());
            sk_native_icon_image_view.setVisibility(View.VISIBLE);
        } else {
            sk_native_icon_image_view.setImageDrawable(null);
            sk_native_icon_image_view.setVisibility(View.GONE);
        }
        // The five views are assigned to the layout first, and then registerNativeAdViews binds
        // the ad to them.
        view.setTitleView(sk_native_title_text_view);
        view.setBodyView(sk_native_body_text_view);
        view.setAdvertiserView(sk_native_advertiser_text_view);
        view.setIconView(sk_native_icon_image_view);
        view.setCallToActionView(sk_native_cta_button);
        view.registerNativeAdViews(ad);
        // The format comes from the device: a tablet context gives the Leader value, and any other
        // gives Banner.
        final String adFormat = (ContextKt.isTablet(owner.delegate.getContext()) ? BannerKind.Leader : BannerKind.Banner).value;

        final LevelPlayAdData data = new LevelPlayAdData(adInfo, owner.getAdUnitId(), adFormat);
        this.eventFlow.tryEmit(new LoadedEvent2(data));
    }

    @Override
    public void onAdLoadFailed(@Nullable final LevelPlayNativeAd ad, @Nullable final IronSourceError ironSourceError) {
        // A failure callback that has no error object emits nothing.
        if (ironSourceError == null) return;
        this.eventFlow.tryEmit(new LoadFailedEvent(new LevelPlayError(ironSourceError)));
    }

    @Override
    public void onAdClicked(@Nullable final LevelPlayNativeAd ad, @Nullable final AdInfo adInfo) {
        // Clicks without ad info are dropped. Otherwise the event carries ad data built the same
        // way as the loaded event, plus the current duration from AppServices.
        if (adInfo == null) return;
        final String adFormat = (ContextKt.isTablet(owner.delegate.getContext()) ? BannerKind.Leader : BannerKind.Banner).value;

        final LevelPlayAdData data = new LevelPlayAdData(adInfo, owner.getAdUnitId(), adFormat);
        this.eventFlow.tryEmit(new ClickEvent(data, AppServices.INSTANCE.getCurrentDuration()));
    }

    /**
     * Impressions are received but emit no event.
     */
    @Override
    public void onAdImpression(@Nullable final LevelPlayNativeAd ad, @Nullable final AdInfo adInfo) {
    }
}
