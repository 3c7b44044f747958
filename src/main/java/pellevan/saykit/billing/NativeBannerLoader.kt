/*
 * Loads one AdMob native banner per loadNative call and returns the outcome as LoadResult2. Each
 * call inflates a tablet or phone layout and binds the loaded ad's assets into it. It also creates
 * an event flow that the content callback, the paid listener and NativeAdListener share.
 * loadNative waits on that flow for the first load result. On success, the flow is passed on with
 * the ad so revenue events keep arriving after loading ends. initIfNeeded2 must run before
 * loadNative, or the check throws.
 */
package pellevan.saykit.billing

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.withContext
import pellevan.saykit.R
import pellevan.shared.util.asString
import pellevan.shared.util.isTablet

internal class NativeBannerLoader(
    override val adUnitId: String,
    private val bannerType: AdType2,
    private val host: ModuleServices,
) : BannerLoader2, ModuleServices by host {
    /**
     * Set once by initIfNeeded2 and never reset; loadNative refuses to run while it is false.
     */
    private var initialized = false

    override suspend fun loadNative(size: Float?, adSize: AdSize?, tag: String?): LoadResult2<BannerAd2> {
        check(initialized) { "[AdMobBannerNativeLoader] call initIfNeeded() first" }
        val nativeAdLayout = if (context.isTablet) R.layout.sk_admob_native_leader_view else R.layout.sk_admob_native_banner_view
        val nativeAdView = LayoutInflater.from(context)
            .inflate(nativeAdLayout, null, false) as NativeAdView
        // Buffers up to eight events so tryEmit never suspends inside SDK callbacks; once full,
        // the oldest event is dropped instead of failing.
        val eventFlow = MutableSharedFlow<NativeLoadEvent>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        // Mutable holders shared with NativeAdListener; the content callback fills in the response
        // info, and the paid listener fills in revenue and precision.
        val responseInfo = Ref.ObjectRef<ResponseInfo>()
        val loadedPublisherRevenue = Ref.ObjectRef<Double?>()
        val loadedPrecision = Ref.ObjectRef<Any?>()
        val adListener = NativeAdListener(
            events = eventFlow,
            loader = this,
            responseInfo = responseInfo,
            loadedPublisherRevenue = loadedPublisherRevenue,
            loadedPrecision = loadedPrecision,
        )
        val videoOptions = NativeAdOptions.Builder()
            .build()
        val adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                responseInfo.element = nativeAd.responseInfo
                // Each asset view is looked up and registered on the NativeAdView so the SDK can
                // tie clicks and impressions to that asset.
                val headlineView = nativeAdView.findViewById<TextView>(R.id.sk_native_title_text_view)
                val bodyView = nativeAdView.findViewById<TextView>(R.id.sk_native_body_text_view)
                val iconView = nativeAdView.findViewById<ImageView>(R.id.sk_native_icon_image_view)
                val ctaButton = nativeAdView.findViewById<Button>(R.id.sk_native_cta_button)
                val advertiserField = nativeAdView.findViewById<TextView>(R.id.sk_native_advertiser_text_view)

                nativeAdView.headlineView = headlineView
                nativeAdView.bodyView = bodyView
                nativeAdView.iconView = iconView
                nativeAdView.callToActionView = ctaButton
                nativeAdView.advertiserView = advertiserField

                headlineView.text = nativeAd.headline
                bodyView.text = nativeAd.body
                // A TextView given null text reads back as empty, so isNotBlank is false and the
                // field is hidden. The advertiser and call-to-action fields follow the same rule.
                bodyView.isVisible = bodyView.text?.isNotBlank() == true
                advertiserField.text = nativeAd.advertiser
                advertiserField.isVisible = advertiserField.text?.isNotBlank() == true
                ctaButton.text = nativeAd.callToAction
                ctaButton.isVisible = ctaButton.text?.isNotBlank() == true

                // A missing icon clears any earlier drawable and sets the view to GONE, so it
                // takes no layout space.
                nativeAd.icon?.let {
                    iconView.setImageDrawable(it.drawable)
                    iconView.isVisible = true
                } ?: run {
                    iconView.setImageDrawable(null)
                    iconView.isGone = true
                }

                // The ad is attached only after all asset views are bound and filled.
                nativeAdView.nativeAd = nativeAd

                nativeAd.setOnPaidEventListener { adValue ->
                    loadedPublisherRevenue.element = adValue.valueMicros / 1_000_000.0
                    loadedPrecision.element = AdValueUtils.precision(adValue)
                    createAdResult(nativeAd.responseInfo, "onRevenuePaid")
                        ?.also {
                            it.trackRevenue(adValue.valueMicros / 1_000_000.0, AdValueUtils.precision(adValue))
                            eventFlow.tryEmit(AdRevenueEvent(it))
                        }
                }

                // A null response info emits nothing here, so loadNative keeps waiting for a later
                // load result.
                createAdResult(nativeAd.responseInfo, "onAdLoaded")?.let {
                    eventFlow.tryEmit(NativeLoadedEvent(it))
                }
            }
            .withAdListener(adListener)
            .withNativeAdOptions(videoOptions)
            .build()

        val adRequestBuilder = AdRequest.Builder()
        val adBundle = Bundle()
        // The price is sent in hundredths, e.g. 1.234 becomes "123"; a null size stores null under
        // the key.
        adBundle.putString("rusd", size?.let { price -> (price * 100).roundToInt().asString })
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, adBundle)
        val adRequest = adRequestBuilder.build()

        // Revenue events are skipped; the first load result decides the outcome.
        val event = eventFlow.onSubscription { loadAd(adLoader, adRequest) }
            .filterIsInstance<NativeLoadResultEvent>()
            .first()
        // The load starts inside onSubscription, so the collector is already subscribed before any
        // callback can emit. first() then suspends until a loaded or error event arrives.
        return when (event) {
            is NativeLoadedEvent -> {
                trackingStore.notifyLoading(true, LoggerSource.nativeLoaded)
                // The returned holder receives the loaded ad, the event flow and the inflated
                // view.
                LoadSuccess(NativeAdLoadedHolder(event.ad, eventFlow, this, nativeAdView))
            }
            is NativeErrorEvent -> {
                trackingStore.notifyLoading(false, LoggerSource.nativeError)
                // View teardown runs on the main dispatcher because Android views must be touched
                // from the UI thread; the error is returned only after teardown finishes.
                withContext(coroutineContexts.mainDispatcher.value) {
                    destroyNativeAd(nativeAdView)
                }

                LoadFailure(event.error)
            }
        }
    }

    override suspend fun initIfNeeded2() {
        // Repeat calls return early, so the debug line is logged only on the first call.
        if (initialized) return
        logger.debug("[AdMobBannerNativeLoader][initIfNeeded] adUnitId=$adUnitId, bannerType=$bannerType")
        initialized = true
    }

    /**
     * Builds a Native-source Ad2 with no ad size. A null response info is instead logged and
     * tracked as sk_error with the caller's tag, and null is returned so no event is emitted.
     */
    private fun createAdResult(responseInfo: ResponseInfo?, tag: String): Ad2? =
        if (responseInfo != null) {
            Ad2(
                responseInfo = responseInfo,
                sourceType = AdSourceType2.Native,
                adUnitId = adUnitId,
                adSize = null
            )
        } else {
            val message = "[AdMobBannerNativeLoader][$tag] missing ad response for id=$adUnitId"
            logger.error(message)
            storage.trackEvent("sk_error", message = message)
            null
        }
}
